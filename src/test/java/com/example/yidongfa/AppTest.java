package com.example.yidongfa;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import com.example.yidongfa.application.AppApplication;
import com.example.yidongfa.ui.LoginActivity;
import com.example.yidongfa.ui.TabMainActivity;

import java.io.IOException;
import java.net.ServerSocket;
import java.time.Duration;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowApplication;

import server.StubServer;

/**
 * Each test gets a fresh stand-in server seeded from src/test/resources/seed.json; the app reaches
 * it through the JVM's proxy settings, as the start command does.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {
    public static final String PHONE = "13800000001";
    public static final String PASSWORD = "123456";

    protected StubServer server;

    @Before
    public void startServer() throws Exception {
        server = StubServer.start("src/test/resources/seed.json", 0);
        System.setProperty("http.proxyHost", "127.0.0.1");
        System.setProperty("http.proxyPort", String.valueOf(server.port()));
        // The design library keeps the snackbar on show in a static SnackbarManager that outlives
        // the test; one left there by an earlier test can hold back every snackbar of this one.
        java.lang.reflect.Field snackbars = Class.forName("android.support.design.widget.SnackbarManager").getDeclaredField("sSnackbarManager");
        snackbars.setAccessible(true);
        snackbars.set(null, null);
        // The static LocalBroadcastManager would hand pushes to earlier tests' tabs too.
        java.lang.reflect.Field broadcasts = android.support.v4.content.LocalBroadcastManager.class.getDeclaredField("mInstance");
        broadcasts.setAccessible(true);
        broadcasts.set(null, null);
        // With accessibility on, snackbars show and hide without animations: idling then runs no
        // frames, whose clock steps could reach a snackbar's timeout and hide it before it is read.
        shadowOf((android.view.accessibility.AccessibilityManager) app().getSystemService(Context.ACCESSIBILITY_SERVICE)).setEnabled(true);
    }

    @After
    public void stopServer() {
        server.stop();
    }

    /** Points the app at a port where nothing listens, as when the network is down; networkUp() ends it. */
    public static void networkDown() throws IOException {
        try (ServerSocket closed = new ServerSocket(0)) {
            System.setProperty("http.proxyPort", String.valueOf(closed.getLocalPort()));
        }
    }

    public void networkUp() {
        System.setProperty("http.proxyPort", String.valueOf(server.port()));
    }

    /** Runs the main looper until the condition holds (answers arrive on other threads). */
    public static void waitFor(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 10000;
        while (true) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            if (condition.getAsBoolean()) {
                return;
            }
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out");
            }
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new RuntimeException(e);
            }
        }
    }

    public static Context app() {
        return AppApplication.getInstance();
    }

    /** The activity that the given one started last, created and shown. */
    public static <T extends Activity> T next(Activity from, Class<T> type) {
        Intent intent = shadowOf(from).getNextStartedActivity();
        if (intent == null || !type.getName().equals(intent.getComponent().getClassName())) {
            throw new AssertionError("did not start " + type.getSimpleName() + ": " + intent);
        }
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    /** Logs in from the launcher as a driver would and returns the main tabs. */
    public static TabMainActivity login(String phone, String password) {
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        type(login, R.id.et_login_user, phone);
        type(login, R.id.et_login_pwd, password);
        login.findViewById(R.id.btn_login).performClick();
        waitFor(() -> login.isFinishing());
        return next(login, TabMainActivity.class);
    }

    public static void type(Activity a, int id, String text) {
        ((TextView) a.findViewById(id)).setText(text);
    }

    public static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    public static String text(Activity a, int id) {
        return text(a.getWindow().getDecorView(), id);
    }

    /** The text of the snackbar that the activity shows last. */
    public static String snackbar(Activity a) {
        shadowOf(Looper.getMainLooper()).idle();
        TextView v = (TextView) a.getWindow().getDecorView().findViewById(android.support.design.R.id.snackbar_text);
        return v == null ? null : v.getText().toString();
    }

    public static ShadowApplication shadowApp() {
        return shadowOf((android.app.Application) app());
    }
}

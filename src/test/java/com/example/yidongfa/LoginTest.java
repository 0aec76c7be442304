/*
 * Tests the login screen: the form, a login that stores phone, password and token in the "login"
 * preferences and opens the tabs, the JPush alias being sent once across two logins, signing in by
 * itself from a stored token, the local hints and the server's wrong-password message, and an
 * expired token sending the driver back to login.
 */
package com.example.yidongfa;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Looper;
import android.widget.Button;
import android.widget.EditText;

import com.example.yidongfa.application.AppApplication;
import com.example.yidongfa.ui.LoginActivity;
import com.example.yidongfa.ui.TabMainActivity;

import java.time.Duration;

import cn.jpush.android.service.JPushMessageReceiver;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

public class LoginTest extends AppTest {

    /**
     * Each call builds and sets up a new login activity on its own.
     */
    private LoginActivity open() {
        return Robolectric.buildActivity(LoginActivity.class).setup().get();
    }

    @Test
    public void launcherShowsTheLoginForm() {
        LoginActivity login = open();
        assertTrue(login.getApplication() instanceof AppApplication);
        assertTrue(login.findViewById(R.id.et_login_user) instanceof EditText);
        assertTrue(login.findViewById(R.id.et_login_pwd) instanceof EditText);
        assertTrue(login.findViewById(R.id.btn_login) instanceof Button);
        assertTrue(login.findViewById(R.id.tv_add_user).isShown());
        assertTrue(login.findViewById(R.id.tv_get_pwd).isShown());
    }

    @Test
    public void loginStoresTheSessionOpensTheTabsAndSetsTheAliasOnce() {
        TabMainActivity main = login(PHONE, PASSWORD);
        SharedPreferences sp = app().getSharedPreferences("login", Context.MODE_PRIVATE);
        assertEquals(PHONE, sp.getString("user", ""));
        assertEquals(PASSWORD, sp.getString("password", ""));
        assertEquals(AppApplication.getToken(), sp.getString("token", ""));
        assertFalse(AppApplication.getToken().isEmpty());
        assertTrue(main.findViewById(R.id.fl_main).isShown());
        SharedPreferences push = app().getSharedPreferences("push", Context.MODE_PRIVATE);
        // The "pushSetUser" flag is written once the alias is set; the second login must not send
        // it again.
        waitFor(() -> push.getBoolean("pushSetUser", false));
        login(PHONE, PASSWORD);
        // Counts the JPush receive-message broadcasts of both logins; exactly one means the alias
        // went out only the first time.
        long aliasCalls = shadowApp().getBroadcastIntents().stream()
                .filter(i -> JPushMessageReceiver.ACTION_RECEIVE_MESSAGE.equals(i.getAction())).count();
        assertEquals(1, aliasCalls);
    }

    @Test
    public void storedTokenLogsInByItselfAfter500ms() {
        // A stored phone, password and token make the login screen fill in the phone and sign in
        // without a tap.
        app().getSharedPreferences("login", Context.MODE_PRIVATE).edit()
                .putString("user", PHONE).putString("password", PASSWORD).putString("token", "old").commit();
        LoginActivity login = open();
        assertEquals(PHONE, text(login, R.id.et_login_user));
        // After 450 ms no dialog has appeared yet; the login itself starts after 500 ms.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(450));
        assertNull(ShadowDialog.getLatestDialog());
        waitFor(login::isFinishing);
        next(login, TabMainActivity.class);
    }

    @Test
    public void checksShowHintsAndAWrongPasswordShowsTheServersMessage() {
        LoginActivity login = open();
        // An empty phone, a five-digit phone and an empty password each produce their own hint,
        // looked up by resource name.
        String[][] cases = {{"", PASSWORD, "hint_login1"}, {"12345", PASSWORD, "hint_login3"}, {PHONE, "", "hint_login2"}};
        for (String[] c : cases) {
            type(login, R.id.et_login_user, c[0]);
            type(login, R.id.et_login_pwd, c[1]);
            login.findViewById(R.id.btn_login).performClick();
            int id = login.getResources().getIdentifier(c[2], "string", login.getPackageName());
            assertEquals(login.getString(id), snackbar(login));
        }
        type(login, R.id.et_login_user, PHONE);
        type(login, R.id.et_login_pwd, "wrong1");
        login.findViewById(R.id.btn_login).performClick();
        // A wrong password reaches the server, whose message shows as a toast while the login
        // screen stays open.
        waitFor(() -> ShadowToast.getTextOfLatestToast() != null);
        assertEquals("密码错误", ShadowToast.getTextOfLatestToast());
        assertFalse(login.isFinishing());
    }

    @Test
    public void anExpiredSessionOpensLoginWithTheExpiryMessage() {
        AppApplication.setToken("expired");
        // Starting the tabs with an expired token makes the server's answer show the expiry toast
        // and start the login activity.
        Robolectric.buildActivity(TabMainActivity.class).setup();
        waitFor(() -> ShadowToast.getTextOfLatestToast() != null);
        assertEquals("登录状态已过期，请重新登录", ShadowToast.getTextOfLatestToast());
        assertEquals(LoginActivity.class.getName(),
                shadowApp().getNextStartedActivity().getComponent().getClassName());
    }
}

/*
 * Robolectric tests of SettingActivity opened from the personal tab. They cover the name, the
 * cached avatar and the cache size it shows, the clear-cache popup, logout, and a push alias call
 * retried after failure. prefs opens a named private SharedPreferences file and is also used by
 * RegisterTest. settings logs in and waits for the user preferences before opening the screen, and
 * popup returns the latest PopupWindow the shadow application recorded.
 */
package com.example.yidongfa;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.widget.ImageView;
import android.widget.PopupWindow;

import cn.jpush.android.service.JPushMessageReceiver;

import com.example.yidongfa.application.AppApplication;
import com.example.yidongfa.ui.LoginActivity;
import com.example.yidongfa.ui.SettingActivity;
import com.example.yidongfa.ui.TabMainActivity;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.time.Duration;

import org.junit.Test;

public class SettingTest extends AppTest {

    static SharedPreferences prefs(String name) {
        return app().getSharedPreferences(name, Context.MODE_PRIVATE);
    }

    /** Logs in and opens the settings from the personal tab once it has loaded the user. */
    static SettingActivity settings() {
        TabMainActivity main = login(PHONE, PASSWORD);
        main.findViewById(R.id.rl_tab3).performClick();
        // The name key appears only once the user has been loaded, so the settings screen has a
        // name to show.
        waitFor(() -> prefs("user").contains("name"));
        main.findViewById(R.id.ll_setting).performClick();
        return next(main, SettingActivity.class);
    }

    static PopupWindow popup() {
        return shadowApp().getLatestPopupWindow();
    }

    @Test
    public void settingsShowNameAvatarAndCacheSizeThatClearingEmpties() throws IOException {
        Bitmap head = Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888);
        // An 8 px bitmap put in the cache before the screen opens; seeing width 8 proves the icon
        // comes from the cache.
        AppApplication.getmCache().put("KEY_HEAD_IMG_BITMAP", head);
        File junk = new File(app().getCacheDir(), "junk");
        // 4096 bytes in the cache directory make the size shown non-zero.
        Files.write(junk.toPath(), new byte[4096]);
        SettingActivity s = settings();
        assertEquals("张师傅", text(s, R.id.tv_name));
        ImageView icon = (ImageView) s.findViewById(R.id.iv_icon);
        assertEquals(8, ((BitmapDrawable) icon.getDrawable()).getBitmap().getWidth());
        String size = text(s, R.id.tv_size);
        assertNotEquals("0.0KB", size);
        // btn_no runs first and must leave the file in place; btn_yes then deletes it, and both
        // close the popup.
        for (int button : new int[] {R.id.btn_no, R.id.btn_yes}) {
            s.findViewById(R.id.rl_close).performClick();
            PopupWindow p = popup();
            assertEquals(s.getString(R.string.dialog_clear), text(p.getContentView(), R.id.tv_title));
            p.getContentView().findViewById(button).performClick();
            assertFalse(p.isShowing());
            assertEquals(button == R.id.btn_no, junk.exists());
        }
        assertEquals("0.0KB", text(s, R.id.tv_size));
    }

    @Test
    public void logoutBlanksTheSessionOpensLoginAndDeletesThePushAlias() {
        SettingActivity s = settings();
        SharedPreferences push = prefs("push");
        waitFor(() -> push.getBoolean("pushSetUser", false));
        // Work and online preferences get values so the test can see logout empty them.
        prefs("work").edit().putInt("workstatus", 2).commit();
        prefs("online").edit().putInt("second", 5).commit();
        s.findViewById(R.id.btn_exit).performClick();
        SharedPreferences login = prefs("login");
        // The phone is kept to prefill the login screen, while password and token are blanked, not
        // removed.
        assertEquals(PHONE, login.getString("user", null));
        assertEquals("", login.getString("password", null));
        assertEquals("", login.getString("token", null));
        for (String name : new String[] {"user", "work", "online"})
            assertTrue(name, prefs(name).getAll().isEmpty());
        LoginActivity l = next(s, LoginActivity.class);
        assertEquals(PHONE, text(l, R.id.et_login_user));
        assertEquals("", text(l, R.id.et_login_pwd));
        // The alias delete clears the flag; one more idle second shows the login screen is not
        // closed afterwards.
        waitFor(() -> !push.getBoolean("pushSetUser", true));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertFalse(l.isFinishing());
    }

    @Test
    public void aPushAliasCallThatFailsIsTriedAgainAMinuteLater() {
        login(PHONE, PASSWORD);
        SharedPreferences push = prefs("push");
        waitFor(() -> push.getBoolean("pushSetUser", false));
        // the push service answers the logout's alias delete with a time-out (6002)
        app().sendBroadcast(new Intent(JPushMessageReceiver.ACTION_RECEIVE_MESSAGE).setPackage(app().getPackageName())
                .putExtra(JPushMessageReceiver.KEY_SEQUENCE, 5641).putExtra(JPushMessageReceiver.KEY_ERROR_CODE, 6002));
        // Nothing is retried within 59 seconds, so the flag stays set.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(59));
        assertTrue(push.getBoolean("pushSetUser", false));   // not again at once
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        // At 60 seconds the call is retried, and its success clears the flag.
        assertFalse(push.getBoolean("pushSetUser", true));
    }
}

/*
 * Robolectric tests of RegisterActivity, opened from the login screen. They cover the get-code
 * countdown, a registration that stores the session and opens the tabs, each validation hint, and
 * the server's refusals. fill types values into the fields in FIELDS order and then taps a button.
 * toastAfter clears the toast record before an action, so the text it returns belongs to that
 * action. hint looks up hint_registerN by name, and server.smsCode returns the code issued for a
 * phone or null.
 */
package com.example.yidongfa;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.SharedPreferences;
import android.os.Looper;
import android.view.View;

import com.example.yidongfa.application.AppApplication;
import com.example.yidongfa.ui.LoginActivity;
import com.example.yidongfa.ui.RegisterActivity;
import com.example.yidongfa.ui.TabMainActivity;

import java.time.Duration;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

public class RegisterTest extends AppTest {
    static final String NEW = "13900000009";
    /**
     * Order matches the arguments to fill: phone, password, repeated password, code, invitation.
     */
    static final int[] FIELDS = {R.id.et_phone, R.id.et_password, R.id.et_again_password, R.id.et_code, R.id.et_invitation};

    static String hint(int n) {
        // Looked up by name so the number in a test case maps to its string, e.g. 3 gives
        // hint_register3.
        return app().getString(app().getResources().getIdentifier("hint_register" + n, "string", app().getPackageName()));
    }

    static void fill(Activity a, int button, int[] ids, String... values) {
        // Only as many fields as values are typed, so fill(a, button, FIELDS, NEW) sets the phone
        // and leaves the rest as they were.
        for (int i = 0; i < values.length; i++)
            type(a, ids[i], values[i]);
        a.findViewById(button).performClick();
    }

    static String toastAfter(Runnable action) {
        // Without the reset, a toast from an earlier step would satisfy the wait below at once.
        ShadowToast.reset();
        action.run();
        waitFor(() -> ShadowToast.getTextOfLatestToast() != null);
        return ShadowToast.getTextOfLatestToast();
    }

    private static RegisterActivity open() {
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        login.findViewById(R.id.tv_add_user).performClick();
        return next(login, RegisterActivity.class);
    }

    @Test
    public void registerLocksGetCode60sStoresTheSessionOpensTheTabsAndSetsTheAlias() {
        RegisterActivity r = open();
        View get = r.findViewById(R.id.btn_get_code);
        // Only the phone is needed to request a code.
        fill(r, R.id.btn_get_code, FIELDS, NEW);
        waitFor(() -> !get.isEnabled());
        assertEquals("验证码已发送", snackbar(r));
        assertTrue(text(r, R.id.btn_get_code).endsWith("秒后重新获取"));
        // After 59 seconds the button is still locked, and after 61 it is enabled again, so the
        // lock lasts about 60 seconds.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(59));
        assertFalse(get.isEnabled());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        assertTrue(get.isEnabled());

        // The code is the one the server issued for NEW, and the existing account's phone serves
        // as the invitation.
        fill(r, R.id.btn_register, FIELDS, NEW, "abcdef", "abcdef", server.smsCode(NEW), PHONE);
        waitFor(r::isFinishing);
        next(r, TabMainActivity.class);
        SharedPreferences sp = SettingTest.prefs("login");
        assertEquals(NEW, sp.getString("user", ""));
        assertEquals("abcdef", sp.getString("password", ""));
        assertFalse(AppApplication.getToken().isEmpty());
        assertEquals(AppApplication.getToken(), sp.getString("token", ""));
        waitFor(() -> SettingTest.prefs("push").getBoolean("pushSetUser", false));
        // Logging in with the new credentials shows the account exists on the server.
        login(NEW, "abcdef");
    }

    @Test
    public void eachCheckShowsItsHint() {
        RegisterActivity r = open();
        String p = PASSWORD;
        // Each case holds the five field values and the hint number expected. Earlier fields are
        // valid in each case, so the first failing check is the one under test; a valid password
        // value is reused as the code where the code is not being checked.
        String[][] cases = {{"", p, p, p, "", "1"}, {"12345678901", p, p, p, "", "2"}, {NEW, "", "", p, "", "3"},
                {NEW, "12345", "12345", p, "", "3"}, {NEW, p, "", p, "", "4"}, {NEW, p, "123457", p, "", "5"},
                {NEW, p, p, "", "", "6"}, {NEW, p, p, "12345", "", "7"}, {NEW, p, p, p, "1380000", "7"}};   // one hint covers both
        for (String[] c : cases) {
            fill(r, R.id.btn_register, FIELDS, c[0], c[1], c[2], c[3], c[4]);
            assertEquals(String.join("|", c), hint(Integer.parseInt(c[5])), snackbar(r));
        }
        for (String[] c : new String[][] {{"", "1"}, {"12345678901", "2"}}) {
            fill(r, R.id.btn_get_code, FIELDS, c[0]);
            assertEquals(hint(Integer.parseInt(c[1])), snackbar(r));
        }
        // No failed check reached the server, so no code was issued for NEW.
        assertNull(server.smsCode(NEW));
        assertFalse(r.isFinishing());
    }

    @Test
    public void aTakenPhoneGetsNoCodeAndAWrongCodeIsRefused() {
        RegisterActivity r = open();
        assertEquals("该手机号已注册", toastAfter(() -> fill(r, R.id.btn_get_code, FIELDS, PHONE)));
        assertTrue(r.findViewById(R.id.btn_get_code).isEnabled());
        fill(r, R.id.btn_get_code, FIELDS, NEW);
        waitFor(() -> server.smsCode(NEW) != null);
        // Picks whichever of two codes differs from the issued one, so the register call is
        // certain to be refused.
        String wrong = server.smsCode(NEW).equals("000000") ? "111111" : "000000";
        assertEquals("验证码错误", toastAfter(() -> fill(r, R.id.btn_register, FIELDS, NEW, "123456", "123456", wrong, "")));
        assertFalse(r.isFinishing());
        // A refused registration stores no token.
        assertEquals("", SettingTest.prefs("login").getString("token", ""));
    }
}

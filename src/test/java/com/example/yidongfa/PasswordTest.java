/*
 * Covers two password paths, each ending with a login using the new password. One resets a
 * forgotten password through the phone check and new password screens; the other changes it from
 * settings. The tests hand RegisterTest's fill a screen, a button, one of the CHECK, NEW or UPDATE
 * field lists and values in that list's order. hint gives the expected snackbar text for a number,
 * and toastAfter gives the toast a step raises.
 */
package com.example.yidongfa;

import static com.example.yidongfa.RegisterTest.fill;
import static com.example.yidongfa.RegisterTest.hint;
import static com.example.yidongfa.RegisterTest.toastAfter;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.widget.PopupWindow;

import com.example.yidongfa.ui.CheckPhoneActivity;
import com.example.yidongfa.ui.LoginActivity;
import com.example.yidongfa.ui.NewPasswordActivity;
import com.example.yidongfa.ui.SettingActivity;
import com.example.yidongfa.ui.UpdatePasswordActivity;

import org.junit.Test;
import org.robolectric.Robolectric;

public class PasswordTest extends AppTest {
    /**
     * Each array lists a screen's input fields in the order values are passed to fill; UPDATE is
     * also indexed by the clear buttons.
     */
    static final int[] CHECK = {R.id.et_phone, R.id.et_code}, NEW = {R.id.et_pwd, R.id.et_again_pwd},
            UPDATE = {R.id.et_old_pwd, R.id.et_new_pwd1, R.id.et_new_pwd2};

    @Test
    public void aForgottenPasswordIsReplacedAndTheNewOneLogsIn() {
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        login.findViewById(R.id.tv_get_pwd).performClick();
        CheckPhoneActivity check = next(login, CheckPhoneActivity.class);
        fill(check, R.id.btn_get_code, CHECK, PHONE);
        waitFor(() -> !check.findViewById(R.id.btn_get_code).isEnabled());   // locked once the code is sent
        // The code is the one the test server sent to this phone.
        fill(check, R.id.btn_next, CHECK, PHONE, server.smsCode(PHONE));
        waitFor(check::isFinishing);
        NewPasswordActivity pwd = next(check, NewPasswordActivity.class);
        fill(pwd, R.id.btn_update, NEW, "654321", "654321");
        waitFor(() -> SettingTest.popup() != null);
        PopupWindow p = SettingTest.popup();
        // The success popup's back button leads to the login screen.
        p.getContentView().findViewById(R.id.btn_back).performClick();
        assertFalse(p.isShowing());
        next(pwd, LoginActivity.class);
        login(PHONE, "654321");
    }

    @Test
    public void forgottenPasswordChecksAnUnknownPhoneAndAWrongCode() {
        CheckPhoneActivity c = Robolectric.buildActivity(CheckPhoneActivity.class).setup().get();
        // Each row holds a phone, a code and the number of the hint the snackbar should show.
        String[][] cases = {{"", "", "1"}, {"12345678901", "", "2"}, {PHONE, "", "6"}, {PHONE, "12345", "8"}};
        for (String[] k : cases) {
            fill(c, R.id.btn_next, CHECK, k[0], k[1]);
            assertEquals(hint(Integer.parseInt(k[2])), snackbar(c));
        }
        // Asking for a code with no phone gives the same hint as an empty first row.
        fill(c, R.id.btn_get_code, CHECK, "");
        assertEquals(hint(1), snackbar(c));
        assertEquals("该手机号未注册", toastAfter(() -> fill(c, R.id.btn_get_code, CHECK, "13911112222")));
        // An unregistered phone leaves the code button enabled, unlike a successful send, which
        // locks it.
        assertTrue(c.findViewById(R.id.btn_get_code).isEnabled());
        assertEquals("验证码错误", toastAfter(() -> fill(c, R.id.btn_next, CHECK, PHONE, "000000")));
        // A wrong code keeps the user on the phone check screen.
        assertFalse(c.isFinishing());

        // Building the screen with extras reaches its checks without passing the phone step.
        Intent extras = new Intent(app(), NewPasswordActivity.class).putExtra("phone", PHONE).putExtra("code", "000000");
        NewPasswordActivity n = Robolectric.buildActivity(NewPasswordActivity.class, extras).setup().get();
        // Each row holds a new password, its repeat and the expected hint number.
        cases = new String[][] {{"", "", "3"}, {"12345", "12345", "3"}, {"123456", "", "4"}, {"123456", "123457", "5"}};
        for (String[] k : cases) {
            fill(n, R.id.btn_update, NEW, k[0], k[1]);
            assertEquals(hint(Integer.parseInt(k[2])), snackbar(n));
        }
    }

    @Test
    public void changingThePasswordStoresTheNewOneThatLogsIn() {
        SettingActivity s = SettingTest.settings();
        s.findViewById(R.id.rl_update_password).performClick();
        UpdatePasswordActivity u = next(s, UpdatePasswordActivity.class);
        fill(u, R.id.btn_submit, UPDATE, PASSWORD, "654321", "654321");
        waitFor(() -> SettingTest.popup() != null);
        // The new password is stored in the "login" preferences.
        assertEquals("654321", SettingTest.prefs("login").getString("password", ""));
        PopupWindow p = SettingTest.popup();
        p.getContentView().findViewById(R.id.btn_close).performClick();
        assertFalse(p.isShowing());
        // Closing the success popup also finishes the change screen.
        assertTrue(u.isFinishing());
        login(PHONE, "654321");
    }

    @Test
    public void changePasswordChecksClearButtonsAndAWrongOldPassword() {
        login(PHONE, PASSWORD);
        UpdatePasswordActivity u = Robolectric.buildActivity(UpdatePasswordActivity.class).setup().get();
        String p = PASSWORD, n = "654321";
        // Rows fill more fields one at a time, so each row shows which check fires next; the last
        // column is the hint number.
        String[][] cases = {{"", "", "", "3"}, {"12345", "", "", "3"}, {p, "", "", "3"}, {p, "12345", "", "3"}, {p, n, "", "4"}, {p, n, "654322", "5"}};
        for (String[] k : cases) {
            fill(u, R.id.btn_submit, UPDATE, k[0], k[1], k[2]);
            assertEquals(hint(Integer.parseInt(k[3])), snackbar(u));
        }
        int[] close = {R.id.btn_close1, R.id.btn_close2, R.id.btn_close3};
        for (int i = 0; i < 3; i++) {
            // Clear buttons pair with UPDATE by index and each empties its own field.
            u.findViewById(close[i]).performClick();
            assertEquals("", text(u, UPDATE[i]));
        }
        assertEquals("原密码错误", toastAfter(() -> fill(u, R.id.btn_submit, UPDATE, "999999", n, n)));
        // After a wrong old password, the stored password is unchanged and no success popup
        // appeared.
        assertEquals(PASSWORD, SettingTest.prefs("login").getString("password", ""));
        assertNull(SettingTest.popup());
    }
}

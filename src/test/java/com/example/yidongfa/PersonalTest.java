/*
 * Robolectric tests of the personal tab of TabMainActivity. They cover the user fields it binds
 * after login, the preferences it writes, the screens and info pages its rows start, and replacing
 * the avatar through a picker result. personal logs in and opens the tab. started taps a view and
 * reads back the intent that the tap launched. picture writes a PNG into the cache directory for
 * the picker result to point at. The avatar tests read the bitmap that ACache keeps under
 * KEY_HEAD_IMG_BITMAP to tell whether an upload took effect; login, waitFor, text, type, next and
 * the network switches are inherited helpers.
 */
package com.example.yidongfa;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.widget.ImageView;

import com.example.yidongfa.application.AppApplication;
import com.example.yidongfa.ui.AboutActivity;
import com.example.yidongfa.ui.BalanceListActivity;
import com.example.yidongfa.ui.BalanceOutActivity;
import com.example.yidongfa.ui.EnsureActivity;
import com.example.yidongfa.ui.RankingActivity;
import com.example.yidongfa.ui.SettingActivity;
import com.example.yidongfa.ui.TabMainActivity;
import com.example.yidongfa.ui.UserInfoActivity;
import com.example.yidongfa.utils.ACache;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** Personal tab and changing the avatar. */
public class PersonalTest extends AppTest {

    /** Logs in and opens the personal tab once getUser has filled it. */
    static TabMainActivity personal(String phone) {
        TabMainActivity main = login(phone, PASSWORD);
        main.findViewById(R.id.rl_tab3).performClick();
        // The bond label keeps that text until the user data is bound, so any other text means
        // every field is filled and callers can read them without racing the request.
        waitFor(() -> !text(main, R.id.tv_bond).equals("保证金"));
        return main;
    }

    /** What a tap on the view starts: the screen's class name or the page's address; null for nothing. */
    static String started(Activity a, int id) {
        // Clearing first matters: a view that starts nothing would otherwise report the intent
        // left over from an earlier tap.
        shadowOf(a).clearNextStartedActivities();
        a.findViewById(id).performClick();
        Intent i = shadowOf(a).getNextStartedActivity();
        // An explicit intent yields the target class name, and one with no component yields its
        // data, e.g. ll_guide gives ".../info/info/info/id/1".
        return i == null ? null : i.getComponent() != null ? i.getComponent().getClassName() : i.getDataString();
    }

    private static int shownWidth(Activity a, int id) {
        // Assumes the ImageView holds a BitmapDrawable; the width tells the images apart, 24 for
        // the server's default avatar and 50 for the picked picture.
        return ((BitmapDrawable) ((ImageView) a.findViewById(id)).getDrawable()).getBitmap().getWidth();
    }

    /** A 100 px picture, as the picker hands back. */
    static File picture() throws IOException {
        File head = new File(app().getCacheDir(), "head.png");
        try (FileOutputStream out = new FileOutputStream(head)) {
            // 100 x 100 pixels at PNG quality 100; the app shows it 50 px wide, which is how the
            // tests recognise it.
            Bitmap.createBitmap(100, 100, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return head;
    }

    private static Bitmap cachedHead() {
        // Null until an avatar has been downloaded or uploaded, which is why callers poll it with
        // waitFor.
        return ACache.get(app()).getAsBitmap("KEY_HEAD_IMG_BITMAP");
    }

    @Test
    public void personalTabShowsTheUserKeepsItAndOpensEachRow() {
        TabMainActivity main = personal(PHONE);
        assertEquals("张师傅", text(main, R.id.tv_user_name));
        assertEquals("1280.50", text(main, R.id.tv_balance));
        assertEquals("已缴纳保证金500.0元", text(main, R.id.tv_bond));
        assertEquals("3", text(main, R.id.tv_order_number));
        assertTrue(text(main, R.id.tv_month_income).matches("\\d+\\.\\d+"));
        waitFor(() -> cachedHead() != null);   // the server's 24 px default avatar, downloaded
        assertEquals(24, shownWidth(main, R.id.iv_user_img));
        SharedPreferences user = app().getSharedPreferences("user", Context.MODE_PRIVATE);
        // The four stored values are joined into one string so a failure shows them all at once;
        // the 0 and "" defaults make a missing key visible.
        assertEquals("2 张师傅 " + PHONE + " http://www.movers.example/uploads/head1.png", user.getInt("state", 0)
                + " " + user.getString("name", "") + " " + user.getString("phone", "") + " " + user.getString("headImg", ""));
        assertNull(started(main, R.id.tv_bond));   // paid
        // Each row pairs a view id with either the Activity class it opens or the id appended to
        // the info page URL.
        Object[][] rows = {{R.id.ll_user_info, UserInfoActivity.class}, {R.id.rl_income, BalanceListActivity.class},
                {R.id.rl_balance, BalanceOutActivity.class}, {R.id.ll_trophy, RankingActivity.class},
                {R.id.ll_contact, AboutActivity.class}, {R.id.ll_setting, SettingActivity.class},
                {R.id.ll_guide, 1}, {R.id.ll_details, 3}, {R.id.ll_standard, 2}};
        for (Object[] row : rows) {
            // The instanceof check picks which form of expected value to compare with what the tap
            // started.
            assertEquals(row[1] instanceof Class ? ((Class<?>) row[1]).getName()
                    : "http://www.movers.example/info/info/info/id/" + row[1], started(main, (Integer) row[0]));
        }
    }

    @Test
    public void anUnverifiedDriverWithoutDepositIsPromptedAndSentToPayIt() {
        TabMainActivity main = personal("13800000002");
        assertEquals("请实名认证", text(main, R.id.tv_user_name));
        assertEquals("请缴纳保证金500.0元", text(main, R.id.tv_bond));
        assertEquals(1, app().getSharedPreferences("user", Context.MODE_PRIVATE).getInt("state", 0));
        assertEquals(EnsureActivity.class.getName(), started(main, R.id.tv_bond));
    }

    @Test
    public void aPickedAvatarIsUploadedCachedAndShownOnTheOtherScreens() throws Exception {
        TabMainActivity main = personal(PHONE);
        waitFor(() -> cachedHead() != null);
        File head = picture();
        // The array is built before the loop, so getToken() here still holds the login token. The
        // first pick uses a token the server refuses, and the cache keeps the 24 px default. The
        // second restores the real token, so the upload succeeds and the 50 px picture is cached.
        String[][] picks = {{"expired", "登录状态已过期，请重新登录", "24"}, {AppApplication.getToken(), "头像上传成功", "50"}};
        for (String[] pick : picks) {
            AppApplication.setToken(pick[0]);
            main.findViewById(R.id.iv_user_img).performClick();
            ShadowActivity.IntentForResult picker = shadowOf(main).getNextStartedActivityForResult();
            // The picker is started for a result with request code 101, and receiveResult hands
            // the file back under the extra key the app reads.
            assertEquals(101, picker.requestCode);
            shadowOf(main).receiveResult(picker.intent, Activity.RESULT_OK, new Intent().putExtra("CAMEAR_PATH", head.getPath()));
            waitFor(() -> pick[1].equals(ShadowToast.getTextOfLatestToast()));
            // refused: the cached avatar stays; taken: the picture shown (decoded at half size) is cached
            assertEquals(Integer.parseInt(pick[2]), cachedHead().getWidth());
        }
        // The settings and user info screens read the avatar from the cache, so both must show the
        // 50 px picture.
        main.findViewById(R.id.ll_setting).performClick();
        assertEquals(50, shownWidth(next(main, SettingActivity.class), R.id.iv_icon));
        main.findViewById(R.id.ll_user_info).performClick();
        assertEquals(50, shownWidth(next(main, UserInfoActivity.class), R.id.iv_user_icon));
    }

    @Test
    public void aLeftPickerOrAFailedUploadStillLetsTheTabReloadTheUser() throws Exception {
        login(PHONE, PASSWORD);
        // A separate controller is built so that the test can pause and resume the screen it is
        // driving.
        ActivityController<TabMainActivity> tabs = Robolectric.buildActivity(TabMainActivity.class).setup();
        TabMainActivity main = tabs.get();
        main.findViewById(R.id.rl_tab3).performClick();
        waitFor(() -> text(main, R.id.tv_user_name).equals("张师傅"));
        File head = picture();
        // false runs a cancelled picker and true a picked file whose upload fails; both must leave
        // the tab able to reload.
        for (boolean picked : new boolean[] {false, true}) {
            main.findViewById(R.id.iv_user_img).performClick();
            ShadowActivity.IntentForResult picker = shadowOf(main).getNextStartedActivityForResult();
            if (picked) {   // the upload does not get through
                networkDown();
                shadowOf(main).receiveResult(picker.intent, Activity.RESULT_OK, new Intent().putExtra("CAMEAR_PATH", head.getPath()));
                waitFor(() -> main.getString(R.string.error_network).equals(ShadowToast.getTextOfLatestToast()));
                // After the failure the dialog shown for the upload has been dismissed rather than
                // left on screen.
                assertFalse(ShadowDialog.getLatestDialog().isShowing());
                networkUp();
            } else {
                shadowOf(main).receiveResult(picker.intent, Activity.RESULT_CANCELED, null);
            }
            // Blanking the name means only a fresh fetch on resume can restore it, which shows the
            // reload happened after each outcome.
            type(main, R.id.tv_user_name, "");
            tabs.pause().resume();
            waitFor(() -> text(main, R.id.tv_user_name).equals("张师傅"));   // fetched again
        }
    }
}

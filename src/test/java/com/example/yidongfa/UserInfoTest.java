/*
 * Robolectric tests of UserInfoActivity and BindIdActivity. They cover the masked ID, account and
 * address, the targets of the rows, the online clock stopping, and the ID card upload and what it
 * does to the cached info. They also check ID number validation. userInfo opens the screen through
 * the personal tab and builds it from the intent the tab started, so the test holds its
 * controller. It then waits until ACache holds KEY_USERINFO_JSON. started, from PersonalTest,
 * reports what a tap launches.
 */
package com.example.yidongfa;

import static com.example.yidongfa.PersonalTest.started;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.widget.ImageView;

import com.bumptech.glide.load.resource.bitmap.GlideBitmapDrawable;

import com.example.yidongfa.application.AppApplication;
import com.example.yidongfa.config.URLConfig;
import com.example.yidongfa.ui.AddressActivity;
import com.example.yidongfa.ui.BindIdActivity;
import com.example.yidongfa.ui.OnlineTimeActivity;
import com.example.yidongfa.ui.TabMainActivity;
import com.example.yidongfa.ui.UpdatePasswordActivity;
import com.example.yidongfa.ui.UserInfoActivity;
import com.example.yidongfa.ui.WithdrawalsActivity;
import com.example.yidongfa.utils.ACache;

import java.awt.image.BufferedImage;
import java.io.File;

import javax.imageio.ImageIO;

import okhttp3.FormBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** User info and binding the ID card. */
public class UserInfoTest extends AppTest {

    /** Opens the user screen from the personal tab and waits until getUser2 is cached. */
    private static ActivityController<UserInfoActivity> userInfo(String phone) {
        TabMainActivity main = PersonalTest.personal(phone);
        main.findViewById(R.id.ll_user_info).performClick();
        ActivityController<UserInfoActivity> info = Robolectric.buildActivity(UserInfoActivity.class,
                shadowOf(main).getNextStartedActivity()).setup();
        waitFor(() -> ACache.get(app()).getAsJSONObject("KEY_USERINFO_JSON") != null);
        return info;
    }

    @Test
    public void userInfoShowsTheMaskedIdAccountAddressAndOpensItsRows() throws Exception {
        ActivityController<UserInfoActivity> controller = userInfo(PHONE);
        UserInfoActivity info = controller.get();
        assertEquals("张师傅", text(info, R.id.tv_user_name));
        assertEquals(PHONE, text(info, R.id.tv_phone));
        // 18 characters shown with the first five and last five kept and the eight between masked.
        assertEquals("44030********71234", text(info, R.id.tv_id_title));
        assertEquals("13800000001", text(info, R.id.tv_withdrawals_title));
        assertEquals("广东省深圳市南山区科技园科苑路15号", text(info, R.id.tv_address_title));
        // With state 2 the ID row starts nothing.
        assertNull(started(info, R.id.rl_id));   // state 2: verified
        Object[][] rows = {{R.id.rl_withdrawals, WithdrawalsActivity.class}, {R.id.rl_address, AddressActivity.class},
                {R.id.rl_paypassword, UpdatePasswordActivity.class}, {R.id.rl_online, OnlineTimeActivity.class}};
        for (Object[] row : rows) {
            assertEquals(((Class<?>) row[1]).getName(), started(info, (Integer) row[0]));
        }
        controller.pause().stop().destroy();   // ended other than by back: the clock stops too
        // Blanking the seconds, letting real time pass and running pending main-looper work: the
        // field stays blank only if nothing updates it after destroy.
        type(info, R.id.tv_online_second, "");
        Thread.sleep(1500);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("", text(info, R.id.tv_online_second));
    }

    @Test
    public void bindingTheIdCardUploadsItAndDropsTheCachedInfo() throws Exception {
        ActivityController<UserInfoActivity> info = userInfo("13800000002");
        // the address changes on the server: the screen keeps showing the cached info
        new OkHttpClient().newCall(new Request.Builder().url(URLConfig.http + URLConfig.saveAddress)
                .post(new FormBody.Builder().add("token", AppApplication.getToken()).add("prov", "北京市")
                        .add("city", "北京市").add("area", "朝阳区").add("address", "建国路1号").build()).build()).execute().close();
        info.pause().resume();
        // The address still shows as not set because the screen reads the cached info, not the
        // server.
        assertEquals("未设置", text(info.get(), R.id.tv_address_title));

        info.get().findViewById(R.id.rl_id).performClick();
        BindIdActivity bind = next(info.get(), BindIdActivity.class);
        type(bind, R.id.et_name, "王五");
        type(bind, R.id.et_code, "11010519491231002X");
        // The third entry picks the front side again and must replace the first image.
        int[][] boxes = {{R.id.ll_add_img_positive, R.id.iv_img_positive}, {R.id.ll_add_img_back, R.id.iv_img_back},
                {R.id.ll_add_img_positive, R.id.iv_img_positive}};   // the front picked again replaces it
        for (int[] box : boxes) {
            File file = new File(app().getCacheDir(), box[0] + ".png");
            // A 16 x 10 PNG written with ImageIO as the picked file.
            ImageIO.write(new BufferedImage(16, 10, BufferedImage.TYPE_INT_RGB), "png", file);
            bind.findViewById(box[0]).performClick();
            ShadowActivity.IntentForResult pick = shadowOf(bind).getNextStartedActivityForResult();
            assertEquals(101, pick.requestCode);
            shadowOf(bind).receiveResult(pick.intent, Activity.RESULT_OK, new Intent().putExtra("CAMEAR_PATH", file.getPath()));
            ImageView shown = (ImageView) bind.findViewById(box[1]);   // Glide puts the picked image in its box
            waitFor(() -> shown.getDrawable() instanceof GlideBitmapDrawable);
        }
        // With the network down the submit fails with the network error, closes its dialog and
        // leaves the screen open.
        networkDown();
        bind.findViewById(R.id.btn_submit).performClick();
        waitFor(() -> bind.getString(R.string.error_network).equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        networkUp();
        bind.findViewById(R.id.btn_submit).performClick();
        waitFor(bind::isFinishing);
        assertEquals("提交成功，请等待审核", ShadowToast.getTextOfLatestToast());
        // A successful submit sets state 3 and removes the cached info so the user screen must
        // fetch again.
        assertEquals(3, AppApplication.getUserState());
        assertNull(ACache.get(app()).getAsJSONObject("KEY_USERINFO_JSON"));

        info.pause().resume();   // back on the user screen: fetched again
        // Waits for the refetch; the new data carries the bound ID and the address changed on the
        // server.
        waitFor(() -> !text(info.get(), R.id.tv_id_title).equals("未认证"));
        assertEquals("11010********1002X", text(info.get(), R.id.tv_id_title));
        assertEquals("北京市北京市朝阳区建国路1号", text(info.get(), R.id.tv_address_title));
        assertNull(started(info.get(), R.id.rl_id));   // state 3: under review
    }

    @Test
    public void idNumbersMustMatchThe15Or18CharacterPattern() {
        // Built directly without login because every case stops at a local check before anything
        // is uploaded.
        BindIdActivity bind = Robolectric.buildActivity(BindIdActivity.class).setup().get();
        // hint 4 (photos missing) means the number passed
        String[][] cases = {{"", "110105194912310021", "1"}, {"王五", "", "2"}, {"王五", "010105194912310021", "3"},
                {"王五", "110105174912310021", "3"}, {"王五", "110105194913310021", "3"}, {"王五", "110105194912320021", "3"},
                {"王五", "11010519491231002", "3"}, {"王五", "11010519491231002x", "4"}, {"王五", "11010549123100X", "4"},
                {"王五", "11010549133100X", "3"}};
        for (String[] c : cases) {
            type(bind, R.id.et_name, c[0]);
            type(bind, R.id.et_code, c[1]);
            bind.findViewById(R.id.btn_submit).performClick();
            int id = bind.getResources().getIdentifier("bind_id_hint" + c[2], "string", bind.getPackageName());
            // The number tried is the failure message so a mismatch names its case.
            assertEquals(c[1], bind.getString(id), snackbar(bind));
        }
    }
}

/*
 * Drives the address editor, the ranking screen and the about screen through Robolectric against
 * the StubServer that AppTest starts for each test, checking both what the screens show and what
 * they start or store. Each address test opens the editor and chooses a province, city and
 * district with pick, which reads the rows each popup list offers and taps one. A submit is then
 * checked by the cleared cache entry and by a second editor showing the choice. The ranking tests
 * read the leader header and the first list row, once against a rewritten seed, and the about
 * tests check the QR toggle, the view intents and the CALL_PHONE answer handled through call.
 */
package com.example.yidongfa;

import static com.example.yidongfa.MoneyTest.fromPersonalTab;
import static com.example.yidongfa.MoneyTest.open;
import static com.example.yidongfa.MoneyTest.popup;
import static com.example.yidongfa.MoneyTest.says;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.view.View;
import android.widget.ListView;
import android.widget.PopupWindow;

import com.example.yidongfa.ui.AboutActivity;
import com.example.yidongfa.ui.AddressActivity;
import com.example.yidongfa.ui.RankingActivity;
import com.example.yidongfa.ui.UserInfoActivity;
import com.example.yidongfa.utils.ACache;

import java.nio.file.Files;
import java.nio.file.Path;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import server.StubServer;

/** Address, ranking and about. */
public class AddressRankingAboutTest extends AppTest {

    /**
     * Joins the three level labels with single spaces, so a level with nothing chosen contributes
     * its placeholder text, as the check after a province change expects.
     */
    private static String address(AddressActivity a) {
        return text(a, R.id.tv_province) + " " + text(a, R.id.tv_municipal) + " " + text(a, R.id.tv_area);
    }

    /** Opens a level's list, taps the named row and returns the rows offered. */
    private static String pick(AddressActivity a, int level, String name) {
        // Tapping a level's row opens its list in a popup; popup() hands back the application's
        // latest popup window, which is this one.
        a.findViewById(level).performClick();
        PopupWindow p = popup();
        ListView lv = (ListView) p.getContentView().findViewById(R.id.lv_address);
        String rows = "";
        // Walks the rows from last to first and prepends each one, so the string ends in adapter
        // order; for rows A, B, C it grows "C ", "B C ", "A B C " and trim drops the trailing
        // space.
        for (int i = lv.getAdapter().getCount() - 1; i >= 0; i--) {
            rows = lv.getAdapter().getItem(i) + " " + rows;
            if (name.equals(lv.getAdapter().getItem(i))) lv.performItemClick(null, i, 0);
        }
        // The tap on the matching row must have closed the popup, so a name that no row carries
        // makes this assertion fail.
        assertFalse(p.isShowing());
        return rows.trim();
    }

    @Test
    public void addressIsChosenFromTheSortedListsAndSaved() throws Exception {
        UserInfoActivity info = fromPersonalTab(PHONE, R.id.ll_user_info, UserInfoActivity.class);
        info.findViewById(R.id.rl_address).performClick();
        AddressActivity a = next(info, AddressActivity.class);
        // The stored address arrives asynchronously, so waitFor keeps running the main looper
        // until the detailed field holds the seeded text.
        waitFor(() -> text(a, R.id.et_detailed).equals("科技园科苑路15号"));
        assertEquals("广东省 深圳市 南山区", address(a));
        // Each expected string fixes the order in which that level's list offers its entries, not
        // just their presence.
        assertEquals("江苏省 浙江省 广东省", pick(a, R.id.rl_province, "江苏省"));
        assertEquals("南京市 无锡市 苏州市", pick(a, R.id.rl_municipal, "无锡市"));
        assertEquals("梁溪区 滨湖区 惠山区", pick(a, R.id.rl_area, "滨湖区"));
        type(a, R.id.et_detailed, "太湖大道1号");
        // Seeds the cached user-info entry with an empty object so that the later null check shows
        // that a successful submit removes it.
        ACache.get(app()).put("KEY_USERINFO_JSON", new JSONObject("{}"));
        a.findViewById(R.id.btn_submit).performClick();
        waitFor(() -> "修改地址成功".equals(ShadowToast.getTextOfLatestToast()));
        assertNull(ACache.get(app()).getAsJSONObject("KEY_USERINFO_JSON"));
        // A fresh editor must come up with the new province, city, district and detailed text,
        // which shows that the submit stored them.
        AddressActivity again = open(AddressActivity.class);
        waitFor(() -> text(again, R.id.et_detailed).equals("太湖大道1号"));
        assertEquals("江苏省 无锡市 滨湖区", address(again));
    }

    @Test
    public void addressNeedsADistrictAndADetailedAddress() {
        login("13800000003", PASSWORD);
        AddressActivity a = open(AddressActivity.class);
        // With nothing chosen, submit is refused with the choose-an-address message before the
        // detailed field is looked at.
        a.findViewById(R.id.btn_submit).performClick();
        says(a, "请选择具体地址");
        pick(a, R.id.rl_province, "广东省");
        pick(a, R.id.rl_municipal, "广州市");
        pick(a, R.id.rl_area, "天河区");
        // All three levels are now set but the detailed field is empty, so the refusal switches to
        // the detailed-address hint.
        a.findViewById(R.id.btn_submit).performClick();
        says(a, a.getString(R.string.address_detailed_hint));
        pick(a, R.id.rl_province, "江苏省");   // another province drops the city and district
        assertEquals("江苏省 请选择所在市 请选择所在区", address(a));
        a.findViewById(R.id.btn_submit).performClick();
        says(a, "请选择具体地址");
    }

    @Test
    public void rankingShowsTheLeaderOnTopAndNumbersTheRestFrom2() {
        RankingActivity r = fromPersonalTab(PHONE, R.id.ll_trophy, RankingActivity.class);
        waitFor(() -> text(r, R.id.tv_name).equals("张师傅"));
        assertEquals("3单", text(r, R.id.tv_number));
        ListView lv = (ListView) r.findViewById(R.id.ll_ranking);
        // Builds row 0 straight from the adapter, so the check does not depend on the list having
        // been laid out.
        View row = lv.getAdapter().getView(0, null, lv);
        // The list starts at second place: the leader sits only in the header above it, and the
        // numbering shown begins at 2.
        assertEquals("第2名 李师傅 1单", text(row, R.id.tv_no) + " " + text(row, R.id.tv_name) + " " + text(row, R.id.tv_cumulative));
    }

    @Test
    public void rankingWithNoCompletedOrdersSaysSo() throws Exception {
        // Rewrites every order status 1 in the seed to 2; the test relies on this leaving no order
        // that the ranking counts.
        String seed = Files.readString(Path.of("src/test/resources/seed.json")).replace("\"status\": 1", "\"status\": 2");
        Path file = Files.writeString(Files.createTempFile("seed", ".json"), seed);
        // Swaps in a server on the edited seed and keeps it in the shared field, so the @After
        // hook stops this one; port 0 picks a free port, which is why the proxy port is set again.
        server.stop();
        server = StubServer.start(file.toString(), 0);
        System.setProperty("http.proxyPort", String.valueOf(server.port()));
        login(PHONE, PASSWORD);
        RankingActivity r = open(RankingActivity.class);
        waitFor(() -> "暂无排行榜数据".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals("暂无", text(r, R.id.tv_name));
        // With nothing to rank, the header shows its empty text and the list is never given an
        // adapter.
        assertNull(((ListView) r.findViewById(R.id.ll_ranking)).getAdapter());
    }

    @Test
    public void aboutTogglesTheQrCodeAndOpensTheContractAndSitePages() {
        AboutActivity a = fromPersonalTab(PHONE, R.id.ll_contact, AboutActivity.class);
        View qr = a.findViewById(R.id.iv_erweima);
        a.findViewById(R.id.rl_weixin).performClick();
        // Each tap on the WeChat row flips the QR image between visible and gone.
        assertEquals(View.VISIBLE, qr.getVisibility());
        a.findViewById(R.id.rl_weixin).performClick();
        assertEquals(View.GONE, qr.getVisibility());
        a.findViewById(R.id.rl_contract).performClick();
        // The contract and site rows start ACTION_VIEW intents; each getNextStartedActivity call
        // takes the oldest started intent not yet read.
        Intent page = shadowOf(a).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, page.getAction());
        assertEquals("http://www.movers.example/info/info/info/id/4", page.getDataString());
        a.findViewById(R.id.rl_url).performClick();
        assertEquals("http://www.company.example/index.php/index/index/index", shadowOf(a).getNextStartedActivity().getDataString());
    }

    /** Taps call: the app asks for CALL_PHONE (the system's screen opens), the driver answers. */
    private static void call(AboutActivity a, int answer) {
        a.findViewById(R.id.btn_call).performClick();
        // The permission request recorded by the shadow supplies the request code and names to
        // answer with.
        ShadowActivity.PermissionsRequest asked = shadowOf(a).getLastRequestedPermission();
        assertEquals(Manifest.permission.CALL_PHONE, asked.requestedPermissions[0]);
        // Clears the intents started so far, so that a later getNextStartedActivity sees only what
        // the answer itself starts.
        shadowOf(a).clearNextStartedActivities();
        // Feeds the answer back with the same request code and names, as the system would once its
        // permission screen closes.
        a.onRequestPermissionsResult(asked.requestCode, asked.requestedPermissions, new int[]{answer});
    }

    @Test
    public void serviceCallAsksForThePermissionAndDialsOnlyWhenGranted() {
        login(PHONE, PASSWORD);
        AboutActivity a = open(AboutActivity.class);
        call(a, PackageManager.PERMISSION_DENIED);
        // A denial shows the permission message and starts nothing.
        says(a, a.getString(R.string.Jurisdiction_1));
        assertNull(shadowOf(a).getNextStartedActivity());
        call(a, PackageManager.PERMISSION_GRANTED);
        // A grant starts ACTION_CALL to the number held in the about_phone string.
        Intent dial = shadowOf(a).getNextStartedActivity();
        assertEquals(Intent.ACTION_CALL, dial.getAction());
        assertEquals("tel:" + a.getString(R.string.about_phone), dial.getDataString());
    }
}

/*
 * Exercises the grab tab: listing and paging open orders, the confirm-then-grab flow, refusals by
 * account state, the work switch, minute-by-minute location fixes and their upload, permission and
 * location errors, the notice opened after a grab, and JPush messages. Most tests start from
 * loaded, which logs in, lets the personal tab write the account state to the "user" preferences
 * and waits for a first page of ten rows, or from located, which logs in and simulates one GPS fix
 * at 113.95, 22.54. Played sounds are read from the static soundPool in SoundPlayUtils by
 * reflection, and the last request sent from the static VolleyRequest.stringRequest, compared by
 * identity. Tests that need other data stop the per-test server, start one on an edited seed, then
 * call networkUp so the proxy port points at it.
 */
package com.example.yidongfa;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.location.Location;
import android.location.LocationManager;
import android.media.SoundPool;
import android.os.Looper;
import android.os.SystemClock;
import android.view.View;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.Switch;

import cn.jpush.android.api.JPushInterface;

import com.example.yidongfa.adapter.ViewNoDataHintAdapter;
import com.example.yidongfa.application.AppApplication;
import com.example.yidongfa.config.URLConfig;
import com.example.yidongfa.fragment.GrabFragment;
import com.example.yidongfa.http.VolleyRequest;
import com.example.yidongfa.ui.NoticeActivity;
import com.example.yidongfa.ui.TabMainActivity;
import com.example.yidongfa.utils.SoundPlayUtils;
import com.scwang.smartrefresh.layout.SmartRefreshLayout;

import java.lang.reflect.Field;
import java.nio.file.Files;
import java.nio.file.Path;
import java.time.Duration;
import java.util.Locale;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

import server.StubServer;

/** The grab tab: open orders, grabbing, work state, location, pushed orders and the notice. */
public class GrabTest extends AppTest {

    @Before
    public void dropEarlierSounds() {
        // The pool is a static field that outlives a test, so its record of played sounds is
        // cleared first; it is null until the app has set it up, and then nothing needs clearing.
        if (pool() != null) shadowOf(pool()).clearPlayed();
    }

    @Test
    public void openOrdersShowDistanceTimeAddressesMoneyAndGoods() {
        ListView lv = list(located());
        // A refresh after the fix makes the list load with a known position, so distances can be
        // checked.
        srl(lv).autoRefresh();
        // Waits for both the count and the first title, so the rows read below are the ones loaded
        // with this fix.
        waitFor(() -> lv.getAdapter().getCount() == 10 && text(row(lv, 0), R.id.tv_move_title).equals("距您3.62公里"));
        View first = row(lv, 0);
        assertEquals("3.62KM", text(first, R.id.tv_order_distance));
        // Only the shape yyyy-MM-dd HH:mm is checked, not the value.
        assertTrue(text(first, R.id.tv_move_time).matches("\\d{4}-\\d\\d-\\d\\d \\d\\d:\\d\\d"));
        assertEquals("南山区欢乐海岸", text(first, R.id.tv_move_start));
        assertEquals("￥800", text(first, R.id.tv_move_money));
        // Distances of 1 km or more are shown in kilometres to two decimals, so 1028 m becomes
        // 1.03; shorter ones stay in metres, as row 5 shows with 370.71.
        assertEquals("距您1.03公里", text(row(lv, 1), R.id.tv_move_title));   // 1028 m
        assertEquals("距您370.71米", text(row(lv, 5), R.id.tv_move_title));
        // The details button opens a second popup holding the goods text; its close button must
        // dismiss it.
        first.findViewById(R.id.tb_move_details).performClick();
        assertEquals("红木家具一套（需包装）", text(popup().getContentView(), R.id.tv_goods_content));
        popup().getContentView().findViewById(R.id.btn_close).performClick();
        assertFalse(popup().isShowing());
    }

    @Test
    public void loadMoreSendsTheRowCountAsOffsetPullDownStartsAgainAndAnEmptyFirstPageShowsTheHint() throws Exception {
        ListView lv = loaded(PHONE);
        srl(lv).autoLoadmore();
        // The first load more adds five rows to the ten, so the second page holds the five orders
        // after offset 10.
        waitFor(() -> lv.getAdapter().getCount() == 15);
        assertEquals("南山区海岸城", text(row(lv, 10), R.id.tv_move_start));
        idle(2);
        srl(lv).autoLoadmore();
        // A further page with nothing in it leaves the rows as they are and shows the
        // no-more-orders toast.
        waitFor(() -> "没有更多订单了".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(15, lv.getAdapter().getCount());
        idle(2);
        srl(lv).autoRefresh();
        // Pulling down starts again from the first page, so the list drops back to ten rows.
        waitFor(() -> lv.getAdapter().getCount() == 10);

        server.stop();
        Path seed = Files.createTempFile("seed", ".json");
        // A seed with only this user and no orders at all, so the first page comes back empty.
        Files.writeString(seed, "{\"users\":[{\"phone\":\"" + PHONE + "\",\"password\":\"" + PASSWORD + "\",\"state\":2,\"bail_status\":1}]}");
        server = StubServer.start(seed.toString(), 0);
        networkUp();
        ListView empty = list(login(PHONE, PASSWORD));
        // An empty first page replaces the order adapter with the no-data hint adapter.
        waitFor(() -> empty.getAdapter() instanceof ViewNoDataHintAdapter);
    }

    @Test
    public void aConfirmedGrabRemovesTheRowPlaysTheSoundAndOpensTheNotice() {
        ListView lv = loaded(PHONE);
        // grab goes through the confirm popup and returns the notice; the grabbed row leaves the
        // list, which drops to nine.
        assertEquals("沈先生", text(grab(lv, 0), R.id.tv_title_customer));
        assertEquals(9, lv.getAdapter().getCount());
        assertTrue(played(R.raw.sound_grab));
        // Indexes shift after the removal, so row 6 now holds the order that followed the grabbed
        // one.
        assertEquals("南山区深圳大学西南门", text(row(lv, 6), R.id.tv_move_start));
        assertEquals("黄队长（队长）", text(grab(lv, 6), R.id.tv_title_customer));
    }

    @Test
    public void aReloadWhileTheConfirmIsOpenStillGrabsTheChosenOrder() throws Exception {
        ListView lv = loaded(PHONE);
        row(lv, 1).findViewById(R.id.btn_grab).performClick();   // 1008, 郑先生
        OrdersTest.grab("1014");   // the order above it goes meanwhile
        srl(lv).autoRefresh();
        // Waits until the reload has taken the removed order out and the former second row tops
        // the list.
        waitFor(() -> text(row(lv, 0), R.id.tv_move_start).equals("南山区科兴科学园"));
        Activity main = (Activity) lv.getContext();
        // Confirming now must still grab the order whose button was pressed, not whatever sits at
        // that index after the reload.
        popup().getContentView().findViewById(R.id.btn_yes).performClick();
        waitFor(() -> shadowOf(main).peekNextStartedActivity() != null);
        assertEquals("郑先生", text(next(main, NoticeActivity.class), R.id.tv_title_customer));
    }

    @Test
    public void anOrderThatCannotBeReadIsLeftOutAndTheOthersShow() throws Exception {
        // Drops the start longitude from one order's JSON, leaving the other orders of the seed as
        // they were.
        String seed = Files.readString(Path.of("src/test/resources/seed.json")).replace("\"longitudeStart\": \"113.9800\", ", "");
        server.stop();
        server = StubServer.start(Files.writeString(Files.createTempFile("seed", ".json"), seed).toString(), 0);
        networkUp();
        ListView lv = list(located());   // 1014 of the first page has no longitude
        // Only the unreadable order is left out: nine of the first page's ten rows show.
        waitFor(() -> lv.getAdapter().getCount() == 9);
        assertEquals("南山区科兴科学园", text(row(lv, 0), R.id.tv_move_start));
    }

    @Test
    public void grabsAreRefusedWhenUnverifiedUnderReviewOrWithoutDeposit() {
        // Each account from the seed is paired with the refusal it should get when it confirms a
        // grab.
        String[][] cases = {{"13800000002", "请先实名认证再抢单"}, {"13800000003", "请先缴纳保证金再抢单"},
                {PHONE, "实名认证审核中，暂不能抢单"}};
        for (String[] c : cases) {
            ListView lv = loaded(c[0]);
            if (c[0].equals(PHONE)) AppApplication.setUserState(3);   // as BindIdActivity after sending the ID card
            row(lv, 0).findViewById(R.id.btn_grab).performClick();
            popup().getContentView().findViewById(R.id.btn_yes).performClick();
            // The refusal appears as a snackbar, and the confirm popup is closed either way.
            assertEquals(c[1], snackbar((Activity) lv.getContext()));
            assertFalse(popup().isShowing());
        }
    }

    @Test
    public void theSwitchRestsOrWorksAndTheServerKeepsTheState() {
        Activity main = (Activity) loaded(PHONE).getContext();
        ((Switch) main.findViewById(R.id.sw_work)).performClick();
        assertEquals("休息中", text(main, R.id.tv_grab_title));
        assertEquals(View.GONE, main.findViewById(R.id.srl_main).getVisibility());
        assertTrue(JPushInterface.isPushStopped(app()));
        assertTrue(played(R.raw.sound_rest));
        waitFor(() -> "休息中".equals(snackbar(main)));

        // A second tab activity reloads the state; its switch ends checked, the resting state set
        // above, once the answer arrives.
        TabMainActivity again = Robolectric.buildActivity(TabMainActivity.class).setup().get();
        Switch sw = (Switch) again.findViewById(R.id.sw_work);
        waitFor(sw::isChecked);
        // Tapping the checked switch goes back to work, shows the list again and resumes push.
        sw.performClick();
        assertEquals("工作中", text(again, R.id.tv_grab_title));
        assertEquals(View.VISIBLE, again.findViewById(R.id.srl_main).getVisibility());
        assertFalse(JPushInterface.isPushStopped(app()));
        assertTrue(played(R.raw.sound_work));
    }

    @Test
    public void fixesEveryMinuteShowAndKeepTheAddressAndTheFirstAndEveryTenthGoToTheServer() {
        TabMainActivity main = located();
        // The app asks the GPS provider for a fix every 60000 ms.
        assertEquals(60000, shadowOf(lm()).getLocationRequests(LocationManager.GPS_PROVIDER).get(0).getIntervalMillis());
        SharedPreferences sp = app().getSharedPreferences("location", Context.MODE_PRIVATE);
        // Keeps the last sent request so that identity comparisons below show whether a fix sent a
        // new one.
        Object sent = VolleyRequest.stringRequest;
        assertTrue(VolleyRequest.stringRequest.getUrl().endsWith(URLConfig.setUserLocation));   // the first fix
        for (int n = 1; n <= 10; n++) {
            // Advances the looper a full minute before each fix, matching the requested interval.
            idle(60);
            // The expected text puts latitude first with six decimals; for n = 1 it is "22.540000,
            // 113.951000".
            String at = String.format(Locale.US, "22.540000, %.6f", 113.95 + n * 0.001);   // no geocoder: the coordinates
            fix(113.95 + n * 0.001, 22.54);
            waitFor(() -> text(main, R.id.tv_location).equals(at));
            // Fixes 1 to 9 leave the same request object in place; the tenth, where n < 10 is
            // false, replaces it with a new location upload.
            assertEquals(n < 10, sent == VolleyRequest.stringRequest);
            assertEquals(at, sp.getString("address", ""));
            // The shown address and update time are both written to the "location" preferences.
            assertEquals(text(main, R.id.tv_update_time), sp.getString("time", ""));
        }
        assertTrue(VolleyRequest.stringRequest.getUrl().endsWith(URLConfig.setUserLocation));
    }

    @Test
    public void withoutPermissionsItAsksFirstAndLocationErrorsShowTheirMessages() {
        TabMainActivity main = login(PHONE, PASSWORD);
        // No location permission has been granted, so logging in shows the apply-location
        // snackbar.
        assertEquals(main.getString(R.string.apply_location), snackbar(main));
        GrabFragment grab = (GrabFragment) main.getFragmentManager().findFragmentById(R.id.fl_main);
        // The permission names are left null; the request code 100 and the results are what the
        // test varies.
        String[] asked = new String[3];
        // One denial among three results, -1 being PERMISSION_DENIED, gives the permission message
        // and registers no GPS request.
        grab.onRequestPermissionsResult(100, asked, new int[]{0, -1, 0});
        assertEquals(main.getString(R.string.Jurisdiction_1), snackbar(main));
        assertTrue(shadowOf(lm()).getLocationRequests(LocationManager.GPS_PROVIDER).isEmpty());
        allowLocation();
        // With the permissions granted in the shadow and all results 0, PERMISSION_GRANTED,
        // exactly one GPS request is registered.
        grab.onRequestPermissionsResult(100, asked, new int[]{0, 0, 0});
        assertEquals(1, shadowOf(lm()).getLocationRequests(LocationManager.GPS_PROVIDER).size());
        // Each location error code passed with a null location maps to its own message string.
        int[][] errors = {{1, R.string.error_location1}, {2, R.string.error_location2}, {4, R.string.error_location4},
                {404, R.string.error_location404}};
        for (int[] e : errors) {
            grab.onLocationChanged(null, e[0], "");
            assertEquals(main.getString(e[1]), snackbar(main));
        }
    }

    @Test
    public void theNoticeShowsTheOrderCallsTheCustomerAndGoesToTheOrders() {
        ListView lv = loaded(PHONE);
        String time = text(row(lv, 5), R.id.tv_move_time);
        // The notice must carry over the row's time and show order 1001's addresses, customer and
        // phone.
        NoticeActivity notice = grab(lv, 5);   // order 1001
        assertEquals(time, text(notice, R.id.tv_move_time));
        assertEquals("南山区科技园南区高新南一道", text(notice, R.id.tv_move_start));
        assertEquals("福田区车公庙泰然九路", text(notice, R.id.tv_move_end));
        assertEquals("王女士", text(notice, R.id.tv_title_customer));
        assertEquals("13912340001", text(notice, R.id.tv_move_customer));
        String[] call = {Manifest.permission.CALL_PHONE};
        notice.findViewById(R.id.ll_call).performClick();
        assertEquals(call[0], shadowOf(notice).getLastRequestedPermission().requestedPermissions[0]);
        // Answering the call request with a denial shows the permission message; after a grant in
        // the shadow the answer 0 starts ACTION_CALL to the customer.
        notice.onRequestPermissionsResult(456, call, new int[]{-1});
        assertEquals(notice.getString(R.string.Jurisdiction_1), snackbar(notice));
        shadowApp().grantPermissions(call);
        notice.onRequestPermissionsResult(456, call, new int[]{0});
        Intent dial = shadowOf(notice).getNextStartedActivity();
        assertEquals(Intent.ACTION_CALL, dial.getAction());
        assertEquals("tel:13912340001", dial.getDataString());
        notice.findViewById(R.id.rl_to_order).performClick();
        // The to-order row finishes the notice, and the next tab activity opens with the second
        // tab selected.
        assertTrue(notice.isFinishing());
        TabMainActivity back = Robolectric.buildActivity(TabMainActivity.class).setup().get();   // resumes on the orders tab
        assertTrue(back.findViewById(R.id.ll_tab).findViewById(R.id.tv_tab2).isSelected());
    }

    /** Order 1001 of the seed pushed (without orderType: a system dispatch). */
    private static void push(String orderType) {
        JPushInterface.deliver(app(), message(orderType));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1100));   // shown after 1 s
    }

    private static String message(String orderType) {
        // Builds the push payload; a null orderType leaves the key out, and a given one is
        // inserted raw, so "2" becomes a JSON number. The start point at 113.9465, 22.5392 lies
        // 370.71 m from the fix at 113.95, 22.54.
        return "{\"data\":{" + (orderType == null ? "" : "\"orderType\":" + orderType + ",") + "\"orderId\":\"1001\","
                + "\"createTime\":1800000000,\"longitudeStart\":\"113.9465\",\"latitudeStart\":\"22.5392\",\"longitudeEnd\":"
                + "\"114.0253\",\"latitudeEnd\":\"22.5336\",\"good_info\":\"双人床1张\",\"workmoney\":\"180.00\"}}";
    }

    @Test
    public void aPushedOrderPopsUpAndAcceptingItOpensTheNotice() {
        TabMainActivity main = located();
        push("2");
        // A type-2 push with a fix shows a popup, plays the push sound and raises the badge count
        // to 1.
        assertTrue(popup().isShowing());
        assertTrue(played(R.raw.sound_push));
        assertEquals(1, AppApplication.getBadgeCount());
        View v = popup().getContentView();
        assertEquals("距您370.71米", text(v, R.id.tv_order_distance));
        assertEquals("￥180", text(v, R.id.tv_move_money));
        v.findViewById(R.id.tb_move_details).performClick();
        assertEquals("双人床1张", text(popup().getContentView(), R.id.tv_goods_content));
        popup().getContentView().findViewById(R.id.btn_close).performClick();
        // Accepting the pushed order opens its notice and plays the dispatch sound.
        v.findViewById(R.id.btn_delivery_yes).performClick();
        waitFor(() -> shadowOf(main).peekNextStartedActivity() != null);
        assertEquals("王女士", text(next(main, NoticeActivity.class), R.id.tv_title_customer));
        assertTrue(played(R.raw.sound_dispatch));
    }

    @Test
    public void pushesWaitForLoginReloadWhileWorkingPopUpOnlyWithAFixAndCloseOnCancelOrAfterThreeMinutes() {
        int badge = AppApplication.getBadgeCount();
        push("2");
        // Before any login a push changes nothing, not even the badge count.
        assertEquals(badge, AppApplication.getBadgeCount());

        TabMainActivity main = (TabMainActivity) loaded(PHONE).getContext();
        Object before = VolleyRequest.stringRequest;
        push("1");
        // While working, a type-1 push sends a new request, to the auto-order address.
        assertNotSame(before, VolleyRequest.stringRequest);
        assertTrue(VolleyRequest.stringRequest.getUrl().endsWith(URLConfig.getAutoOrder));
        push("2");
        // A type-2 push without a fix is refused with a toast and no popup is shown.
        assertEquals("经纬度错误", ShadowToast.getTextOfLatestToast());
        assertNull(popup());

        fix(113.95, 22.54);
        waitFor(() -> text(main, R.id.tv_location).endsWith("113.950000"));
        push("2");
        // The cancel button of a pushed order closes its popup.
        popup().getContentView().findViewById(R.id.btn_delivery_on).performClick();
        assertFalse(popup().isShowing());
        push(null);
        NotificationManager nm = (NotificationManager) app().getSystemService(Context.NOTIFICATION_SERVICE);
        // A push without orderType posts notification 1, whose content intent opens the tab
        // activity with the raw payload in the "message" extra.
        Intent open = shadowOf(shadowOf(nm).getNotification(1).contentIntent).getSavedIntent();
        assertEquals(TabMainActivity.class.getName(), open.getComponent().getClassName());
        assertEquals(message(null), open.getStringExtra("message"));
        // push already ran 1.1 s, so the popup is checked 179.1 s and 180.1 s after it appeared at
        // 1 s: shown before three minutes, closed after, along with notification 1.
        idle(179);
        assertTrue(popup().isShowing());
        idle(1);
        assertFalse(popup().isShowing());
        assertNull(shadowOf(nm).getNotification(1));
        String later = message(null).replace("1001", "1002");   // a later system dispatch opens its own order
        // A later dispatch posts notification 1 again, now carrying its own payload; idle() runs
        // only the tasks already due.
        JPushInterface.deliver(app(), later);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(later, shadowOf(shadowOf(nm).getNotification(1).contentIntent).getSavedIntent().getStringExtra("message"));
    }

    // ---------------------------------------------------------------- helpers

    static void allowLocation() {
        // Grants the two location permissions plus storage and phone state in the application
        // shadow.
        shadowApp().grantPermissions(Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.ACCESS_FINE_LOCATION,
                Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_PHONE_STATE);
    }

    /** Logged in, state and deposit read by the personal tab as the app does, location allowed, first page loaded. */
    static ListView loaded(String phone) {
        allowLocation();
        TabMainActivity main = login(phone, PASSWORD);
        SharedPreferences user = app().getSharedPreferences("user", Context.MODE_PRIVATE);
        // Clears the "user" preferences first, so the wait below only passes once the personal tab
        // has written the state again.
        user.edit().clear().commit();
        main.findViewById(R.id.rl_tab3).performClick();
        waitFor(() -> user.contains("state"));
        // Back on the first tab, the list is expected to fill with a first page of ten rows.
        main.findViewById(R.id.rl_tab1).performClick();
        ListView lv = list(main);
        waitFor(() -> lv.getAdapter().getCount() == 10);
        return lv;
    }

    /** Logged in with a fix at 113.95, 22.54. */
    static TabMainActivity located() {
        allowLocation();
        TabMainActivity main = login(PHONE, PASSWORD);
        fix(113.95, 22.54);
        waitFor(() -> text(main, R.id.tv_location).endsWith("113.950000"));
        return main;
    }

    static void fix(double lng, double lat) {
        Location l = new Location(LocationManager.GPS_PROVIDER);
        l.setLongitude(lng);
        l.setLatitude(lat);
        // The fix is stamped with the current wall clock and elapsed-realtime clock.
        l.setTime(System.currentTimeMillis());
        l.setElapsedRealtimeNanos(SystemClock.elapsedRealtimeNanos());
        // The shadow hands the location to the listeners registered with the manager.
        shadowOf(lm()).simulateLocation(l);
    }

    static LocationManager lm() {
        return (LocationManager) app().getSystemService(Context.LOCATION_SERVICE);
    }

    static void idle(int seconds) {
        // Moves the main looper's clock forward by the given seconds, running every task that
        // falls due.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(seconds));
    }

    static ListView list(Activity main) {
        return (ListView) main.findViewById(R.id.lv_grab);
    }

    static SmartRefreshLayout srl(ListView lv) {
        // Relies on the list's direct parent being the refresh layout; any other parent fails the
        // cast.
        return (SmartRefreshLayout) lv.getParent();
    }

    static View row(ListView lv, int i) {
        // Builds a fresh view for the row from the adapter, whether or not it is on screen.
        return lv.getAdapter().getView(i, null, lv);
    }

    static PopupWindow popup() {
        // The latest popup of the whole application, or null before any popup has been shown.
        return shadowApp().getLatestPopupWindow();
    }

    static NoticeActivity grab(ListView lv, int i) {
        Activity main = (Activity) lv.getContext();
        row(lv, i).findViewById(R.id.btn_grab).performClick();
        popup().getContentView().findViewById(R.id.btn_yes).performClick();
        // Waits for the confirm's request to come back and the notice activity to be started.
        waitFor(() -> shadowOf(main).peekNextStartedActivity() != null);
        return next(main, NoticeActivity.class);
    }

    static SoundPool pool() {
        try {
            // The pool is read by reflection; a missing field becomes an AssertionError that fails
            // the test.
            Field f = SoundPlayUtils.class.getDeclaredField("soundPool");
            f.setAccessible(true);
            return (SoundPool) f.get(null);
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }

    static boolean played(int raw) {
        return shadowOf(pool()).wasResourcePlayed(raw);
    }
}

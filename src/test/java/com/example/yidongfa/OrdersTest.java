/*
 * Exercises the four order lists on the orders tab against the test server's fixture orders. It
 * covers rows by status, masked contacts on finished orders, the goods popup, dialing and calling
 * under the runtime permission, empty-page hints, paging by pulling up and down, and failed
 * reloads. openOrders logs in and switches to the orders tab. tab and rows tap a sub-tab and wait
 * until its list holds an exact row count, and row builds a row straight from the adapter.
 * openOrders sets the main field that tab, rows and answerCallPermission read, so it must run
 * first in each test.
 */
package com.example.yidongfa;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.example.yidongfa.adapter.ViewNoDataHintAdapter;
import com.example.yidongfa.application.AppApplication;
import com.example.yidongfa.config.URLConfig;
import com.example.yidongfa.ui.TabMainActivity;
import com.scwang.smartrefresh.layout.SmartRefreshLayout;

import java.net.HttpURLConnection;
import java.net.URL;
import java.time.Duration;

import org.junit.Test;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

/** The orders tab's four lists (real-time, booking, completed, cancelled) for driver 13800000001. */
public class OrdersTest extends AppTest {
    /**
     * TABS and LISTS pair by index: sub-tab i shows list i.
     */
    private static final int[] TABS = {R.id.rl_tab1, R.id.rl_tab2, R.id.rl_tab3, R.id.rl_tab4};
    private static final int[] LISTS = {R.id.lv_real, R.id.lv_booking, R.id.lv_complete, R.id.lv_cancel};
    private TabMainActivity main;

    /** Logs in from the launcher and opens the orders tab (its real-time list first). */
    private void openOrders(String phone) {
        main = login(phone, PASSWORD);
        main.findViewById(R.id.rl_tab2).performClick();
        // The sub-tab bar exists only once the orders page has been inflated.
        waitFor(() -> main.findViewById(R.id.ll_tabs) != null);
    }

    /** Taps sub-tab i and returns its list once it holds n rows. */
    private ListView tab(int i, int n) {
        // The lookup is scoped to the sub-tab bar because the same tab ids also name the main
        // screen's bottom tabs, which a plain lookup could hit.
        main.findViewById(R.id.ll_tabs).findViewById(TABS[i]).performClick();
        return rows(LISTS[i], n);
    }

    private ListView rows(int id, int n) {
        // Checks for null because a list that is not yet inflated is absent. Requiring an exact
        // count waits for a specific page, e.g. 11 rows after loading more than a first page of
        // 10.
        waitFor(() -> main.findViewById(id) != null && ((ListView) main.findViewById(id)).getAdapter().getCount() == n);
        return (ListView) main.findViewById(id);
    }

    private static View row(ListView lv, int i) {
        return lv.getAdapter().getView(i, null, lv);
    }

    /** Opens the row's goods popup and returns its text; closes it again. */
    private static String goods(View row) {
        row.findViewById(R.id.tb_move_details).performClick();
        // Closing the popup before returning makes the next call's latest popup the new one.
        PopupWindow popup = shadowApp().getLatestPopupWindow();
        String text = text(popup.getContentView(), R.id.tv_goods_content);
        popup.getContentView().findViewById(R.id.btn_close).performClick();
        assertFalse(popup.isShowing());
        return text;
    }

    /** Answers the last permission request the way the system's dialog does. */
    private void answerCallPermission(int result) {
        // Robolectric shows no permission dialog: requesting the permission starts an activity for
        // result, and that request is taken here.
        ShadowActivity.IntentForResult request = shadowOf(main).getNextStartedActivityForResult();
        if (result == PackageManager.PERMISSION_GRANTED) shadowApp().grantPermissions(Manifest.permission.CALL_PHONE);
        // Clears pending starts so the next getNextStartedActivity returns the call intent, not
        // the request.
        shadowOf(main).clearNextStartedActivities();
        // Delivers the answer with the permission names and results extras the platform uses for
        // permission requests.
        shadowOf(main).receiveResult(request.intent, Activity.RESULT_OK, new Intent()
                .putExtra("android.content.pm.extra.REQUEST_PERMISSIONS_NAMES", new String[]{Manifest.permission.CALL_PHONE})
                .putExtra("android.content.pm.extra.REQUEST_PERMISSIONS_RESULTS", new int[]{result}));
    }

    private static void idle2s() {
        // Gives tasks delayed by the previous load time to run before the next gesture starts.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2000));
    }

    @Test
    public void realTimeOrdersShowRowsByStatusTheGoodsAndCallOrDialTheContact() {
        openOrders(PHONE);
        ListView lv = rows(R.id.lv_real, 5);   // 2001, 2002 active; 2003 done; 2004 cancelled; 2008 done
        View active = row(lv, 0);
        assertEquals("杨女士", text(active, R.id.contacts_name));
        assertEquals("13912340021", text(active, R.id.tv_contacts_phone));
        // Open orders show how many movers are still missing, or that the team is full.
        assertEquals("还差1人", text(active, R.id.tv_people_number));
        assertEquals("￥150", text(active, R.id.tv_move_money));
        assertEquals("南山区科苑路", text(active, R.id.tv_move_start));
        assertEquals("人数已满", text(row(lv, 1), R.id.tv_people_number));
        View done = row(lv, 2), cancelled = row(lv, 3);
        assertTrue(done.findViewById(R.id.tv_order_complete) != null && cancelled.findViewById(R.id.tv_order_cancel) != null);
        // Finished and cancelled orders mask the contact's name and phone with asterisks.
        assertEquals("***", text(done, R.id.contacts_name));
        assertEquals("***********", text(cancelled, R.id.tv_contacts_phone));
        assertEquals("衣柜1个", goods(done));
        assertEquals("冰箱1台，纸箱5个", goods(active));

        active.findViewById(R.id.ll_share).performClick();
        // On real-time rows the share button opens the dialer.
        assertEquals(Intent.ACTION_DIAL, shadowOf(main).getNextStartedActivity().getAction());
        active.findViewById(R.id.ll_contacts_call).performClick();
        answerCallPermission(PackageManager.PERMISSION_DENIED);
        // With the permission denied no call starts; a snackbar explains why.
        assertEquals(main.getString(R.string.Jurisdiction_1), snackbar(main));
        active.findViewById(R.id.ll_contacts_call).performClick();
        answerCallPermission(PackageManager.PERMISSION_GRANTED);
        Intent call = shadowOf(main).getNextStartedActivity();
        assertEquals(Intent.ACTION_CALL, call.getAction());
        // Once granted, the call goes straight to the contact's number.
        assertEquals("tel:13912340021", call.getDataString());
    }

    @Test
    public void bookingOrdersShowTheOpenOnesWithTheCustomerGoodsCallAndTheirOwnShareButton() {
        openOrders(PHONE);
        ListView lv = tab(1, 2);   // open 2005, 2010; not the completed 2006 nor the cancelled 2007, 2009
        assertEquals("南山区深圳湾", text(row(lv, 1), R.id.tv_move_start));
        View first = row(lv, 0);
        assertEquals("尤先生", text(first, R.id.contacts_name));
        assertEquals("还差2人", text(first, R.id.tv_people_number));
        assertEquals("￥650", text(first, R.id.tv_move_money));
        assertEquals("福田区梅林", text(first, R.id.tv_move_end));
        assertEquals("两房一厅家具", goods(first));
        first.findViewById(R.id.ll_share).performClick();
        // Booking rows use a different share action from real-time rows.
        assertEquals(Intent.ACTION_CALL_BUTTON, shadowOf(main).getNextStartedActivity().getAction());
        first.findViewById(R.id.ll_contacts_call).performClick();
        answerCallPermission(PackageManager.PERMISSION_GRANTED);
        assertEquals("tel:13912340025", shadowOf(main).getNextStartedActivity().getDataString());
    }

    @Test
    public void completedOrdersShowMaskedRowsWithMoneyAndGoods() {
        openOrders(PHONE);
        View first = row(tab(2, 3), 0);   // 2003, 2006, 2008
        assertEquals("南山区南山村", text(first, R.id.tv_move_start));
        assertEquals("￥120", text(first, R.id.tv_move_money));
        assertEquals("***", text(first, R.id.contacts_name));
        assertEquals("衣柜1个", goods(first));
    }

    @Test
    public void cancelledOrdersShowMaskedRowsWithMoneyAndGoods() {
        openOrders(PHONE);
        View first = row(tab(3, 3), 0);   // 2004, 2007, 2009
        assertEquals("南山区月亮湾", text(first, R.id.tv_move_start));
        assertEquals("￥90", text(first, R.id.tv_move_money));
        assertEquals("***********", text(first, R.id.tv_contacts_phone));
        assertEquals("床垫1张", goods(first));
    }

    @Test
    public void teamLeaderOrdersShowTheWorkMoneyAndInTheOpenListsTheLeader() {
        openOrders(PHONE);
        int[] counts = {5, 2, 3, 3}, leaderRow = {1, 1, 2, 2};
        String[] money = {"￥300", "￥240", "￥260", "￥220"};   // workmoney of 2002, 2010, 2008, 2009
        for (int i = 0; i < 4; i++) {
            View r = row(tab(i, counts[i]), leaderRow[i]);
            assertEquals(money[i], text(r, R.id.tv_move_money));
            // Only the open lists (real-time and booking) show the leader's name and phone;
            // finished lists mask them.
            assertEquals(i < 2 ? "黄队长 （队长）" : "***", text(r, R.id.contacts_name));
            assertEquals(i < 2 ? "13712340002" : "***********", text(r, R.id.tv_contacts_phone));
        }
    }

    @Test
    public void anEmptyFirstPageShowsTheNoDataHintAndOnlyTheChosenListIsShown() {
        openOrders("13800000002");
        for (int i = 0; i < 4; i++) {
            // With no orders, each list holds a single hint row from the no-data adapter.
            ListView lv = tab(i, 1);
            assertTrue(lv.getAdapter() instanceof ViewNoDataHintAdapter);
            assertEquals("暂无数据", ((TextView) row(lv, 0)).getText().toString());
            // Only lists up to i are checked, since those not yet tapped may not exist. Of those,
            // only the chosen one is shown.
            for (int j = 0; j <= i; j++) assertEquals(i == j, main.findViewById(LISTS[j]).isShown());
            // The notice icon shows only on the cancelled tab.
            assertEquals(i == 3, main.findViewById(R.id.iv_notice).isShown());
        }
    }

    @Test
    public void showingOrPullingDownReloadsAndPullingUpLoadsMoreUntilAnEmptyPageToasts() throws Exception {
        openOrders(PHONE);
        rows(R.id.lv_real, 5);
        tab(1, 2);
        // Grabbing six more orders gives 5 + 6 = 11 real-time orders, which is more than the first
        // page of 10.
        for (String id : new String[]{"1001", "1002", "1004", "1005", "1007", "1009"}) grab(id);
        ListView lv = tab(0, 10);   // 11 real-time orders now; showing the list reloads its first page
        SmartRefreshLayout srl = (SmartRefreshLayout) lv.getParent();
        srl.autoLoadmore();
        // Loading more appends the second page, whose single row is the oldest order.
        rows(R.id.lv_real, 11);
        assertEquals("南山区科技园", text(row(lv, 10), R.id.tv_move_start));   // 2008, the oldest
        idle2s();
        srl.autoLoadmore();
        waitFor(() -> "没有更多订单了".equals(ShadowToast.getTextOfLatestToast()));
        // An empty page leaves the list unchanged and only raises the toast.
        assertEquals(11, lv.getAdapter().getCount());
        idle2s();
        srl.autoRefresh();
        // A refresh goes back to the first page, 10 rows.
        rows(R.id.lv_real, 10);
        int[] counts = {2, 3, 3};
        for (int i = 1; i < 4; i++) {
            // Resetting toasts means waitFor sees a new toast from this list, not the earlier one.
            ShadowToast.reset();
            ListView other = tab(i, counts[i - 1]);
            ((SmartRefreshLayout) other.getParent()).autoLoadmore();
            waitFor(() -> "没有更多订单了".equals(ShadowToast.getTextOfLatestToast()));
            assertEquals(counts[i - 1], other.getAdapter().getCount());
        }
    }

    @Test
    public void aReloadThatFailsKeepsEachListAndItsRowsTappable() throws Exception {
        openOrders(PHONE);
        int[] counts = {5, 2, 3, 3};
        View[] first = new View[4];
        // Keeps each list's first row view from before the network goes down.
        for (int i = 0; i < 4; i++) first[i] = row(tab(i, counts[i]), 0);
        networkDown();
        for (int i = 0; i < 4; i++) {
            ShadowToast.reset();
            main.findViewById(R.id.ll_tabs).findViewById(TABS[i]).performClick();   // showing a list reloads it
            waitFor(() -> main.getString(R.string.error_network).equals(ShadowToast.getTextOfLatestToast()));
            assertEquals(counts[i], ((ListView) main.findViewById(LISTS[i])).getAdapter().getCount());
            // The failed reload keeps the old rows in place.
            assertEquals(text(first[i], R.id.tv_move_start), text(row((ListView) main.findViewById(LISTS[i]), 0), R.id.tv_move_start));
            goods(first[i]);   // the tapped row still has its order
        }
    }

    /** Takes an open order for the logged-in driver, as the grab tab does. */
    static void grab(String orderId) throws Exception {
        // Writing to the connection makes the request a POST. It carries the logged-in driver's
        // token and the order id as a form body; reading the response sends it.
        HttpURLConnection c = (HttpURLConnection) new URL(URLConfig.http + URLConfig.grabOrder).openConnection();
        c.setDoOutput(true);
        c.getOutputStream().write(("token=" + AppApplication.getToken() + "&orderId=" + orderId).getBytes());
        // The server's reply must carry code 200, or the grab did not happen.
        assertTrue(new String(c.getInputStream().readAllBytes(), "UTF-8").contains("\"code\":200"));
    }
}

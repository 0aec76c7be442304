/*
 * Robolectric tests of TabMainActivity: tab switching, the jump to the orders tab from a notice,
 * state kept across recreation, and exit on a second back press. shown idles the main looper,
 * collects the fragments placed in fl_main, and checks that only the chosen tab's label is
 * selected and only its fragment is visible. bar limits lookups to the bottom tab bar. receivers
 * reads LocalBroadcastManager's private receiver map by reflection to count registrations.
 */
package com.example.yidongfa;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Fragment;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.content.LocalBroadcastManager;
import android.view.View;

import com.example.yidongfa.application.AppApplication;
import com.example.yidongfa.fragment.OrderFragment;
import com.example.yidongfa.ui.NoticeActivity;
import com.example.yidongfa.ui.TabMainActivity;

import cn.jpush.android.api.JPushInterface;

import java.lang.reflect.Field;
import java.security.Permission;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

/** The ui package is instrumented so that its System.currentTimeMillis() follows Robolectric's clock. */
@Config(instrumentedPackages = "com.example.yidongfa.ui")
public class TabMainTest extends AppTest {
    /**
     * Parallel arrays indexed by tab: 0, 1 and 2.
     */
    static final int[] TABS = {R.id.rl_tab1, R.id.rl_tab2, R.id.rl_tab3}, LABELS = {R.id.tv_tab1, R.id.tv_tab2, R.id.tv_tab3};

    /** A view of the main tab bar (the orders tab reuses these ids inside fl_main). */
    private static View bar(TabMainActivity m, int id) {
        // Searching from ll_tab avoids matching the copies of these ids inside the orders
        // fragment.
        return m.findViewById(R.id.ll_tab).findViewById(id);
    }

    /** Checks that only the given tab is selected and its fragment alone shows; returns the tabs' fragments. */
    private static List<Fragment> shown(TabMainActivity m, int tab) {
        // Idling first lets pending fragment transactions and clicks finish before visibility is
        // read.
        shadowOf(Looper.getMainLooper()).idle();
        List<Fragment> fs = new ArrayList<>();
        for (Fragment f : m.getFragmentManager().getFragments())
            if (f.getId() == R.id.fl_main)
                fs.add(f);
        for (int i = 0; i < 3; i++) {
            assertEquals(i == tab, bar(m, LABELS[i]).isSelected());
            // fs is indexed by tab, which relies on fragments being listed in the order their tabs
            // were first opened; tabs never opened have no fragment to check.
            if (i < fs.size())
                assertEquals(i == tab, fs.get(i).isVisible());
        }
        return fs;
    }

    @Test
    public void eachTabIsCreatedOnceThenShownOrHidden() {
        TabMainActivity m = login(PHONE, PASSWORD);
        List<Fragment> first = shown(m, 0);
        // At login only the first tab's fragment exists.
        assertEquals(1, first.size());
        for (int t : new int[] {1, 2, 0, 1, 2, 0})
            bar(m, TABS[t]).performClick();
        List<Fragment> all = shown(m, 0);
        assertEquals(3, all.size());
        // The first tab still holds the same instance, so it was shown again rather than created
        // anew.
        assertSame(first.get(0), all.get(0));
        bar(m, TABS[2]).performClick();
        shown(m, 2);
    }

    @Test
    public void goToOrdersSelectsTheOrdersTabOnceAndResumeClearsTheBadge() {
        login(PHONE, PASSWORD);
        // The tab screen is paused so it sits in the background while the notice screen is used.
        ActivityController<TabMainActivity> c = Robolectric.buildActivity(TabMainActivity.class).setup().pause();
        Intent notice = new Intent(app(), NoticeActivity.class).putExtra("moveCustomer", "王女士");
        NoticeActivity n = Robolectric.buildActivity(NoticeActivity.class, notice).setup().get();
        // A delivered push with orderType 1 raises the badge count to 1.
        JPushInterface.deliver(app(), "{\"data\":{\"orderType\":1}}");
        waitFor(() -> AppApplication.getBadgeCount() == 1);
        n.findViewById(R.id.rl_to_order).performClick();
        assertTrue(n.isFinishing());
        // Resuming after the notice's jump selects the orders tab and resets the badge to 0.
        c.resume();
        shown(c.get(), 1);
        assertEquals(0, AppApplication.getBadgeCount());
        bar(c.get(), TABS[0]).performClick();
        // A later resume keeps the first tab, so the jump is applied only once.
        c.pause().resume();
        shown(c.get(), 0);
    }

    /** The receivers that the local broadcast manager holds. */
    private static int receivers() throws ReflectiveOperationException {
        Field f = LocalBroadcastManager.class.getDeclaredField("mReceivers");
        f.setAccessible(true);
        // The map size counts the receivers currently registered.
        return ((Map<?, ?>) f.get(LocalBroadcastManager.getInstance(app()))).size();
    }

    @Test
    public void aRecreatedScreenKeepsOneOfEachTabAndOneReceiverAndGetsThePickedAvatar() throws Exception {
        login(PHONE, PASSWORD);
        int before = receivers();
        ActivityController<TabMainActivity> c = Robolectric.buildActivity(TabMainActivity.class).setup();
        for (int t : new int[] {1, 2}) bar(c.get(), TABS[t]).performClick();
        c.recreate();   // as on rotation
        TabMainActivity m = c.get();
        // Only one receiver more than before recreation, so the old instance unregistered its own.
        assertEquals(before + 1, receivers());
        // The three tab fragments are restored, not duplicated.
        assertEquals(3, shown(m, 0).size());
        bar(m, TABS[1]).performClick();
        OrderFragment orders = (OrderFragment) shown(m, 1).get(1);
        // The orders tab restores its one child fragment rather than adding another.
        assertEquals(1, orders.getChildFragmentManager().getFragments().size());   // its real-time list, restored
        // Called directly to deliver a picker result to the recreated instance.
        m.onActivityResult(101, Activity.RESULT_OK, new Intent().putExtra("CAMEAR_PATH", PersonalTest.picture().getPath()));
        waitFor(() -> "头像上传成功".equals(ShadowToast.getTextOfLatestToast()));
    }

    @Test
    public void backOnceShowsTheHintTwiceWithin3sExits() {
        TabMainActivity m = login(PHONE, PASSWORD);
        SecurityManager old = System.getSecurityManager();
        System.setSecurityManager(new SecurityManager() {   // AppApplication.exit() ends in System.exit(0)
            // Every other permission is allowed, so only exit is intercepted and turned into an
            // exception.
            @Override public void checkPermission(Permission perm) { }
            @Override public void checkExit(int status) { throw new SecurityException("exit " + status); }
        });
        try {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));   // the clock starts near 0
            m.onBackPressed();
            assertEquals(m.getString(R.string.exit_hint), snackbar(m));
            // Exactly 3000 ms later the second press is too late and shows the hint again instead
            // of exiting.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(3000));
            m.onBackPressed();
            assertFalse(m.isFinishing());
            try {
                // An immediate third press falls inside the window and reaches exit.
                m.onBackPressed();
                fail("did not exit");
            } catch (SecurityException e) {
                assertEquals("exit 0", e.getMessage());
            }
            assertTrue(m.isFinishing());
        } finally {
            // Restored even on failure so later tests can use System.exit normally.
            System.setSecurityManager(old);
        }
    }
}

/*
 * Checks the online-time counter by advancing the main looper's clock a number of seconds at a
 * time. The counter lives in the "online" preferences and in AppApplication's hour, minute and
 * second. loginAndCount starts the online service by hand from the intent the main tabs queued,
 * and kept reads the stored day and count back as "day h:m:s". userInfo and days read the running
 * clock on the user screen and the list of uploaded days. The second test seeds the preferences
 * and reruns the application's onCreate to play a restart on the same day and on the next.
 */
package com.example.yidongfa;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;
import android.view.View;
import android.widget.ListAdapter;
import android.widget.ListView;

import com.example.yidongfa.application.AppApplication;
import com.example.yidongfa.service.OnLineService;
import com.example.yidongfa.ui.OnlineTimeActivity;
import com.example.yidongfa.ui.TabMainActivity;
import com.example.yidongfa.ui.UserInfoActivity;

import java.text.SimpleDateFormat;
import java.time.Duration;
import java.util.Calendar;
import java.util.Date;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

/** Online time: the counter and its day roll-over, the running clock, the uploaded days. */
public class OnlineTimeTest extends AppTest {
    private static final SimpleDateFormat DAY = new SimpleDateFormat("yyyy-MM-dd");
    /**
     * Formatted the same way as the stored "data" day, so it can be compared with it directly.
     */
    private static final String TODAY = DAY.format(new Date());

    /** Logs in and runs the online service that the main tabs start. */
    private static TabMainActivity loginAndCount() {
        TabMainActivity main = login(PHONE, PASSWORD);
        // Robolectric records started services rather than running them. The intent queued by the
        // main tabs is checked and then used to create the service and deliver one start command
        // (flags 0, start id 1).
        Intent service = shadowApp().getNextStartedService();
        assertEquals(OnLineService.class.getName(), service.getComponent().getClassName());
        Robolectric.buildService(OnLineService.class, service).create().startCommand(0, 1);
        return main;
    }

    private static void seconds(int n) {
        // Runs every task due within n seconds of simulated time, so a counter that ticks each
        // second advances n times.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(n));
    }

    private static SharedPreferences online() {
        return app().getSharedPreferences("online", Context.MODE_PRIVATE);
    }

    /** The count kept in the "online" preferences. */
    private static String kept() {
        SharedPreferences p = online();
        // The -1 defaults make an unset field visible in the result.
        return p.getString("data", "") + " " + p.getInt("hour", -1) + ":" + p.getInt("minute", -1) + ":" + p.getInt("second", -1);
    }

    /** The personal tab's user row opens the user screen. */
    private static UserInfoActivity userInfo(TabMainActivity main) {
        main.findViewById(R.id.rl_tab3).performClick();
        // Lets the tab switch finish before the user row inside it is tapped.
        shadowOf(Looper.getMainLooper()).idle();
        main.findViewById(R.id.ll_user_info).performClick();
        return next(main, UserInfoActivity.class);
    }

    /** The user screen's online row lists the uploaded days, "date time" per row. */
    private static String[] days(UserInfoActivity info) {
        info.findViewById(R.id.rl_online).performClick();
        ListView list = (ListView) next(info, OnlineTimeActivity.class).findViewById(R.id.lv_time);
        waitFor(() -> list.getAdapter() != null);
        ListAdapter adapter = list.getAdapter();
        String[] rows = new String[adapter.getCount()];
        for (int i = 0; i < rows.length; i++) {
            View row = adapter.getView(i, null, list);
            rows[i] = text(row, R.id.tv_date) + " " + text(row, R.id.tv_online_time);
        }
        return rows;
    }

    @Test
    public void theServiceCountsTheClockRunsAndUploadedDaysAreListed() {
        TabMainActivity main = loginAndCount();
        seconds(62);   // the first second only records the day
        // 62 ticks minus the first, which only stores the day, leave 61 s, which is 1 minute 1
        // second.
        assertEquals(TODAY + " 0:1:1", kept());
        UserInfoActivity info = userInfo(main);
        // The user screen shows minutes and hours as two digits.
        waitFor(() -> text(info, R.id.tv_online_minute).equals("01"));
        assertEquals("00", text(info, R.id.tv_online_hour));
        seconds(60);
        waitFor(() -> text(info, R.id.tv_online_minute).equals("02"));
        String[] days = days(info);
        // The two days come from the server, newest first, each as month/day followed by hours,
        // minutes and seconds.
        assertEquals(2, days.length);
        assertEquals("12月16日 8小时3分钟5秒", days[0]);
        assertEquals("12月15日 6小时12分钟40秒", days[1]);
    }

    @Test
    public void aRestartResumesTheDaysCountAndANewDayUploadsItThenCountsAgain() throws Exception {
        // Seeds a count of 1:59:59 for today before the application restarts.
        online().edit().putString("data", TODAY).putInt("hour", 1).putInt("minute", 59).putInt("second", 59).commit();
        ((AppApplication) app()).onCreate();   // the app starts again the same day
        TabMainActivity main = loginAndCount();
        seconds(1);
        // One more second carries 1:59:59 over to 2:0:0, stored without padding.
        assertEquals(TODAY + " 2:0:0", kept());

        // Dating the stored count yesterday makes the next tick treat the day as finished and try
        // to upload it.
        online().edit().putString("data", DAY.format(new Date(System.currentTimeMillis() - 86400000L))).commit();
        ((AppApplication) app()).onCreate();   // and on the next day
        networkDown();   // the first upload fails
        seconds(1);
        // The failed upload shows the network error toast; the next tick, with the network back,
        // tries again.
        waitFor(() -> app().getString(R.string.error_network).equals(ShadowToast.getTextOfLatestToast()));
        networkUp();
        seconds(1);
        waitFor(() -> online().getString("data", "").equals(TODAY));   // once uploaded
        // After the upload the hours and minutes start again from zero; only seconds ticked since
        // may remain.
        assertEquals(0, AppApplication.getHour() * 60 + AppApplication.getMinute());
        int second = AppApplication.getSecond();
        seconds(3);
        // Counting goes on after the upload: three seconds add exactly 3.
        assertEquals(second + 3, AppApplication.getSecond());
        Calendar c = Calendar.getInstance();
        String[] days = days(userInfo(main));
        assertEquals(3, days.length);
        // The newest row carries today's date, with month and day unpadded, and the 2:0:0 count
        // that was uploaded.
        assertEquals((c.get(Calendar.MONTH) + 1) + "月" + c.get(Calendar.DAY_OF_MONTH) + "日 2小时0分钟0秒", days[0]);
    }
}

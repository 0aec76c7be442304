/*
 * Holds process-wide state in static fields that onCreate sets up: a Volley request queue, the
 * login token, location, user and bail status read from SharedPreferences, an ACache, and UI
 * values such as the selected tab and badge count. It also counts online time for the current day.
 * Each addonLine call adds one second and saves the total to the "online" preferences. When the
 * date changes, it posts the previous day's total to the server before starting over. Activities
 * registered through addActivity are finished by exit, and a lifecycle callback drops them once
 * destroyed. The static methods rely on onCreate having run first.
 */
package com.example.yidongfa.application;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.util.Log;

import cn.jpush.android.api.JPushInterface;

import com.android.volley.RequestQueue;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.Volley;
import com.example.yidongfa.config.URLConfig;
import com.example.yidongfa.http.VolleyInterface;
import com.example.yidongfa.http.VolleyRequest;
import com.example.yidongfa.utils.ACache;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

public class AppApplication extends Application {

    /**
     * Activities for exit() to finish; only addActivity adds to it and only onActivityDestroyed
     * removes from it.
     */
    private static List<Activity> mList = new LinkedList<Activity>();
    private static Context instance;
    private static RequestQueue queues;

    private static SharedPreferences sp;
    private static SimpleDateFormat format;
    /**
     * Stays empty until setToken runs, so an upload before that sends an empty token.
     */
    private static String token = "";
    /**
     * The yyyy-MM-dd date that the stored counters belong to; empty when nothing has been saved
     * yet.
     */
    private static String startDate;
    private static int hour;
    private static int minute;
    private static int second;
    private static SharedPreferences.Editor editor;
    private static boolean suspend;
    private static int userState=1;
    private static int selectTab;

    private static ACache mCache;

    private static int badgeCount;

    private static double longitude;
    private static double  latitude;

    private static int bail_status=1;


    @Override
    public void onCreate() {
        super.onCreate();

        instance = this;
        queues = Volley.newRequestQueue(getApplicationContext());
        //时间相关
        format = new SimpleDateFormat("yyyy-MM-dd");
        //在线时间相关
        sp = getSharedPreferences("online", Context.MODE_PRIVATE);
        editor = sp.edit();
        // Restores the counters saved by saveOnline, so the day's total survives a restart.
        startDate = sp.getString("data", "");
        hour = sp.getInt("hour", 0);
        minute = sp.getInt("minute", 0);
        second = sp.getInt("second", 0);

        JPushInterface.setDebugMode(false);
        JPushInterface.init(this);


        // Defaults to 1 when no state was saved; setUserState later changes only this field, not
        // the stored preference.
        userState=getSharedPreferences("user",Context.MODE_PRIVATE).getInt("state", 1);

        mCache =ACache.get(this);
        bail_status=getSharedPreferences("bail_status",Context.MODE_PRIVATE).getInt("bail_status", 1);

        // An activity that has ended leaves the list that exit() goes through.
        registerActivityLifecycleCallbacks(new ActivityLifecycleCallbacks() {
            @Override
            public void onActivityDestroyed(Activity activity) {
                mList.remove(activity);
            }

            @Override
            public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
            }

            @Override
            public void onActivityStarted(Activity activity) {
            }

            @Override
            public void onActivityResumed(Activity activity) {
            }

            @Override
            public void onActivityPaused(Activity activity) {
            }

            @Override
            public void onActivityStopped(Activity activity) {
            }

            @Override
            public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
            }
        });
    }

    /**
     * 添加在线时长
     */
    public static void addonLine() {
        // Calls made while the day's upload is pending are dropped, so the counters stay as they
        // were sent.
        if (suspend) {
            return;
        }

        // Dates are compared as yyyy-MM-dd strings in the default time zone, so the day changes at
        // local midnight.
        final String currentDate = format.format(new Date());

        if (currentDate.equals(startDate)) {

            // Overflow carries upward: from 0:59:59 the next call takes second to 60, which resets
            // to 0, and minute to 60, which resets to 0, giving hour 1, i.e. 1:00:00; hours have
            // no upper limit.
            second++;

            if (second >= 60) {
                second = 0;
                minute++;
            }

            if (minute >= 60) {
                minute = 0;
                hour++;
            }
            // Every counted second is committed at once, so a killed process loses at most the
            // current call.
            saveOnline(currentDate);

        } else if ("".equals(startDate)) {
            //重客户端开始统计 新一天的在线时长
            sp.edit().putString("data", currentDate).commit();
            // With no saved date, this call only records today as the start and counts nothing.
            startDate = currentDate;

        } else {
            //重客户端开始统计 新一天的在线时长

            suspend = true;
            // The date has changed, so the previous day's total is sent with its start and end
            // dates, and counting stops until the upload succeeds; a failed one is tried again.
            Log.e("在线时间状态", "开始新一天上传服务器统计");
            Map<String, String> params = new HashMap<>();
            params.put("token", token);
            params.put("logintime", startDate);
            params.put("endtime", currentDate);
            params.put("hour", "" + hour);
            params.put("minute", "" + minute);
            params.put("seconds", "" + second);
            VolleyRequest.RequestPost(URLConfig.http + URLConfig.saveOnLineTime, "saveOnLineTime", params,
                    new VolleyInterface(instance, VolleyInterface.mListener, VolleyInterface.mErrorListener) {
                        @Override
                        public void onMySuccess(JSONObject result) {

                            // The new day starts at zero and is saved before counting resumes, so
                            // a restart does not send the old day again.
                            hour = 0;
                            minute = 0;
                            second = 0;
                            startDate = currentDate;
                            saveOnline(currentDate);
                            suspend = false;
                        }

                        @Override
                        public void onMyError(VolleyError error) {
                            // Counting stays paused only while the upload is under way: the next
                            // tick sends the previous day's total again.
                            suspend = false;
                        }
                    });
        }

    }

    /**
     * 保存在线时长
     */
    public static void saveOnline(String currentDate) {
        // Writes the date and the three counters through the shared editor, and commit finishes
        // synchronously, so the values are on disk when this returns.
        editor.putString("data", currentDate);
        editor.putInt("hour", hour);
        editor.putInt("minute", minute);
        editor.putInt("second", second);
        editor.commit();
    }

    public static int getHour() {
        return hour;
    }

    public static int getMinute() {
        return minute;
    }

    public static int getSecond() {
        return second;
    }


    public static String getToken() {
        return token;
    }

    public static void setToken(String token) {
        AppApplication.token = token;
    }


    public static void addActivity(Activity activity) {
        // Only activities registered here are closed by exit().
        mList.add(activity);
    }


    public static void exit() {
        // The finally block makes sure System.exit(0) ends the process even if finishing an
        // activity throws.
        try {
            for (Activity activity : mList) {
                if (activity != null) {
                    activity.finish();
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            System.exit(0);
        }
    }

    @Override
    public void onLowMemory() {
        super.onLowMemory();
        // System.gc only requests a collection; the runtime may ignore it.
        System.gc();
    }


    public static int getBail_status() {
        return bail_status;
    }

    public static void setBail_status(int bail_status) {
        AppApplication.bail_status = bail_status;
    }

    public static ACache getmCache() {
        return mCache;
    }

    public static void setmCache(ACache mCache) {
        AppApplication.mCache = mCache;
    }

    public static double getLongitude() {
        return longitude;
    }

    public static void setLongitude(double longitude) {
        AppApplication.longitude = longitude;
    }

    public static double getLatitude() {
        return latitude;
    }

    public static void setLatitude(double latitude) {
        AppApplication.latitude = latitude;
    }

    public static RequestQueue getHttpQueues() {
        return queues;
    }

    public static Context getInstance() {
        return instance;
    }

    public static int getUserState() {
        return userState;
    }

    public static void setUserState(int userState) {
        AppApplication.userState = userState;
    }


    public static int getSelectTab() {
        return selectTab;
    }

    public static void setSelectTab(int selectTab) {
        AppApplication.selectTab = selectTab;
    }

    public static int getBadgeCount() {
        return badgeCount;
    }

    public static void setBadgeCount(int badgeCount) {
        AppApplication.badgeCount = badgeCount;
    }
}

package com.example.yidongfa.utils;

import android.app.Activity;
import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Build;
import android.support.design.widget.Snackbar;
import android.support.v4.content.ContextCompat;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.example.yidongfa.R;
import com.example.yidongfa.application.AppApplication;

import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.List;

import cn.jpush.android.api.JPushInterface;

/**
 * Shared helpers: messages, keyboard, push alias, formats, distance, popups, status bar.
 */
public class Utils {

    /** Order and record times. */
    public static final SimpleDateFormat formatDate = new SimpleDateFormat("yyyy-MM-dd HH:mm");
    /** Distances and money: at most two decimals. */
    public static final DecimalFormat df = new DecimalFormat("0.##");

    private static final double EARTH_RADIUS = 6378137; // WGS84, metres

    public static void showSnackbarMSG(View view, int msg, int textColor, int backgroundColor) {
        showSnackbarMSG(view, view.getContext().getString(msg), textColor, backgroundColor);
    }

    /** A short snackbar under view with the given text and background colour resources. */
    public static void showSnackbarMSG(View view, String msg, int textColor, int backgroundColor) {
        Snackbar snackbar = Snackbar.make(view, msg, Snackbar.LENGTH_SHORT);
        View bar = snackbar.getView();
        Context ctx = view.getContext();
        bar.setBackgroundColor(ContextCompat.getColor(ctx, backgroundColor));
        TextView text = (TextView) bar.findViewById(android.support.design.R.id.snackbar_text);
        if (text != null) text.setTextColor(ContextCompat.getColor(ctx, textColor));
        snackbar.show();
    }

    public static void closeKeyboard(Activity activity) {
        View focus = activity.getCurrentFocus();
        if (focus == null) return;
        InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
        if (imm != null) imm.hideSoftInputFromWindow(focus.getWindowToken(), 0);
    }

    /** The result comes back to MyJpushMessageReceiver with this sequence. */
    public static void setJPushAlias(String alias, int sequence) {
        JPushInterface.setAlias(AppApplication.getInstance(), sequence, alias);
    }

    public static void deleteJPushAlias(int sequence) {
        JPushInterface.deleteAlias(AppApplication.getInstance(), sequence);
    }

    /** Distance in metres between two points, longitude first (haversine). */
    public static double GetDistance(double lng1, double lat1, double lng2, double lat2) {
        double radLat1 = Math.toRadians(lat1), radLat2 = Math.toRadians(lat2);
        double a = radLat1 - radLat2;
        double b = Math.toRadians(lng1) - Math.toRadians(lng2);
        double h = Math.pow(Math.sin(a / 2), 2) + Math.cos(radLat1) * Math.cos(radLat2) * Math.pow(Math.sin(b / 2), 2);
        return 2 * EARTH_RADIUS * Math.asin(Math.min(1, Math.sqrt(h)));
    }

    /**
     * Closes old if it shows, then shows contentView in a new centred popup over parent with the
     * screen dimmed; dismissing it (button, back or outside touch) restores the screen.
     */
    public static PopupWindow showDialog(PopupWindow old, View contentView, View parent, final Activity activity) {
        if (old != null && old.isShowing()) old.dismiss();
        PopupWindow popup = new PopupWindow(contentView, ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT, true);
        popup.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        popup.setOutsideTouchable(true);
        popup.setAnimationStyle(R.style.popwin_anim_style);
        popup.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                setBackgroundAlpha(1f, activity);
            }
        });
        setBackgroundAlpha(0.5f, activity);
        popup.showAtLocation(parent, Gravity.CENTER, 0, 0);
        return popup;
    }

    /** Dims (alpha < 1) or restores the activity's window. */
    public static void setBackgroundAlpha(float alpha, Activity activity) {
        if (activity == null) return;
        Window window = activity.getWindow();
        WindowManager.LayoutParams lp = window.getAttributes();
        lp.alpha = alpha;
        window.setAttributes(lp);
    }

    /** True when no process of this app runs in the foreground. */
    public static boolean isBackground(Context context) {
        ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        List<ActivityManager.RunningAppProcessInfo> processes = am == null ? null : am.getRunningAppProcesses();
        if (processes == null) return true;
        for (ActivityManager.RunningAppProcessInfo p : processes) {
            if (p.processName.equals(context.getPackageName())) {
                return p.importance != ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND;
            }
        }
        return true;
    }

    /** Opens url in the browser. */
    public static void openURL(String url, Context context) {
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
        if (!(context instanceof Activity)) intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }

    /** Colours the status bar with a colour resource (Android 5.0 and up). */
    public static void setStatusBarColor(Activity activity, int colorRes) {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) return;
        Window window = activity.getWindow();
        window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
        window.setStatusBarColor(ContextCompat.getColor(activity, colorRes));
    }
}

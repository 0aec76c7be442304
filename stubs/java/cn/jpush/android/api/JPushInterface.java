// Stand-in for JPush's Android client (cn.jpush.android.api.JPushInterface), which no registry serves.
// The push service itself is not rebuilt: this keeps the stopped state and the alias, answers alias
// calls with the SDK's result broadcast, and delivers pushed messages as the SDK's broadcast.
package cn.jpush.android.api;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.util.Log;

import cn.jpush.android.service.JPushMessageReceiver;

public class JPushInterface {
    public static final String ACTION_REGISTRATION_ID = "cn.jpush.android.intent.REGISTRATION";
    public static final String ACTION_MESSAGE_RECEIVED = "cn.jpush.android.intent.MESSAGE_RECEIVED";
    public static final String ACTION_NOTIFICATION_RECEIVED = "cn.jpush.android.intent.NOTIFICATION_RECEIVED";
    public static final String ACTION_NOTIFICATION_OPENED = "cn.jpush.android.intent.NOTIFICATION_OPENED";
    public static final String EXTRA_MESSAGE = "cn.jpush.android.MESSAGE";
    public static final String EXTRA_NOTIFICATION_TITLE = "cn.jpush.android.NOTIFICATION_CONTENT_TITLE";
    public static final String EXTRA_ALERT = "cn.jpush.android.ALERT";
    public static final String EXTRA_EXTRA = "cn.jpush.android.EXTRA";

    private static final String TAG = "JPushInterface";
    private static boolean debug;

    public static void setDebugMode(boolean enable) {
        debug = enable;
    }

    public static void init(Context context) {
        if (debug)
            Log.d(TAG, "init, push stopped: " + isPushStopped(context));
    }

    public static void stopPush(Context context) {
        prefs(context).edit().putBoolean("stopped", true).commit();
    }

    public static void resumePush(Context context) {
        prefs(context).edit().putBoolean("stopped", false).commit();
    }

    public static boolean isPushStopped(Context context) {
        return prefs(context).getBoolean("stopped", false);
    }

    /** Binds the alias to this device; the result reaches the app's JPushMessageReceiver. */
    public static void setAlias(Context context, int sequence, String alias) {
        prefs(context).edit().putString("alias", alias).commit();
        sendAliasResult(context, sequence, alias);
    }

    /** Drops the alias; the result (with the alias dropped) reaches the app's JPushMessageReceiver. */
    public static void deleteAlias(Context context, int sequence) {
        String alias = prefs(context).getString("alias", null);
        prefs(context).edit().remove("alias").commit();
        sendAliasResult(context, sequence, alias);
    }

    /**
     * What the push service does when a custom message arrives: the ACTION_MESSAGE_RECEIVED
     * broadcast with EXTRA_MESSAGE to this app. Nothing is delivered while push is stopped.
     */
    public static boolean deliver(Context context, String message) {
        if (isPushStopped(context))
            return false;
        Intent intent = new Intent(ACTION_MESSAGE_RECEIVED).setPackage(context.getPackageName());
        intent.putExtra(EXTRA_MESSAGE, message);
        context.sendBroadcast(intent);
        return true;
    }

    private static void sendAliasResult(Context context, int sequence, String alias) {
        Intent intent = new Intent(JPushMessageReceiver.ACTION_RECEIVE_MESSAGE).setPackage(context.getPackageName());
        intent.putExtra(JPushMessageReceiver.KEY_SEQUENCE, sequence);
        intent.putExtra(JPushMessageReceiver.KEY_ERROR_CODE, 0);
        intent.putExtra(JPushMessageReceiver.KEY_ALIAS, alias);
        if (debug)
            Log.d(TAG, "alias result " + sequence + " " + alias);
        context.sendBroadcast(intent);
    }

    private static SharedPreferences prefs(Context context) {
        return context.getApplicationContext().getSharedPreferences("cn.jpush.android.stub", Context.MODE_PRIVATE);
    }
}

/*
 * Routes JPush broadcasts by action. Only custom messages and notifications get further handling,
 * and notifications are only logged. A custom message is handled only while a user is stored in
 * the "login" preferences. Its text is parsed as JSON. When the "data" object has no "orderType",
 * a tappable notification is posted that opens TabMainActivity with the raw message. Every message
 * that parses then plays a sound, is rebroadcast locally to TabMainActivity's action, and adds one
 * to the launcher badge.
 */
package com.example.yidongfa.receiver;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.app.NotificationCompat;
import android.util.Log;

import cn.jpush.android.api.JPushInterface;

import com.example.yidongfa.R;
import com.example.yidongfa.application.AppApplication;
import com.example.yidongfa.ui.TabMainActivity;
import com.example.yidongfa.utils.SoundPlayUtils;

import me.leolin.shortcutbadger.ShortcutBadger;

import org.json.JSONObject;

public class PushReceiver extends BroadcastReceiver {
	/**
	 * Preferences and notification manager are fetched on the first broadcast this instance sees
	 * and reused afterwards.
	 */
	private SharedPreferences sp;
	private static final String TAG = "MyReceiver";
	private NotificationManager nm;

	@Override
	public void onReceive(Context context, Intent intent) {
		if (sp == null)
			sp = AppApplication.getInstance().getSharedPreferences("login", Context.MODE_PRIVATE);
		if (nm == null)
			nm = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
		Bundle bundle = intent.getExtras();
		Log.e(TAG, "onReceive - " + intent.getAction());
		if (JPushInterface.ACTION_REGISTRATION_ID.equals(intent.getAction())) {
			Log.e(TAG, "JPush用户注册成功");
		} else if (JPushInterface.ACTION_MESSAGE_RECEIVED.equals(intent.getAction())) {
			Log.e(TAG, "接受到推送下来的自定义消息");
			receivingMessage(context, bundle);
		} else if (JPushInterface.ACTION_NOTIFICATION_RECEIVED.equals(intent.getAction())) {
			Log.e(TAG, "接受到推送下来的通知");
			receivingNotification(context, bundle);
		} else if (JPushInterface.ACTION_NOTIFICATION_OPENED.equals(intent.getAction())) {
			Log.e(TAG, "用户点击打开了通知");
		} else {
			Log.e(TAG, "Unhandled intent - " + intent.getAction());
		}
	}

	/**
	 * 接收到自定义消息
	 *
	 * @param context
	 * @param bundle
	 */
	private void receivingMessage(Context context, Bundle bundle) {
		// With no stored user, nothing happens: no notification, no sound, no local broadcast and
		// no badge change.
		if ("".equals(sp.getString("user", "")))
			return;
		String message = bundle.getString(JPushInterface.EXTRA_MESSAGE);
		try {
			// If the message is not valid JSON, or "data" is missing or not an object, the
			// exception is caught at the end and the message is dropped silently.
			JSONObject json = new JSONObject(message);
			JSONObject data = json.getJSONObject("data");
			// 没有orderType字段时视为系统派单
			boolean isSysPush = !data.has("orderType");
			if (isSysPush) {
				// 系统派单 弹出通知
				NotificationManager manager = (NotificationManager) context
						.getSystemService(Context.NOTIFICATION_SERVICE);
				SoundPlayUtils.init(AppApplication.getInstance());
				NotificationCompat.Builder mbuilder = new NotificationCompat.Builder(context);
				mbuilder.setContentText("收到一条系统派单").setSmallIcon(R.mipmap.yidongfa_logo).setContentTitle("移动发搬家");
				mbuilder.setDefaults(Notification.DEFAULT_SOUND);
				mbuilder.setAutoCancel(true);
				Intent intent = new Intent(Intent.ACTION_MAIN);
				intent.addCategory(Intent.CATEGORY_LAUNCHER);
				ComponentName cn = new ComponentName(AppApplication.getInstance(), TabMainActivity.class);
				intent.setComponent(cn);
				intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);
				Bundle b = new Bundle();
				b.putString("message", message);
				intent.putExtras(b);
				// Request code 0 with FLAG_UPDATE_CURRENT reuses one PendingIntent, so a later
				// system dispatch replaces its extras and a tap opens the newest message.
				PendingIntent pi = PendingIntent.getActivity(AppApplication.getInstance(), 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);
				mbuilder.setAutoCancel(true);
				mbuilder.setContentIntent(pi);
				// The fixed id 1 makes each new system dispatch replace the previous notification
				// rather than stack beside it.
				manager.notify(1, mbuilder.build());
			}

			// This runs for both system and non-system messages, after the optional notification.
			SoundPlayUtils.play(3);
			Intent msgIntent = new Intent(TabMainActivity.MESSAGE_RECEIVED_ACTION);
			msgIntent.putExtra("message", message);
			LocalBroadcastManager.getInstance(context).sendBroadcast(msgIntent);

			// 设置桌面图标数字
			AppApplication.setBadgeCount(AppApplication.getBadgeCount() + 1);
			ShortcutBadger.applyCount(AppApplication.getInstance(), AppApplication.getBadgeCount());
		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	// 接收通知
	private void receivingNotification(Context context, Bundle bundle) {
		// The notification is only logged; the JPush SDK itself displays it.
		String title = bundle.getString(JPushInterface.EXTRA_NOTIFICATION_TITLE);
		Log.e(TAG, " title : " + title);
		String message = bundle.getString(JPushInterface.EXTRA_ALERT);
		Log.e(TAG, "message : " + message);
		String extras = bundle.getString(JPushInterface.EXTRA_EXTRA);
		Log.e(TAG, "extras : " + extras);
	}
}

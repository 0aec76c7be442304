package com.example.yidongfa.receiver;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import cn.jpush.android.api.JPushInterface;
import cn.jpush.android.api.JPushMessage;
import cn.jpush.android.service.JPushMessageReceiver;

import com.example.yidongfa.config.Constant;
import com.example.yidongfa.utils.Utils;

/**
 * Receives results of the JPush alias calls; the sequence number passed to the Utils call decides
 * which case below handles the result.
 */
public class MyJpushMessageReceiver extends JPushMessageReceiver {

	private final String TAG = "极光推送设置回调";
	private static final long RETRY_DELAY = 60 * 1000;
	private final Handler retry = new Handler(Looper.getMainLooper());
	private SharedPreferences pushSp;
	private SharedPreferences.Editor pushEdit;

	@Override
	public void onAliasOperatorResult(Context context, JPushMessage jPushMessage) {
		// 接受回调
		Log.e(TAG, "接收回调");
		pushSp = context.getSharedPreferences("push", Context.MODE_PRIVATE);
		pushEdit = pushSp.edit();
		int sequence = jPushMessage.getSequence();
		JPushInterface.init(context);
		switch (sequence) {
		// 删除用户标签回调
		case Constant.DEL_ALIAS_KEY:
			// 删除成功 修改本地sp数据
			if (jPushMessage.getErrorCode() == 0) {
				Log.e(TAG, "删除标签成功");
				// The "pushSetUser" flag in "push" prefs follows the last successful alias call:
				// false after a delete, true after a set.
				pushEdit.putBoolean("pushSetUser", false);
				pushEdit.commit();
			} else {
				// 删除标签失败 继续调用删除方法
				Log.e(TAG, "删除标签错误 错误码：" + jPushMessage.getErrorCode() + " 标签名：" + jPushMessage.getAlias());
				// Retries a minute later with the same sequence, so the next result comes back
				// into this case without a lasting failure looping at once.
				retry.postDelayed(new Runnable() {
					@Override
					public void run() {
						Utils.deleteJPushAlias(Constant.DEL_ALIAS_KEY);
					}
				}, RETRY_DELAY);
			}
			break;
		// 设置用户标签回调
		case Constant.LOGIN_SET_ALIAS_KEY:
			// 设置成功 修改本地sp数据
			if (jPushMessage.getErrorCode() == 0) {
				Log.e(TAG, "设置标签成功 标签名：" + jPushMessage.getAlias());
				pushEdit.putBoolean("pushSetUser", true);
				pushEdit.commit();
			} else {
				// 设置标签失败 继续调用方法 设置名字为接收到的别名
				Log.e(TAG, "设置标签错误 错误码：" + jPushMessage.getErrorCode() + " 标签名：" + jPushMessage.getAlias());
				// Retries a minute later with the alias reported in the result and the same sequence.
				final String alias = jPushMessage.getAlias();
				retry.postDelayed(new Runnable() {
					@Override
					public void run() {
						Utils.setJPushAlias(alias, Constant.LOGIN_SET_ALIAS_KEY);
					}
				}, RETRY_DELAY);
			}
			break;
		default:
			break;
		}
	}
}

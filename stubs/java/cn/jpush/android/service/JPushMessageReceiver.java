// Stand-in for JPush's Android client (cn.jpush.android.service.JPushMessageReceiver): turns the
// service's result broadcast (action RECEIVE_MESSAGE) into a JPushMessage for onAliasOperatorResult.
package cn.jpush.android.service;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import cn.jpush.android.api.JPushMessage;

public abstract class JPushMessageReceiver extends BroadcastReceiver {
    public static final String ACTION_RECEIVE_MESSAGE = "cn.jpush.android.intent.RECEIVE_MESSAGE";
    public static final String KEY_SEQUENCE = "sequence";
    public static final String KEY_ERROR_CODE = "code";
    public static final String KEY_ALIAS = "alias";

    @Override
    public void onReceive(Context context, Intent intent) {
        if (!ACTION_RECEIVE_MESSAGE.equals(intent.getAction()))
            return;
        onAliasOperatorResult(context, new JPushMessage(intent.getIntExtra(KEY_SEQUENCE, 0),
                intent.getIntExtra(KEY_ERROR_CODE, 0), intent.getStringExtra(KEY_ALIAS)));
    }

    /** Result of setAlias/deleteAlias, carrying the sequence passed to the call. */
    public abstract void onAliasOperatorResult(Context context, JPushMessage jPushMessage);
}

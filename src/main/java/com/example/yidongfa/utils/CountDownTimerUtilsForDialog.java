package com.example.yidongfa.utils;

import android.os.CountDownTimer;
import android.widget.PopupWindow;
import android.widget.TextView;

/**
 * Shows the seconds left ("N秒") in a TextView of a popup and dismisses the popup at the end.
 */
public class CountDownTimerUtilsForDialog extends CountDownTimer {

    private final TextView textView;
    private final PopupWindow popup;

    public CountDownTimerUtilsForDialog(TextView textView, PopupWindow popup, long millisInFuture, long countDownInterval) {
        super(millisInFuture, countDownInterval);
        this.textView = textView;
        this.popup = popup;
    }

    @Override
    public void onTick(long millisUntilFinished) {
        textView.setText(millisUntilFinished / 1000 + "秒");
    }

    @Override
    public void onFinish() {
        textView.setText("0秒");
        if (popup != null && popup.isShowing()) popup.dismiss();
    }
}

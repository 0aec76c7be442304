package com.example.yidongfa.utils;

import android.content.Context;
import android.content.res.ColorStateList;
import android.os.CountDownTimer;
import android.support.v4.content.ContextCompat;
import android.widget.TextView;

/**
 * Locks a button (a TextView or Button) for the countdown, showing "N秒后重新获取" in grey,
 * then restores its text and colour and enables it again.
 */
public class CountDownTimerUtils extends CountDownTimer {

    private final TextView button;
    private final CharSequence text;
    private final ColorStateList textColors;
    private final int grey;

    public CountDownTimerUtils(Context context, TextView button, long millisInFuture, long countDownInterval) {
        super(millisInFuture, countDownInterval);
        this.button = button;
        this.text = button.getText();
        this.textColors = button.getTextColors();
        this.grey = ContextCompat.getColor(context, android.R.color.darker_gray);
    }

    @Override
    public void onTick(long millisUntilFinished) {
        button.setEnabled(false);
        button.setTextColor(grey);
        button.setText(millisUntilFinished / 1000 + "秒后重新获取");
    }

    @Override
    public void onFinish() {
        button.setText(text);
        button.setTextColor(textColors);
        button.setEnabled(true);
    }
}

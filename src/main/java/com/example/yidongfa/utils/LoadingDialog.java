package com.example.yidongfa.utils;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;

/**
 * The one "loading" dialog shown while a request runs; hide() is safe when none shows.
 */
public class LoadingDialog {

    private static ProgressDialog dialog;

    public static void show(Context context) {
        hide();
        if (context == null || (context instanceof Activity && ((Activity) context).isFinishing())) return;
        dialog = new ProgressDialog(context);
        dialog.setMessage("加载中...");
        dialog.setCanceledOnTouchOutside(false);
        dialog.show();
    }

    public static void hide() {
        if (dialog == null) return;
        try {
            if (dialog.isShowing()) dialog.dismiss();
        } catch (Exception e) {
            // its window is already gone
        }
        dialog = null;
    }
}

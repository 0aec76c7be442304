/*
 * Counts online time by posting a Runnable on the main looper that calls
 * AppApplication.addonLine() and reschedules itself one second later. The running flag keeps
 * repeated starts from stacking loops, and onDestroy removes the pending tick.
 */
package com.example.yidongfa.service;

import android.app.Service;
import android.content.Intent;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;

import com.example.yidongfa.application.AppApplication;

/**
 * 在线计时服务：运行期间每秒在主线程调用一次 AppApplication.addonLine()
 */
public class OnLineService extends Service {

    private final Handler handler = new Handler(Looper.getMainLooper());
    private boolean running = false;

    private final Runnable tick = new Runnable() {
        @Override
        public void run() {
            AppApplication.addonLine();
            // Reposting from inside run keeps a single pending tick. Each delay starts after
            // addonLine returns.
            handler.postDelayed(this, 1000);
        }
    };

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // 重复 startService 只会走到这里，计时循环只开一次
        if (!running) {
            running = true;
            handler.postDelayed(tick, 1000);
        }
        // START_STICKY lets the system recreate a killed service. The new instance starts with
        // running false, so the loop starts again.
        return START_STICKY;
    }

    @Override
    public void onDestroy() {
        handler.removeCallbacks(tick);
        running = false;
        super.onDestroy();
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}

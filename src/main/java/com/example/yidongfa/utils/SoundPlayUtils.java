/*
 * Plays short prompt sounds through one shared SoundPool. init loads the five raw resources once
 * and stores their pool ids by index, and play maps prompt number n to index n-1. SoundPool loads
 * asynchronously, so a sound played right after init may not be ready yet.
 */
package com.example.yidongfa.utils;

import android.content.Context;
import android.media.AudioAttributes;
import android.media.AudioManager;
import android.media.SoundPool;
import android.os.Build;

import com.example.yidongfa.R;

/**
 * Short spoken prompts: 1 start work, 2 rest, 3 new push, 4 order grabbed, 5 dispatched order.
 */
public class SoundPlayUtils {

    private static final int[] RAW = {R.raw.sound_work, R.raw.sound_rest, R.raw.sound_push,
            R.raw.sound_grab, R.raw.sound_dispatch};
    private static SoundPool soundPool;
    private static final int[] soundIds = new int[RAW.length];

    /** Loads the sounds once; later calls do nothing. */
    public static synchronized void init(Context context) {
        if (soundPool != null) return;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            // One stream per sound lets all five overlap. The attributes mark them as notification
            // speech.
            soundPool = new SoundPool.Builder().setMaxStreams(RAW.length)
                    .setAudioAttributes(new AudioAttributes.Builder()
                            .setUsage(AudioAttributes.USAGE_NOTIFICATION)
                            .setContentType(AudioAttributes.CONTENT_TYPE_SPEECH).build())
                    .build();
        } else {
            soundPool = new SoundPool(RAW.length, AudioManager.STREAM_NOTIFICATION, 0);
        }
        for (int i = 0; i < RAW.length; i++) {
            // load returns a pool sound id at once. play needs that id, not the resource id, so
            // ids are kept in the same order as RAW.
            soundIds[i] = soundPool.load(context.getApplicationContext(), RAW[i], 1);
        }
    }

    /** Plays sound n (1..5); nothing before init. */
    public static void play(int n) {
        // Numbers outside 1 to 5, such as 0 or 6, are ignored, as is any call made before init.
        if (soundPool == null || n < 1 || n > RAW.length) return;
        soundPool.play(soundIds[n - 1], 1, 1, 0, 0, 1);
    }
}

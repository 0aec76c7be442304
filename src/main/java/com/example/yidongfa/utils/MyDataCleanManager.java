/*
 * Computes and clears the app's cache: the internal cacheDir always, and the external cache dir
 * only when external storage is mounted. The size is found by walking folders recursively and
 * summing file lengths, then formatted with one decimal in KB, MB or GB.
 */
package com.example.yidongfa.utils;

import android.content.Context;
import android.os.Environment;

import java.io.File;
import java.util.Locale;

/**
 * Size and clearing of the app's cache folders (internal, and external when mounted).
 */
public class MyDataCleanManager {

    /** Total cache size as text, e.g. "0.0KB", "1.2MB". */
    public static String getTotalCacheSize(Context context) {
        long size = sizeOf(context.getCacheDir());
        if (externalMounted()) size += sizeOf(context.getExternalCacheDir());
        return formatSize(size);
    }

    public static void clearAllCache(Context context) {
        clear(context.getCacheDir());
        if (externalMounted()) clear(context.getExternalCacheDir());
    }

    private static boolean externalMounted() {
        return Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState());
    }

    private static long sizeOf(File f) {
        // getExternalCacheDir can return null, so null and missing paths both count as zero bytes.
        if (f == null || !f.exists()) return 0;
        if (!f.isDirectory()) return f.length();
        long size = 0;
        File[] files = f.listFiles();
        // listFiles returns null when the folder cannot be read, and such a folder adds nothing.
        if (files != null) for (File c : files) size += sizeOf(c);
        return size;
    }

    /** Deletes what is in dir, keeping dir itself. */
    private static void clear(File dir) {
        if (dir == null) return;
        File[] files = dir.listFiles();
        if (files == null) return;
        for (File c : files) {
            // Children are emptied first because File.delete does not remove a non-empty
            // directory.
            if (c.isDirectory()) clear(c);
            c.delete();
        }
    }

    private static String formatSize(long bytes) {
        double kb = bytes / 1024.0;
        // For example, 1536 bytes gives 1.5 and "1.5KB", and 0 bytes gives "0.0KB". Locale.US
        // keeps a dot as the decimal separator on every device.
        if (kb < 1024) return String.format(Locale.US, "%.1fKB", kb);
        double mb = kb / 1024;
        if (mb < 1024) return String.format(Locale.US, "%.1fMB", mb);
        return String.format(Locale.US, "%.1fGB", mb / 1024);
    }
}

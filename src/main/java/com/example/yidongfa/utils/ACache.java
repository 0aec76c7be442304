/*
 * Key-value file cache under cacheDir/ACache. get returns one shared instance per directory path,
 * and each key maps to a file named by the key's hashCode. A put writes a .tmp file first and then
 * renames it over the old file, so a half-written file never appears under the final name. JSON is
 * stored as UTF-8 text and bitmaps as PNG.
 */
package com.example.yidongfa.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import org.json.JSONObject;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.HashMap;
import java.util.Map;

/**
 * A small file cache in the app's cache folder (cacheDir/ACache): one file per key.
 * Clearing the cache folder empties it; the folder is made again on the next put.
 */
public class ACache {

    private static final Map<String, ACache> instances = new HashMap<>();
    private final File dir;

    private ACache(File dir) {
        this.dir = dir;
    }

    public static synchronized ACache get(Context ctx) {
        File dir = new File(ctx.getCacheDir(), "ACache");
        // Keyed by absolute path, so every caller with the same app context shares one instance
        // and its write lock.
        ACache cache = instances.get(dir.getAbsolutePath());
        if (cache == null) {
            cache = new ACache(dir);
            instances.put(dir.getAbsolutePath(), cache);
        }
        return cache;
    }

    private File file(String key) {
        // The file name is the key's hashCode in decimal, so it can start with a minus sign; the
        // key text itself is never stored.
        return new File(dir, String.valueOf(key.hashCode()));
    }

    public void put(String key, JSONObject value) {
        write(key, value.toString().getBytes(java.nio.charset.StandardCharsets.UTF_8), null);
    }

    public void put(String key, Bitmap value) {
        if (value != null) write(key, null, value);
    }

    /** The JSON stored under key, or null when there is none or it does not parse. */
    public JSONObject getAsJSONObject(String key) {
        File f = file(key);
        if (!f.exists()) return null;
        try (InputStream in = new FileInputStream(f)) {
            // The length is read once. The loop keeps going because read may return fewer bytes
            // than asked. It stops early at end of stream, and only the n bytes actually read are
            // decoded.
            byte[] buf = new byte[(int) f.length()];
            int n = 0;
            while (n < buf.length) {
                int r = in.read(buf, n, buf.length - n);
                if (r < 0) break;
                n += r;
            }
            return new JSONObject(new String(buf, 0, n, java.nio.charset.StandardCharsets.UTF_8));
        } catch (Exception e) {
            return null;
        }
    }

    /** The picture stored under key, or null. */
    public Bitmap getAsBitmap(String key) {
        File f = file(key);
        return f.exists() ? BitmapFactory.decodeFile(f.getAbsolutePath()) : null;
    }

    public boolean remove(String key) {
        return file(key).delete();
    }

    private synchronized void write(String key, byte[] bytes, Bitmap bitmap) {
        // Recreates the folder after a cache clear. MyDataCleanManager.clearAllCache deletes this
        // folder along with its files.
        dir.mkdirs();
        File tmp = new File(dir, key.hashCode() + ".tmp");
        try (OutputStream out = new FileOutputStream(tmp)) {
            if (bitmap != null) bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
            else out.write(bytes);
        } catch (Exception e) {
            e.printStackTrace();
            // On failure the partial temp file is removed, and the previous value under this key
            // stays in place.
            tmp.delete();
            return;
        }
        File f = file(key);
        f.delete();
        tmp.renameTo(f);
    }
}

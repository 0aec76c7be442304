// Stand-in for PhotoPicker's picking screen (me.iwf.photopicker.PhotoPickerActivity): asks the system's
// image picker for one image, copies it to a file of the app's cache and answers with that file's path
// in PhotoPicker.KEY_CAMEAR_PATH (a file: Uri's own path is passed as it is). Declared in the manifest.
package me.iwf.photopicker;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.webkit.MimeTypeMap;
import android.widget.Toast;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class PhotoPickerActivity extends Activity {
    private static final int PICK = 1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (savedInstanceState != null)
            return;
        Intent pick = new Intent(Intent.ACTION_GET_CONTENT).setType("image/*").addCategory(Intent.CATEGORY_OPENABLE);
        try {
            startActivityForResult(pick, PICK);
        } catch (ActivityNotFoundException e) {
            Toast.makeText(this, "没有可用的相册", Toast.LENGTH_SHORT).show();
            setResult(RESULT_CANCELED);
            finish();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode != PICK)
            return;
        String path = resultCode == RESULT_OK && data != null && data.getData() != null ? toFile(data.getData()) : null;
        if (path != null)
            setResult(RESULT_OK, new Intent().putExtra(PhotoPicker.KEY_CAMEAR_PATH, path));
        else
            setResult(RESULT_CANCELED);
        finish();
    }

    private String toFile(Uri uri) {
        if ("file".equals(uri.getScheme()))
            return uri.getPath();
        String ext = MimeTypeMap.getSingleton().getExtensionFromMimeType(getContentResolver().getType(uri));
        File dir = new File(getCacheDir(), "photopicker");
        dir.mkdirs();
        // The returned path points at a copy in the app's cache, not at the picked image's own
        // file as the library's gallery gives. Nothing here deletes the copy.
        File file = new File(dir, "IMG_" + System.currentTimeMillis() + "." + (ext != null ? ext : "jpg"));
        try (InputStream in = getContentResolver().openInputStream(uri);
             OutputStream out = new FileOutputStream(file)) {
            if (in == null)
                return null;
            byte[] buf = new byte[8192];
            for (int n; (n = in.read(buf)) > 0; )
                out.write(buf, 0, n);
            return file.getPath();
        } catch (IOException | SecurityException e) {
            Log.w("PhotoPicker", "copy " + uri + ": " + e);
            return null;
        }
    }
}

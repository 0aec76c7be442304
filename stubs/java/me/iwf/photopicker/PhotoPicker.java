// Stand-in for PhotoPicker (me.iwf.photopicker.PhotoPicker, the cropping fork), which no registry
// serves. The builder starts PhotoPickerActivity, which asks the system's image picker for one image
// and answers request REQUEST_CODE with the picked file's path in the extra KEY_CAMEAR_PATH.
// Preview and cropping are not rebuilt: their options travel with the request, the image comes back whole.
package me.iwf.photopicker;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

public class PhotoPicker {
    public static final int REQUEST_CODE = 101;
    public static final String KEY_CAMEAR_PATH = "CAMEAR_PATH";
    private static final String EXTRA_MAX_COUNT = "MAX_COUNT";
    private static final String EXTRA_PREVIEW_ENABLED = "PREVIEW_ENABLED";
    private static final String EXTRA_CROP = "CROP";
    private static final String EXTRA_CROP_X = "CROP_X";
    private static final String EXTRA_CROP_Y = "CROP_Y";
    private static final String EXTRA_CROP_COLORS = "CROP_COLORS";

    public static PhotoPickerBuilder builder() {
        return new PhotoPickerBuilder();
    }

    public static class PhotoPickerBuilder {
        private final Bundle options = new Bundle();

        public PhotoPickerBuilder setPhotoCount(int count) {
            options.putInt(EXTRA_MAX_COUNT, count);
            return this;
        }

        public PhotoPickerBuilder setPreviewEnabled(boolean enabled) {
            options.putBoolean(EXTRA_PREVIEW_ENABLED, enabled);
            return this;
        }

        public PhotoPickerBuilder setCrop(boolean crop) {
            options.putBoolean(EXTRA_CROP, crop);
            return this;
        }

        public PhotoPickerBuilder setCropXY(int x, int y) {
            options.putInt(EXTRA_CROP_X, x);
            options.putInt(EXTRA_CROP_Y, y);
            return this;
        }

        /** Toolbar and status bar colour resources of the cropping screen. */
        public PhotoPickerBuilder setCropColors(int toolbarColor, int statusBarColor) {
            options.putIntArray(EXTRA_CROP_COLORS, new int[]{toolbarColor, statusBarColor});
            return this;
        }

        /** The answer comes to activity.onActivityResult with REQUEST_CODE. */
        public void start(Activity activity) {
            Intent intent = new Intent(activity, PhotoPickerActivity.class).putExtras(options);
            activity.startActivityForResult(intent, REQUEST_CODE);
        }
    }
}

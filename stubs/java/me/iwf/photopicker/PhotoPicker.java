// Stand-in for PhotoPicker (me.iwf.photopicker.PhotoPicker, the cropping fork), which no registry
// serves. The builder starts PhotoPickerActivity, which asks the system's image picker for one image
// and answers request REQUEST_CODE with the picked file's path in the extra KEY_CAMEAR_PATH.
// Preview and cropping are not rebuilt: their options are taken and the image comes back whole.
package me.iwf.photopicker;

import android.app.Activity;
import android.content.Intent;

public class PhotoPicker {
    public static final int REQUEST_CODE = 101;
    public static final String KEY_CAMEAR_PATH = "CAMEAR_PATH";

    public static PhotoPickerBuilder builder() {
        return new PhotoPickerBuilder();
    }

    public static class PhotoPickerBuilder {

        public PhotoPickerBuilder setPhotoCount(int count) {
            return this;
        }

        public PhotoPickerBuilder setPreviewEnabled(boolean enabled) {
            return this;
        }

        public PhotoPickerBuilder setCrop(boolean crop) {
            return this;
        }

        public PhotoPickerBuilder setCropXY(int x, int y) {
            return this;
        }

        public PhotoPickerBuilder setCropColors(int toolbarColor, int statusBarColor) {
            return this;
        }

        /** The answer comes to activity.onActivityResult with REQUEST_CODE. */
        public void start(Activity activity) {
            activity.startActivityForResult(new Intent(activity, PhotoPickerActivity.class), REQUEST_CODE);
        }
    }
}

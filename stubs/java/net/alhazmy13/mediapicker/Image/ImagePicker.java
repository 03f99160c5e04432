// Replacement for MediaPicker (net.alhazmy13.mediapicker), which no registry serves:
// build() starts ImageActivity for result (request code 42141), which lets the user pick from the
// gallery and returns the saved image files' paths as a string list in EXTRA_IMAGE_PATH.
package net.alhazmy13.mediapicker.Image;

import android.app.Activity;
import android.content.Intent;

public class ImagePicker {

    public static final int IMAGE_PICKER_REQUEST_CODE = 42141;
    public static final String EXTRA_IMAGE_PATH = "EXTRA_IMAGE_PATH";

    static final String EXTRA_QUALITY = "EXTRA_QUALITY";
    static final String EXTRA_EXTENSION = "EXTRA_EXTENSION";
    static final String EXTRA_ALLOW_MULTIPLE = "EXTRA_ALLOW_MULTIPLE";
    static final String EXTRA_WIDTH = "EXTRA_WIDTH";
    static final String EXTRA_HEIGHT = "EXTRA_HEIGHT";
    static final String EXTRA_DEBUG = "EXTRA_DEBUG";

    public enum Mode {
        GALLERY
    }

    public enum ComperesLevel {
        MEDIUM(50);

        final int quality;

        ComperesLevel(int quality) {
            this.quality = quality;
        }
    }

    /** DEFAULT: the app's external Pictures dir. */
    public enum Directory {
        DEFAULT
    }

    public enum Extension {
        JPG(".jpg");

        final String suffix;

        Extension(String suffix) {
            this.suffix = suffix;
        }
    }

    public static class Builder {

        private final Activity activity;
        private ComperesLevel compressLevel = ComperesLevel.MEDIUM;
        private Extension extension = Extension.JPG;
        private boolean allowMultiple;
        private int width;
        private int height;
        private boolean debug;

        public Builder(Activity activity) {
            this.activity = activity;
        }

        /**
         * The mode is ignored in this stub, which only has GALLERY and always picks from the
         * gallery; MediaPicker also offers CAMERA and CAMERA_AND_GALLERY, which take the image
         * with the camera.
         */
        public Builder mode(Mode mode) {
            return this;
        }

        public Builder compressLevel(ComperesLevel compressLevel) {
            this.compressLevel = compressLevel;
            return this;
        }

        public Builder directory(Directory directory) {
            return this;
        }

        public Builder extension(Extension extension) {
            this.extension = extension;
            return this;
        }

        public Builder allowMultipleImages(boolean allowMultiple) {
            this.allowMultiple = allowMultiple;
            return this;
        }

        public Builder scale(int width, int height) {
            this.width = width;
            this.height = height;
            return this;
        }

        public Builder enableDebuggingMode(boolean debug) {
            this.debug = debug;
            return this;
        }

        public void build() {
            Intent intent = new Intent(activity, ImageActivity.class);
            intent.putExtra(EXTRA_QUALITY, compressLevel.quality);
            intent.putExtra(EXTRA_EXTENSION, extension.suffix);
            intent.putExtra(EXTRA_ALLOW_MULTIPLE, allowMultiple);
            intent.putExtra(EXTRA_WIDTH, width);
            intent.putExtra(EXTRA_HEIGHT, height);
            intent.putExtra(EXTRA_DEBUG, debug);
            activity.startActivityForResult(intent, IMAGE_PICKER_REQUEST_CODE);
        }
    }
}

// Replacement for Android Image Cropper (com.theartofdev.edmodo.cropper), which no registry
// serves: starts CropImageActivity for result (request code 203) and reads its result.
package com.theartofdev.edmodo.cropper;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;

public final class CropImage {

    public static final int CROP_IMAGE_ACTIVITY_REQUEST_CODE = 203;

    static final String EXTRA_SOURCE_URI = "CROP_IMAGE_EXTRA_SOURCE";
    static final String EXTRA_ASPECT_RATIO_X = "CROP_IMAGE_EXTRA_ASPECT_RATIO_X";
    static final String EXTRA_ASPECT_RATIO_Y = "CROP_IMAGE_EXTRA_ASPECT_RATIO_Y";
    static final String EXTRA_REQUESTED_WIDTH = "CROP_IMAGE_EXTRA_REQUESTED_WIDTH";
    static final String EXTRA_REQUESTED_HEIGHT = "CROP_IMAGE_EXTRA_REQUESTED_HEIGHT";
    static final String EXTRA_RESULT_URI = "CROP_IMAGE_EXTRA_RESULT";

    private CropImage() {
    }

    public static ActivityBuilder activity(Uri uri) {
        return new ActivityBuilder(uri);
    }

    /** The result of CropImageActivity, or null when data is null (e.g. cancelled). */
    public static CropImageView.CropResult getActivityResult(Intent data) {
        // A failed crop here gives RESULT_CANCELED without data, so null, unlike the library,
        // which returns a result holding the error.
        return data == null ? null : new CropImageView.CropResult((Uri) data.getParcelableExtra(EXTRA_RESULT_URI));
    }

    public static final class ActivityBuilder {

        private final Uri source;
        private int aspectRatioX = 0;
        private int aspectRatioY = 0;
        private int requestedWidth = 0;
        private int requestedHeight = 0;

        private ActivityBuilder(Uri source) {
            this.source = source;
        }

        public ActivityBuilder setGuidelines(CropImageView.Guidelines guidelines) {
            // No crop view, so no guidelines to draw.
            return this;
        }

        public ActivityBuilder setAspectRatio(int aspectRatioX, int aspectRatioY) {
            this.aspectRatioX = aspectRatioX;
            this.aspectRatioY = aspectRatioY;
            return this;
        }

        /**
         * The activity here stretches the crop to exactly this size, unlike the library, which by
         * default fits it inside, keeping its ratio.
         */
        public ActivityBuilder setRequestedSize(int reqWidth, int reqHeight) {
            this.requestedWidth = reqWidth;
            this.requestedHeight = reqHeight;
            return this;
        }

        public void start(Activity activity) {
            Intent intent = new Intent(activity, CropImageActivity.class);
            intent.putExtra(EXTRA_SOURCE_URI, source);
            intent.putExtra(EXTRA_ASPECT_RATIO_X, aspectRatioX);
            intent.putExtra(EXTRA_ASPECT_RATIO_Y, aspectRatioY);
            intent.putExtra(EXTRA_REQUESTED_WIDTH, requestedWidth);
            intent.putExtra(EXTRA_REQUESTED_HEIGHT, requestedHeight);
            activity.startActivityForResult(intent, CROP_IMAGE_ACTIVITY_REQUEST_CODE);
        }
    }
}

// Replacement for Android Image Cropper (com.theartofdev.edmodo.cropper), which no registry
// serves: only the types the app names. There is no crop view here: CropImageActivity crops
// without asking the user.
package com.theartofdev.edmodo.cropper;

import android.net.Uri;

public final class CropImageView {

    private CropImageView() {
    }

    public enum Guidelines {
        OFF, ON_TOUCH, ON
    }

    public static class CropResult {

        private final Uri uri;

        CropResult(Uri uri) {
            this.uri = uri;
        }

        public Uri getUri() {
            return uri;
        }
    }
}

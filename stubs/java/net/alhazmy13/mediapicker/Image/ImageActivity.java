// Replacement for MediaPicker (net.alhazmy13.mediapicker), which no registry serves:
// opens the system picker for image/*, decodes each picked image, scales it down to fit the size
// asked with ImagePicker.Builder.scale, writes it as a JPEG at the asked quality into the app's
// external Pictures dir, and finishes with RESULT_OK and the files' paths in
// ImagePicker.EXTRA_IMAGE_PATH (a string list). A cancelled pick, or an image that cannot be read
// or written, finishes with RESULT_CANCELED.
package net.alhazmy13.mediapicker.Image;

import android.app.Activity;
import android.content.ClipData;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.util.Log;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;

/**
 * Opens only the system gallery picker, whatever mode the builder was given, unlike MediaPicker,
 * whose ImageActivity can also take a photo with the camera in CAMERA or CAMERA_AND_GALLERY mode.
 */
public class ImageActivity extends Activity {

    private static final int PICK_REQUEST_CODE = 1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (savedInstanceState == null) {
            Intent pick = new Intent(Intent.ACTION_GET_CONTENT);
            pick.setType("image/*");
            pick.putExtra(Intent.EXTRA_ALLOW_MULTIPLE, getIntent().getBooleanExtra(ImagePicker.EXTRA_ALLOW_MULTIPLE, false));
            startActivityForResult(pick, PICK_REQUEST_CODE);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode != RESULT_OK || data == null) {
            setResult(RESULT_CANCELED);
            finish();
            return;
        }
        ArrayList<Uri> uris = new ArrayList<>();
        ClipData clipData = data.getClipData();
        if (clipData != null) {
            for (int i = 0; i < clipData.getItemCount(); i++) {
                uris.add(clipData.getItemAt(i).getUri());
            }
        } else {
            uris.add(data.getData());
        }
        try {
            ArrayList<String> paths = new ArrayList<>();
            for (int i = 0; i < uris.size(); i++) {
                paths.add(save(uris.get(i), i));
            }
            if (getIntent().getBooleanExtra(ImagePicker.EXTRA_DEBUG, false)) {
                Log.d("ImagePicker", "Picked images: " + paths);
            }
            setResult(RESULT_OK, new Intent().putStringArrayListExtra(ImagePicker.EXTRA_IMAGE_PATH, paths));
        } catch (IOException e) {
            e.printStackTrace();
            setResult(RESULT_CANCELED);
        }
        finish();
    }

    private String save(Uri uri, int index) throws IOException {
        int width = getIntent().getIntExtra(ImagePicker.EXTRA_WIDTH, 0);
        int height = getIntent().getIntExtra(ImagePicker.EXTRA_HEIGHT, 0);

        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        decode(uri, options);
        options.inJustDecodeBounds = false;
        options.inSampleSize = 1;
        while (width > 0 && height > 0 && options.outWidth / (options.inSampleSize * 2) >= width
                && options.outHeight / (options.inSampleSize * 2) >= height) {
            options.inSampleSize *= 2;
        }
        Bitmap bitmap = decode(uri, options);
        if (bitmap == null) {
            throw new IOException("Cannot decode " + uri);
        }
        if (width > 0 && height > 0) {
            float ratio = Math.min((float) width / bitmap.getWidth(), (float) height / bitmap.getHeight());
            if (ratio < 1) {
                bitmap = Bitmap.createScaledBitmap(bitmap, Math.round(bitmap.getWidth() * ratio),
                        Math.round(bitmap.getHeight() * ratio), true);
            }
        }

        File dir = getExternalFilesDir(Environment.DIRECTORY_PICTURES);
        dir.mkdirs();
        File file = new File(dir, "IMG_" + System.currentTimeMillis() + "_" + index
                + getIntent().getStringExtra(ImagePicker.EXTRA_EXTENSION));
        OutputStream out = new FileOutputStream(file);
        try {
            bitmap.compress(Bitmap.CompressFormat.JPEG, getIntent().getIntExtra(ImagePicker.EXTRA_QUALITY, 50), out);
        } finally {
            out.close();
        }
        return file.getAbsolutePath();
    }

    private Bitmap decode(Uri uri, BitmapFactory.Options options) throws IOException {
        InputStream in = getContentResolver().openInputStream(uri);
        try {
            return BitmapFactory.decodeStream(in, null, options);
        } finally {
            in.close();
        }
    }
}

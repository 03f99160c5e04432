// Replacement for MediaPicker (net.alhazmy13.mediapicker), which no registry serves:
// opens the system picker for video/*, copies the picked video (on a worker thread) into the
// app's external Movies dir under a name with the asked extension, and finishes with RESULT_OK
// and the file's path in VideoPicker.EXTRA_VIDEO_PATH (a string list). A cancelled pick, or a
// video that cannot be copied, finishes with RESULT_CANCELED.
package net.alhazmy13.mediapicker.Video;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.util.Log;

import org.apache.commons.io.FileUtils;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;

public class VideoActivity extends Activity {

    private static final int PICK_REQUEST_CODE = 1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (savedInstanceState == null) {
            Intent pick = new Intent(Intent.ACTION_GET_CONTENT);
            pick.setType("video/*");
            startActivityForResult(pick, PICK_REQUEST_CODE);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode != RESULT_OK || data == null || data.getData() == null) {
            setResult(RESULT_CANCELED);
            finish();
            return;
        }
        final Uri uri = data.getData();
        final File dir = getExternalFilesDir(Environment.DIRECTORY_MOVIES);
        new Thread() {
            @Override
            public void run() {
                final Intent result = copy(uri, dir);
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        setResult(result != null ? RESULT_OK : RESULT_CANCELED, result);
                        finish();
                    }
                });
            }
        }.start();
    }

    private Intent copy(Uri uri, File dir) {
        dir.mkdirs();
        File file = new File(dir, "VID_" + System.currentTimeMillis() + getIntent().getStringExtra(VideoPicker.EXTRA_EXTENSION));
        try {
            FileUtils.copyInputStreamToFile(getContentResolver().openInputStream(uri), file);
        } catch (IOException e) {
            e.printStackTrace();
            return null;
        }
        if (getIntent().getBooleanExtra(VideoPicker.EXTRA_DEBUG, false)) {
            Log.d("VideoPicker", "Picked video: " + file.getAbsolutePath());
        }
        ArrayList<String> paths = new ArrayList<>();
        paths.add(file.getAbsolutePath());
        return new Intent().putStringArrayListExtra(VideoPicker.EXTRA_VIDEO_PATH, paths);
    }
}

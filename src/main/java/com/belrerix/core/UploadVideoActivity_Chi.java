/*
 * Uploads every .mp4 file in a folder under a fixed external-storage root to the video upload
 * endpoint, one file at a time, tagging each with a single category id. The start button checks
 * the path and category fields. loadFilesFromFolder then fills pendingFiles and resets
 * failedUploads, and uploadNextFile consumes that queue. Each call attaches a file and a JPEG
 * thumbnail and posts them; the next call comes from the request's onFinish, or comes at once when
 * a file is skipped or fails locally. After a reply with code 200 the local file is deleted in the
 * background, and an empty queue clears the fields and shows a summary toast.
 */
package com.belrerix.core;

import android.graphics.Bitmap;
import android.media.MediaMetadataRetriever;
import android.media.ThumbnailUtils;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;

import app.CustomApp;

import app.media.AppUtils;
import app.media.Logger;
import app.media.VideoApi;

import app.progress.DownloadProgressDialog;

import com.download.snake.video.R;
import com.loopj.android.http.RequestParams;

import com.loopj.android.http.AsyncHttpResponseHandler;

import cz.msebera.android.httpclient.Header;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.util.ArrayList;
import java.util.Arrays;

import org.json.JSONObject;

import pojo.UserModel;

public class UploadVideoActivity_Chi extends BaseAct {

    /**
     * The subfolder typed by the user is appended to this root, which already ends with a
     * separator, so "clips" resolves to a folder named clips inside robin.
     */
    public static String storageRootPath = Environment.getExternalStorageDirectory() + File.separator + "robin" + File.separator;
    public EditText pathEdit;
    public EditText catIdEdit;
    /**
     * Consumed from the front by uploadNextFile and replaced at the start of each batch.
     */
    public ArrayList<File> pendingFiles;
    /**
     * A new dialog is created for each file and dismissed in that request's onFinish.
     */
    public DownloadProgressDialog progressDialog;
    /** Files of the current batch that were not uploaded. */
    public int failedUploads;

    /**
     * A missing folder and a folder that cannot be listed, where listFiles returns null, both show
     * the same toast and start no upload.
     */
    public final void loadFilesFromFolder(String subDir, final String categoryId) {
        File dir = new File(storageRootPath + subDir);

        if (!dir.exists()) {
            AppUtils.showToast(activity(), "Folder Not Exist");
            return;
        }

        File[] files = dir.listFiles();
        if (files == null) {
            AppUtils.showToast(activity(), "Folder Not Exist");
            return;
        }
        // listFiles does not recurse, so only entries directly inside the folder are queued, in
        // the order listFiles returns them, which is not guaranteed to be sorted.
        pendingFiles = new ArrayList<>(Arrays.asList(files));
        failedUploads = 0;
        uploadNextFile(categoryId);
    }

    /**
     * Handles one file per call. The next call comes from the upload's onFinish() callback, or directly
     * when a file is skipped, so uploads never overlap.
     */
    public final void uploadNextFile(final String categoryId) {
        AppUtils.hideKeyboard(activity());

        UserModel userModel = AppUtils.getCurrentUser();
        // Without a signed-in user the batch stops here with no message, and the remaining files
        // stay queued.
        if (userModel == null) {
            return;
        }

        // An empty queue ends the batch, including a folder with no files: the inputs are cleared
        // and completion, or the number of files not uploaded, is reported.
        if (pendingFiles.isEmpty()) {
            catIdEdit.setText("");
            pathEdit.setText("");
            AppUtils.showToast(activity(), failedUploads == 0 ? "All Files Uploaded" : failedUploads + " Files Not Uploaded");
            return;
        }

        // Taking the file off the front means each call advances the queue, whether the file is
        // uploaded, skipped or fails.
        final File file = pendingFiles.remove(0);

        // only .mp4 files are uploaded
        if (!file.getName().endsWith(".mp4")) {
            // The match is a case-sensitive ending of the file name, so "clip.MP4" and "a.mp4.txt"
            // are skipped here.
            uploadNextFile(categoryId);
            return;
        }

        final RequestParams params = new RequestParams();

        // 1 means portrait and 2 means landscape; it chooses both the thumbnail box and the
        // displayType parameter.
        int displayType = 1;

        try {
            // RequestParams.put throws FileNotFoundException for a missing file; that file is
            // counted as failed and the batch moves on.
            params.put("uploaded_file" , file);
        } catch (FileNotFoundException e) {
            e.printStackTrace();
            AppUtils.showToast(activity(), "Video file not exist");
            failedUploads++;
            uploadNextFile(categoryId);
            return;
        }

        MediaMetadataRetriever mediaMetadataRetriever = new MediaMetadataRetriever();
        try {
            mediaMetadataRetriever.setDataSource(activity(), Uri.fromFile(file));

            // parseInt throws when the metadata is missing, and the catch below then reports the
            // file as corrupted.
            int vidwidth = Integer.parseInt(mediaMetadataRetriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_WIDTH));
            int vidheight = Integer.parseInt(mediaMetadataRetriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_HEIGHT));
            mediaMetadataRetriever.release();
            // Only a strictly wider frame counts as landscape, so a square video stays portrait.
            if (vidwidth > vidheight) {
                // landscape
                displayType = 2;
            }

            // A null thumbnail makes scaleThumbnail throw, which lands in the same catch and
            // counts the file as failed.
            Bitmap originalThumbnail = ThumbnailUtils.createVideoThumbnail(file.getAbsolutePath(), MediaStore.Images.Thumbnails.MINI_KIND);
            Bitmap scaledThumbnail;

            if (displayType == 1) {
                scaledThumbnail = scaleThumbnail(originalThumbnail, 270, 480);
            } else {
                scaledThumbnail = scaleThumbnail(originalThumbnail, 480, 270);
            }

            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            // The thumbnail is sent as an in-memory JPEG at quality 75 and is never written to
            // disk.
            scaledThumbnail.compress(Bitmap.CompressFormat.JPEG, 75, bytes);

            byte[] byteArray = bytes.toByteArray();
            params.put("uploaded_file_thum", new ByteArrayInputStream(byteArray), "image.jpg");
        } catch (Exception e) {
            e.printStackTrace();
            AppUtils.showToast(activity(), "Video file corrupted");
            failedUploads++;
            uploadNextFile(categoryId);
            return;
        }

        progressDialog = new DownloadProgressDialog(activity());
        // setCancelable(false) keeps back presses and outside touches from closing the dialog
        // while the upload runs.
        progressDialog.setCancelable(false);
        progressDialog.show();

        String filename = file.getName();
        String title = "";
        // The title is the part of the name before the first "_1_", so "sunset_1_abc.mp4" gives
        // "sunset"; a name without "_1_" leaves the title and the toast below empty.
        if (filename.contains("_1_")) {
            title = filename.substring(0, filename.indexOf("_1_"));
        }
        String videoUrl = VideoApi.videoUploadUrl();

        AppUtils.showToast(activity(), title);

        params.put("id", userModel.userId);
        params.put("key", userModel.token);
        params.put("title", title);
        // The title is also sent as the description.
        params.put("description", title);
        params.put("language", "_0");
        // Uses the same underscore format as the other upload screen, so category id 7 is sent as
        // "_7".
        params.put("categories", "_" + categoryId);
        params.put("displayType", displayType == 1 ? "portrait" : "landscape");
        params.put("oklol",CustomApp.getRequestKey());

        Logger.logDebug("MYTITLE", params.toString());

        VideoApi.client.post(videoUrl, params, new AsyncHttpResponseHandler() {

            // The highest percentage shown so far, kept per request.
            public int lastProgress = 0;

            @Override
            public void onCancel() {
                super.onCancel();

            }

            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
                error.printStackTrace();
                // onFinish still runs after a failure, so the batch continues with the next file.
                failedUploads++;
            }

            @Override
            public void onProgress(long bytesWritten, long totalSize) {
                super.onProgress(bytesWritten, totalSize);
                // For example, 512 of 2048 bytes gives 25; the comparison below lets the dialog
                // only move forward.
                int progress = (int) ((bytesWritten * 100) / totalSize);
                if (lastProgress < progress) {
                    progressDialog.setProgress(progress);
                    lastProgress = progress;
                }
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {


                try {
                    // The bytes are decoded with the platform default charset.
                    String response = new String(responseBody);

                    JSONObject jsonObject = new JSONObject(response);

                    int code = jsonObject.getInt("code");
                    // Only a JSON body with code 200 leads to the increment and the file deletion.
                    // Any other reply leaves the local file in place and counts as not uploaded.
                    if (code == 200) {
                        CustomApp.getInstance().getPrefsManager().setUploadCount(CustomApp.getInstance().getPrefsManager().getUploadCount() + 1);

                        AppUtils.showToast(activity(), "Thank you for uploading video");

                        // The delete runs off the main thread, and a failure there is only
                        // printed.
                        new DeleteFileTask(file).execute();
                    } else {
                        failedUploads++;
                    }

                } catch (Exception e) {
                    e.printStackTrace();
                    failedUploads++;
                }
            }

            @Override
            public void onFinish() {
                super.onFinish();

                try {
                    if (progressDialog != null && progressDialog.isShowing()) {
                        progressDialog.dismiss();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }

                // The next file starts only after this request has finished, on success or failure
                // alike, so uploads run strictly one after another.
                uploadNextFile(categoryId);
            }

        });
    }

    /**
     * Deletes one file on a background thread and ignores the result.
     */
    public static class DeleteFileTask extends AsyncTask<Object, Object, Object> {

        public File file;

        public DeleteFileTask(File file) {
            this.file = file;
        }

        @Override
        public Object doInBackground(Object[] params) {
            try {
                file.delete();
            } catch (Exception e) {
                e.printStackTrace();
            }
            return null;
        }
    }

    // scales the bitmap to fit within width x height, keeping its aspect ratio
    public static Bitmap scaleThumbnail(Bitmap thumbnail, int width, int height) {
        if (height > 0 && width > 0) {

            float aspectRatio = (float) thumbnail.getWidth() / (float) thumbnail.getHeight();

            if ((float) width / (float) height > aspectRatio) {
                width = (int) ((float) height * aspectRatio);
            }
            else {
                height = (int) ((float) width / aspectRatio);
            }

            thumbnail = Bitmap.createScaledBitmap(thumbnail, width, height, true);
        }

        return thumbnail;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_upload_video__chi);

        pathEdit = findView(R.id.edtPath);
        catIdEdit = findView(R.id.edtCatId);

        findView(R.id.btnStartUpload).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String path = pathEdit.getText().toString();
                String catId = catIdEdit.getText().toString();

                // The path is checked before the category id, so only the first missing field is
                // reported.
                if (TextUtils.isEmpty(path)) {
                    AppUtils.showToast(activity(), "Enter path");
                }
                else if (TextUtils.isEmpty(catId)) {
                    AppUtils.showToast(activity(), "Enter cat id");
                }
                else {
                    loadFilesFromFolder(path, catId);
                }
            }
        });
    }

}

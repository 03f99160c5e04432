package app.media;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.media.MediaMetadataRetriever;
import android.media.ThumbnailUtils;
import android.net.Uri;
import android.provider.MediaStore;

import app.CustomApp;
import app.profile.VideoDetailFragment;

import com.loopj.android.http.RequestParams;

import com.loopj.android.http.AsyncHttpResponseHandler;

import cz.msebera.android.httpclient.Header;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileNotFoundException;

import org.json.JSONObject;

import pojo.UserModel;

public class VideoUploader {

    public static String uploadStartAction = "com.belrerix.core.hasley.india.uploading.start";

    /**
     * True at equality: with a maximum of 3, a fourth upload is refused after three counted ones.
     */
    public static boolean isUploadLimitReached() {
        return CustomApp.getInstance().getPrefsManager().getUploadCount() >= AppUtils.getMaxUploadCount();
    }

    /**
     * Returns true once the request is handed off; the outcome shows only as a toast later. Checks
     * run in this order: signed-in user, file, thumbnail, limit.
     */
    public static boolean uploadVideo(String videoImagePath, String videoCategoryId, String videoTitle) {
        UserModel currentUser = AppUtils.getCurrentUser();
        if (currentUser == null) {
            return false;
        }

        final Context context = CustomApp.getInstance();

        RequestParams params = new RequestParams();

        try {
            params.put("uploaded_file", new File(videoImagePath));
        } catch (FileNotFoundException e) {
            e.printStackTrace();
            AppUtils.showToast(context, "Video file not exist");
            return false;
        }

        MediaMetadataRetriever retriever = new MediaMetadataRetriever();
        int videoType;
        try {
            retriever.setDataSource(context, Uri.fromFile(new File(videoImagePath)));
            // h holds the width and w the height, so a frame wider than tall gives 2 and a square or
            // taller one gives 1.
            String w = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_HEIGHT);
            String h = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_WIDTH);
            retriever.release();
            // 1 = portrait, 2 = landscape
            videoType = Integer.parseInt(h) > Integer.parseInt(w) ? 2 : 1;
        } catch (Exception e) {
            e.printStackTrace();
            AppUtils.showToast(context, "Video file corrupted");
            return false;
        }

        try {
            Bitmap bitmap = ThumbnailUtils.createVideoThumbnail(videoImagePath, MediaStore.Video.Thumbnails.MINI_KIND);
            if (videoType == 1) {

                // The thumbnail is fitted inside 270x480 for type 1 and inside 480x270 otherwise,
                // keeping its aspect ratio.
                bitmap = scaleBitmap(bitmap, 270, 480);
            } else {
                bitmap = scaleBitmap(bitmap, 480, 270);
            }
            ByteArrayOutputStream stream = new ByteArrayOutputStream();
            bitmap.compress(Bitmap.CompressFormat.JPEG, 75, stream);
            byte[] byteArray = stream.toByteArray();

            ByteArrayInputStream inputStream = new ByteArrayInputStream(byteArray);

            params.put("uploaded_file_thum", inputStream, "image.jpg");
        } catch (Exception e) {
            e.printStackTrace();
            AppUtils.showToast(context, "Video file corrupted");
            return false;
        }

        // The limit is checked only after the file and thumbnail pass, so those errors are
        // reported first.
        if (isUploadLimitReached()) {
            AppUtils.showToast(context, "Max video upload limit is finished ");
            return false;
        }

        String serverUrl = VideoApi.videoUploadUrl();
        params.put("id", currentUser.userId);
        params.put("key", currentUser.email);
        params.put("title", videoTitle);
        params.put("description", videoTitle);
        params.put("language", "_0");
        params.put("categories", "_" + videoCategoryId);
        params.put("displayType", videoType == 1 ? "portrait" : "landscape");
        params.put("oklol", CustomApp.get());

        VideoApi.client.post(serverUrl, params, new AsyncHttpResponseHandler() {
            public int lastProgress = 0;


            @Override
            public void onCancel() {
                super.onCancel();

            }

            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable throwable) {
                throwable.printStackTrace();
                AppUtils.showToast(context, "Video uploading failed");
            }


            @Override
            public void onFinish() {
                super.onFinish();
                VideoDetailFragment.hideUploadProgress();
            }

            @Override
            public void onProgress(long donwloadBytes, long totalBytes) {
                super.onProgress(donwloadBytes, totalBytes);
                // Only rises are forwarded, in whole percent.
                int progress = (int) (donwloadBytes * 100 / totalBytes);
                if (lastProgress < progress) {
                    VideoDetailFragment.setUploadProgress(progress);
                    lastProgress = progress;
                }
            }

            @Override
            public void onStart() {
                super.onStart();
                context.sendBroadcast(new Intent(uploadStartAction));
                VideoDetailFragment.showUploadProgress(videoImagePath);
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                try {
                    String response = new String(responseBody);
                    JSONObject jsonObject = new JSONObject(response);
                    int code = jsonObject.getInt("code");
                    // The upload counts toward the limit only when the body's code is 200; a
                    // successful response with another code does not count.
                    if (code == 200) {
                        CustomApp.getInstance().getPrefsManager().setUploadCount(CustomApp.getInstance().getPrefsManager().getUploadCount() + 1);
                        AppUtils.showToast(context, "Thank you for uploading video");
                    } else {
                        AppUtils.showToast(context, "Video uploading failed");
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    AppUtils.showToast(context, "Video uploading failed");
                }
            }
        });

        return true;
    }

    /**
     * Fits the bitmap inside w by h and keeps its ratio: 320x240 into 480x270 gives 360x270. A
     * zero or negative box returns the bitmap unscaled.
     */
    public static Bitmap scaleBitmap(Bitmap mThumbInBitmap, int w, int h) {
        if (h > 0 && w > 0) {
            float newH = 0;
            float newW = 0;
            float imageAspectRatio = (float) mThumbInBitmap.getWidth() / mThumbInBitmap.getHeight();
            float viewAspectRatio = (float) w / h;
            if (viewAspectRatio > imageAspectRatio) {
                // PORTRAIT IMAGE
                newH = h;
                newW = h * imageAspectRatio;
            } else {
                // LANDSCAPE IMAGE
                newW = w;
                newH = w / imageAspectRatio;
            }
            mThumbInBitmap = Bitmap.createScaledBitmap(mThumbInBitmap, (int) newW, (int) newH, true);
        }
        return mThumbInBitmap;
    }
}

/*
 * Uploads a recorded video with a generated thumbnail for the current user and keeps a per-device
 * upload count. uploadVideo checks, in order, for a logged-in user, an existing file, readable
 * width and height, a thumbnail and the upload limit; the first failure shows a toast and returns
 * false. It then posts a multipart request and returns true at once, before any response arrives.
 * The response handler drives VideoDetailFragment's progress display, broadcasts uploadStartAction
 * at start and raises the stored upload count only when the server replies with code 200.
 */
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

    /**
     * Broadcast with no extras when the HTTP request starts; receivers can match on this action
     * string alone.
     */
    public static String uploadStartAction = "com.belrerix.core.hasley.india.uploading.start";

    /**
     * upload_count is zeroed by PrefsManager.updateUploadDate when the hour stamp changes, so this
     * compares the count since that reset.
     */
    public static boolean isUploadLimitReached() {
        return CustomApp.getInstance().getPrefsManager().getUploadCount() >= AppUtils.getMaxUploadCount();
    }

    public static boolean uploadVideo(String videoPath, String videoCategoryId, String videoTitle) {
        UserModel currentUser = AppUtils.getCurrentUser();
        if (currentUser == null) {
            return false;
        }

        final Context context = CustomApp.getInstance();

        RequestParams params = new RequestParams();

        try {
            // RequestParams throws FileNotFoundException here when the path is missing, which is
            // the only existence check before the metadata read.
            params.put("uploaded_file", new File(videoPath));
        } catch (FileNotFoundException e) {
            e.printStackTrace();
            AppUtils.showToast(context, "Video file not exist");
            return false;
        }

        MediaMetadataRetriever retriever = new MediaMetadataRetriever();
        int videoType;
        try {
            retriever.setDataSource(context, Uri.fromFile(new File(videoPath)));
            // A frame wider than tall gives 2 and a square or taller one gives 1.
            String height = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_HEIGHT);
            String width = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_WIDTH);
            retriever.release();
            // 1 = portrait, 2 = landscape
            videoType = Integer.parseInt(width) > Integer.parseInt(height) ? 2 : 1;
        } catch (Exception e) {
            e.printStackTrace();
            AppUtils.showToast(context, "Video file corrupted");
            return false;
        }

        try {
            // createVideoThumbnail can return null for a file it cannot read; the
            // NullPointerException that follows is caught below and reported as a corrupted file.
            Bitmap bitmap = ThumbnailUtils.createVideoThumbnail(videoPath, MediaStore.Video.Thumbnails.MINI_KIND);
            if (videoType == 1) {

                // Portrait thumbnails fit inside 270x480 and landscape ones inside 480x270; for
                // example, a 288x512 portrait thumbnail becomes 270x480.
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

        // The limit is checked only after the file, metadata and thumbnail steps, so a bad file
        // reports its own error even when the limit is reached.
        if (isUploadLimitReached()) {
            AppUtils.showToast(context, "Max video upload limit is finished ");
            return false;
        }

        String serverUrl = VideoApi.videoUploadUrl();
        params.put("id", currentUser.userId);
        params.put("key", currentUser.token);
        params.put("title", videoTitle);
        params.put("description", videoTitle);
        // Language is always the fixed _0, the category id gets the same leading underscore, and
        // the title is sent again as the description.
        params.put("language", "_0");
        params.put("categories", "_" + videoCategoryId);
        params.put("displayType", videoType == 1 ? "portrait" : "landscape");
        params.put("oklol", CustomApp.getRequestKey());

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
            public void onProgress(long uploadedBytes, long totalBytes) {
                super.onProgress(uploadedBytes, totalBytes);
                // Percentages only rise through lastProgress, so setUploadProgress sees each value
                // once; 3 MB uploaded of 12 MB gives 25.
                int progress = (int) (uploadedBytes * 100 / totalBytes);
                if (lastProgress < progress) {
                    VideoDetailFragment.setUploadProgress(progress);
                    lastProgress = progress;
                }
            }

            @Override
            public void onStart() {
                super.onStart();
                context.sendBroadcast(new Intent(uploadStartAction));
                VideoDetailFragment.showUploadProgress(videoPath);
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                try {
                    String response = new String(responseBody);
                    JSONObject jsonObject = new JSONObject(response);
                    int code = jsonObject.getInt("code");
                    // An HTTP success still counts as a failed upload unless the JSON body carries
                    // code 200; malformed JSON lands in the catch with the same toast.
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
     * Fits the bitmap inside maxWidth by maxHeight and keeps its ratio: 320x240 into 480x270 gives
     * 360x270. A zero or negative box returns the bitmap unscaled.
     */
    public static Bitmap scaleBitmap(Bitmap bitmap, int maxWidth, int maxHeight) {
        if (maxHeight > 0 && maxWidth > 0) {
            float newH = 0;
            float newW = 0;
            float imageAspectRatio = (float) bitmap.getWidth() / bitmap.getHeight();
            float viewAspectRatio = (float) maxWidth / maxHeight;
            if (viewAspectRatio > imageAspectRatio) {
                // PORTRAIT IMAGE
                newH = maxHeight;
                newW = maxHeight * imageAspectRatio;
            } else {
                // LANDSCAPE IMAGE
                newW = maxWidth;
                newH = maxWidth / imageAspectRatio;
            }
            bitmap = Bitmap.createScaledBitmap(bitmap, (int) newW, (int) newH, true);
        }
        return bitmap;
    }
}

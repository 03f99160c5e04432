/*
 * Downloads a video file over the shared VideoApi HTTP client and reports each stage to a
 * DownloadListener. startDownload asks AppUtils for a temporary file and does nothing at all, not
 * even onStart, when it gets null. Otherwise a DownloadTask chooses the URL, calls onStart and
 * streams the response into that file. On a successful, non-empty response the file is renamed to
 * the final path from AppUtils.getVideoFile, and only then is the download counted through
 * VideoApi and onDownloaded called.
 */
package app.media;

import android.text.TextUtils;

import com.loopj.android.http.FileAsyncHttpResponseHandler;

import cz.msebera.android.httpclient.Header;

import java.io.File;

import pojo.ModelVideos;

public class VideoDownloader {

    public static void startDownload(ModelVideos video, int selectedPosition, DownloadListener listener) {
        File tempFile = AppUtils.getTempVideoFile(video);
        if (tempFile != null) {
            new DownloadTask(tempFile, video, selectedPosition, listener).download();
        }
    }

    public static class DownloadTask {
        public String url;
        public File tempFile;
        public ModelVideos video;
        public int position;
        public DownloadListener listener;
        public boolean progressStopped = false;
        /**
         * Highest percentage already reported; onProgress forwards only values above it, so the
         * listener sees strictly increasing percentages.
         */
        public int lastProgress = 0;

        public DownloadTask(File tempFile, ModelVideos video, int selectedPosition, DownloadListener listener) {
            this.tempFile = tempFile;
            this.video = video;
            this.position = selectedPosition;
            this.listener = listener;

            // Prefer the watermarked video when one is available
            if (!TextUtils.isEmpty(video.watermarkUrl)) {
                url = video.watermarkUrl;
            } else {
                url = video.videoPath;
            }
        }

        public final void download() {
            if (listener != null) {
                listener.onStart();
            }
            VideoApi.client.get(url, new FileAsyncHttpResponseHandler(tempFile) {
                @Override
                public void onFailure(int statusCode, Header[] headers, Throwable throwable, File file) {
                    throwable.printStackTrace();
                    if (listener != null) {
                        listener.onFailed();
                    }
                }

                @Override
                public void onSuccess(int statusCode, Header[] headers, File file) {

                    // An empty body and a failed rename both end in onSaveFailed; countDownload
                    // runs only once the file sits at its final path.
                    if (file != null && file.length() > 0) {
                        File newFile = AppUtils.getVideoFile(video);
                        // renameTo returns false instead of throwing, for example when the target
                        // directory is missing or lies on another filesystem, so its result is the
                        // only failure signal here.
                        boolean renamed = file.renameTo(newFile);
                        if (renamed) {
                            VideoApi.countDownload(video);
                            if (listener != null) {
                                listener.onDownloaded(newFile, video, position);
                            }
                        } else {
                            if (listener != null) {
                                listener.onSaveFailed();
                            }
                        }
                    } else {
                        if (listener != null) {
                            listener.onSaveFailed();
                        }
                    }
                }

                @Override
                public void onFinish() {
                    super.onFinish();
                    if (listener != null) {
                        listener.onFailed();
                    }
                }

                @Override
                public void onProgress(long downloadedBytes, long totalBytes) {
                    super.onProgress(downloadedBytes, totalBytes);

                    // An unknown total size stops further progress reports
                    if (totalBytes <= 0) {
                        if (progressStopped)
                            return;
                        else
                            progressStopped = true;
                    }

                    // Once progressStopped is set, every later report is ignored, even if a total
                    // size arrives later; this also keeps the division below from ever seeing a
                    // zero total.
                    if (progressStopped) {
                        return;
                    }
                    // downloadedBytes * 100 is computed as a long, so large files do not overflow
                    // the product; 512 of 2048 bytes gives 25.
                    int progress = (int) (downloadedBytes * 100 / totalBytes);
                    if (lastProgress < progress) {
                        if (listener != null) {
                            listener.onProgress(progress);
                        }
                        lastProgress = progress;
                    }
                }
            });

        }
    }

    public interface DownloadListener {
        void onFailed();

        void onProgress(int progress);

        void onSaveFailed();

        void onDownloaded(File videoFile, ModelVideos video, int selectedPosition);

        void onStart();
    }
}

/*
 * Prefetches videos into the shared SimpleCache ahead of playback. cacheNextVideo finds the next
 * list entry with viewType 1, and startCaching downloads it on a new thread. cacheVideoSafely
 * streams the data through a CacheDataSource with a CacheWriter, so the bytes land in CustomApp's
 * video cache.
 */
package app.media;

import android.net.Uri;

import app.CustomApp;

import com.download.snake.video.R;

import com.google.android.exoplayer2.upstream.DataSource;
import com.google.android.exoplayer2.upstream.DataSpec;
import com.google.android.exoplayer2.upstream.DefaultDataSource;
import com.google.android.exoplayer2.upstream.DefaultDataSourceFactory;
import com.google.android.exoplayer2.upstream.cache.CacheDataSource;
import com.google.android.exoplayer2.upstream.cache.CacheWriter;
import com.google.android.exoplayer2.upstream.cache.SimpleCache;
import com.google.android.exoplayer2.util.Util;

import java.io.IOException;
import java.util.ArrayList;

import pojo.ModelVideos;

public class VideoCacheHelper {

    public static void cacheVideo(DataSpec dataSpec, SimpleCache cache, DataSource upstream, CacheWriter.ProgressListener listener) {

        cacheVideoSafely(dataSpec, cache, upstream, listener);

    }

    public static void cacheNextVideo(int position, ArrayList<ModelVideos> videos) {

        // Skips entries with other view types. From position 2, with entries 3 and 4 having
        // viewType 2 and 1, the call recurses once and caches entry 4. At the last entry nothing
        // happens.
        if (position+1 < videos.size()) {

            int nextVideoPosition = position + 1;

            if (videos.get(nextVideoPosition).viewType == 1) {

                startCaching(videos.get(nextVideoPosition).videoPath);

            }  else {

                cacheNextVideo(nextVideoPosition, videos);

            }

        }

    }

    public static void cacheVideoSafely(final DataSpec dataSpec, final SimpleCache cache, final DataSource upstream, final CacheWriter.ProgressListener listener) {

        try {

            // cache() blocks until the whole DataSpec is stored, which is why it runs off the
            // calling thread.
            new CacheWriter(new CacheDataSource(cache, upstream), dataSpec, null, listener).cache();

        } catch (IOException e) {

            e.printStackTrace();
            // Only IOException is caught here, and any other exception ends the caching thread.
            Logger.logException("MyCache", "ERROR", e);

        }
    }

    public static void startCaching(String videoPath) {

        Logger.logInfo("MyCache1", "setUpVideoToCache");

        // Starts a new thread on each call, and nothing limits how many run at once.
        Thread thread = new Thread(new Runnable() {

            @Override
            public void run() {

                Logger.logInfo("MyCache1", "run");

                Uri uri = Uri.parse(videoPath);
                // A DataSpec built from the URI alone covers the whole resource from its start.
                DataSpec dataSpec = new DataSpec(uri);
                CacheWriter.ProgressListener progressListener = new CacheWriter.ProgressListener() {
                    @Override
                    public void onProgress(long requestLength, long bytesCached, long newBytesCached) {
                        Logger.logInfo("MyCache1", requestLength+"  "+bytesCached+"  "+newBytesCached);
                    }
                };
                DefaultDataSource dataSource = new DefaultDataSourceFactory(CustomApp.getInstance(),
                        Util.getUserAgent(CustomApp.getInstance(), CustomApp.getInstance().getString(R.string.app_name))).createDataSource();

                cacheVideo(dataSpec, CustomApp.getVideoCache(), dataSource, progressListener);

            }

        });

        thread.start();

    }

}

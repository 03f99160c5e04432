package app.media;

import android.net.Uri;

import app.CustomApp;

import com.download.snake.video.R;

import f.e.b.a.m1.a0.s;
import f.e.b.a.m1.p_2;
import f.e.b.a.m1.q;
import f.e.b.a.n1.j0;

import java.io.IOException;
import java.util.ArrayList;

import pojo.ModelVideos;

public class VideoCacheHelper {

    public static void cacheVideo(f.e.b.a.m1.m_2 dataSpec, s upstream, f.e.b.a.m1.a0.i_2 cache, f.e.b.a.m1.k_2 dataSource, f.e.b.a.m1.a0.k_2.a listener) {

        cacheVideoSafely(dataSpec, upstream, cache, dataSource, listener);

    }

    /**
     * Walks forward to the next item whose viewType is 1 and caches only that one. Each skipped
     * item adds one recursive call, and reaching the end does nothing.
     */
    public static void cacheNextVideo(int position, ArrayList<ModelVideos> videos) {

        if (position+1 < videos.size()) {

            int nextVideoPosition = position + 1;

            if (videos.get(nextVideoPosition).viewType == 1) {

                startCaching(videos.get(nextVideoPosition).videoPath);

            }  else {

                cacheNextVideo(nextVideoPosition, videos);

            }

        }

    }

    /**
     * IO and interrupt failures are logged and swallowed, so callers never see a caching failure.
     */
    public static void cacheVideoSafely(final f.e.b.a.m1.m_2 dataSpec, final s upstream, final f.e.b.a.m1.a0.i_2 cache, final f.e.b.a.m1.k_2 dataSource, final f.e.b.a.m1.a0.k_2.a listener) {

        try {

            f.e.b.a.m1.a0.k_2.b(dataSpec, upstream, cache, dataSource, listener, null);

        } catch (IOException e) {

            e.printStackTrace();
            Logger.logException("MyCache", "ERROR", e);

        } catch ( InterruptedException e ) {

            e.printStackTrace();
            Logger.logException("MyCache", "ERROR", e);

        }
    }

    /**
     * Each call starts a new thread with no handle kept and no check for a download already
     * running.
     */
    public static void startCaching(String videoPath) {

        Logger.logInfo("MyCache1", "setUpVideoToCache");

        final String url = videoPath;

        Thread thread = new Thread(new Runnable() {

            @Override
            public void run() {

                Logger.logInfo("MyCache1", "run");

                Uri uri = Uri.parse(url);
                f.e.b.a.m1.m_2 dataSpec = new f.e.b.a.m1.m_2(uri);
                f.e.b.a.m1.a0.i_2 cache = f.e.b.a.m1.a0.k_2.a;
                f.e.b.a.m1.a0.k_2.a progressListener = new f.e.b.a.m1.a0.k_2.a() {
                    @Override
                    public void a(long length, long total, long downloadedData) {
                        Logger.logInfo("MyCache1", length+"  "+total+"  "+downloadedData);
                    }
                };
                // Built on the worker thread, off the caller's thread.
                p_2 dataSource = new q(CustomApp.f(),
                        j0.V(CustomApp.f(), CustomApp.f().getString(R.string.app_name))).a();

                cacheVideo(dataSpec, CustomApp.h(), cache, dataSource, progressListener);

            }

        });

        thread.start();

    }

}

/*
 * Runs app start, the home feed and its ad slots from the splash screen against a local backend at
 * API, using loopj's SyncHttpClient to seed and read backend state and Host helpers to wait for
 * the UI. start is the shared entry: the splash screen hands over to Sure, and the feed's first
 * row gets bound. counter pages through the backend's full listing to read one stored field of a
 * video. shownIds keeps only view-type-1 rows, so adapter contents can be compared with backend
 * pages.
 */
package jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;
import android.widget.VideoView;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import adapter.VideoDetailsAdapter;
import app.CustomApp;
import app.media.AppUtils;
import com.belrerix.core.SplashScreenActivity;
import com.belrerix.core.Sure;
import com.download.snake.video.R;
import com.google.android.gms.ads.formats.NativeAd;
import com.google.android.gms.ads.formats.UnifiedNativeAd;
import com.loopj.android.http.RequestParams;
import com.loopj.android.http.SyncHttpClient;
import com.loopj.android.http.TextHttpResponseHandler;

import cn.jzvd.JZVideoPlayer;
import cz.msebera.android.httpclient.Header;

import host.AppTest;
import host.Host;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowInstrumentation;
import org.robolectric.util.ReflectionHelpers;

import pojo.ModelVideos;

/** Jobs 1 (start), 2 (home feed) and 21 (ads and ad-free), from the launcher. */
public class StartAndFeedTest extends AppTest {

    static final String API = "http://127.0.0.1:8090/api/";

    /**
     * SyncHttpClient calls the handler on the calling thread before post returns, so body[0] is
     * already set when read. The single-element array lets the anonymous handler write it. Failure
     * bodies are returned the same way as successes.
     */
    static String post(String url, RequestParams params) {
        final String[] body = new String[1];
        new SyncHttpClient().post(url, params, new TextHttpResponseHandler() {
            @Override
            public void onSuccess(int status, Header[] headers, String response) {
                body[0] = response;
            }

            @Override
            public void onFailure(int status, Header[] headers, String response, Throwable t) {
                body[0] = response;
            }
        });
        return body[0];
    }

    /**
     * Keeps the backend's order, so lists of ids compare position by position.
     */
    static List<Integer> ids(JSONArray videos) throws JSONException {
        List<Integer> ids = new ArrayList<>();
        for (int i = 0; i < videos.length(); i++) ids.add(videos.getJSONObject(i).getInt("id"));
        return ids;
    }

    /** A counter ("like", "haha") of a video as the backend stores it. */
    static int counter(int videoId, String key) {
        // Fetches page 0, 1, 2 and so on until the video appears. For example, a video on page 2
        // costs three requests and returns that entry's key. An empty page ends the search with
        // -1; a missing key or bad JSON surfaces as a RuntimeException.
        try {
            for (int page = 0; ; page++) {
                JSONArray videos = new JSONArray(post(API + "status/all/" + page + "/created/0", null));
                if (videos.length() == 0) return -1;
                int i = ids(videos).indexOf(videoId);
                if (i >= 0) return videos.getJSONObject(i).getInt(key);
            }
        } catch (JSONException e) {
            throw new RuntimeException(e);
        }
    }

    /** Launches the app and waits for the home feed's first video. */
    static Sure start() {
        // Host.follow waits up to 10000 ms for the splash screen to start Sure and returns that
        // activity.
        SplashScreenActivity splash = Robolectric.buildActivity(SplashScreenActivity.class).setup().get();
        Sure sure = Host.follow(splash, Sure.class, 10000);
        RecyclerView feed = sure.findViewById(R.id.recyclerViewDetails);
        assertTrue(Host.idleUntil(() -> feed.findViewHolderForAdapterPosition(0) != null, 10000));
        return sure;
    }

    static List<Integer> shownIds(VideoDetailsAdapter adapter, int from) {
        List<Integer> ids = new ArrayList<>();
        // The slice starts at from, so passing the previous item count yields only the rows a
        // later page appended.
        for (ModelVideos v : adapter.videos.subList(from, adapter.videos.size())) if (v.viewType == 1) ids.add(v.videoId);
        return ids;
    }

    @Test
    public void startStoresTheConfigAndOpensSureWithThePreloadedFeed() {
        // The config is fetched directly so the test can compare it with what start stores.
        String config = post(CustomApp.configUrl, null);
        Sure sure = start();
        assertTrue(Host.idleUntil(() -> config.equals(CustomApp.getInstance().getPrefsManager().getUpdateRes()), 5000));
        RecyclerView feed = sure.findViewById(R.id.recyclerViewDetails);
        // The feed shows exactly as many items as SplashScreenActivity.videos, the list the splash
        // screen loaded.
        assertEquals(SplashScreenActivity.videos.size(), feed.getAdapter().getItemCount());
        assertNull(ShadowDialog.getLatestDialog());

        // With a force-type update entry stored, the next Sure opens a dialog that cannot be
        // cancelled and has its negative button hidden.
        CustomApp.getInstance().getPrefsManager().setUpdateRes("{\"update_dialog\":{\"store_version_code\":2,"
                + "\"type\":\"force\",\"package\":\"\",\"message\":\"Please update\"}}");
        Robolectric.buildActivity(Sure.class).setup();
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertFalse(shadowOf((Dialog) dialog).isCancelable());
        assertEquals(View.GONE, dialog.getButton(DialogInterface.BUTTON_NEGATIVE).getVisibility());
    }

    @Test
    public void homeFeedShowsTheBackendsVideosCountsAViewPagesOnAndRefreshes() throws Exception {
        RequestParams upload = new RequestParams();
        upload.put("id", 3);
        upload.put("key", "seedtoken3lena");
        upload.put("title", "More than a page");
        upload.put("language", "_0");
        upload.put("displayType", "portrait");
        upload.put("uploaded_file", new File("stubs/seed/media/tiny.mp4"));
        // Five uploads of the same small file, so the feed holds more than one backend page and
        // scrolling can load a second.
        for (int i = 0; i < 5; i++) post(API + "video/upload", upload);
        // Page 0 is fetched before start, and the feed must list the same ids in the same order.
        JSONArray page0 = new JSONArray(post(API + "status/by/random/video/0", null));
        Sure sure = start();
        RecyclerView feed = sure.findViewById(R.id.recyclerViewDetails);
        VideoDetailsAdapter adapter = (VideoDetailsAdapter) feed.getAdapter();
        assertEquals(ids(page0), shownIds(adapter, 0));
        ModelVideos first = adapter.videos.get(0);
        View row = feed.findViewHolderForAdapterPosition(0).itemView;
        assertEquals("@" + first.uploader, ((TextView) row.findViewById(R.id.txtUserNameDetails)).getText().toString());
        // The backend's "haha" field of the first video must rise by exactly one once the video is
        // shown.
        assertTrue(Host.idleUntil(() -> counter(first.videoId, "haha") == first.viewCount + 1, 5000));

        RequestParams like = new RequestParams();
        like.put("id", first.videoId);
        // The like is added on the backend alone, so only a refresh can bring the new count into
        // the adapter.
        post(API + "video/add/like", like);
        SwipeRefreshLayout refresh = sure.findViewById(R.id.swipeToRefresh);
        long t = SystemClock.uptimeMillis();
        // One drag: down at y 50, moves from 60 to 1000 in steps of 20, then up at 1000, long
        // enough to trigger the refresh.
        refresh.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 100, 50, 0));
        for (int y = 60; y <= 1000; y += 20) {
            refresh.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_MOVE, 100, y, 0));
        }
        refresh.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, 100, 1000, 0));
        // The spinner's view animation, which calls the refresh listener at its end, runs as frames are drawn.
        Canvas screen = new Canvas(Bitmap.createBitmap(refresh.getWidth(), refresh.getHeight(), Bitmap.Config.ARGB_8888));
        // Setting mDrawingTime to the current uptime before each draw lets the animation see time
        // advance, so it can reach its end and call the listener.
        Object attachInfo = ReflectionHelpers.getField(refresh, "mAttachInfo");
        assertTrue(Host.idleUntil(() -> {
            ReflectionHelpers.setField(attachInfo, "mDrawingTime", SystemClock.uptimeMillis());
            refresh.draw(screen);
            // Done once the first row shows the new like count and the spinner has stopped.
            return adapter.videos.get(0).likeCount == first.likeCount + 1 && !refresh.isRefreshing();
        }, 5000));

        int pageEnd = adapter.getItemCount();
        JSONArray page1 = new JSONArray(post(API + "status/by/random/video/1", null));
        // Scrolling to the last loaded item makes the adapter append the next page.
        feed.scrollToPosition(pageEnd - 1);
        assertTrue(Host.idleUntil(() -> adapter.getItemCount() > pageEnd, 5000));
        assertEquals(ids(page1), shownIds(adapter, pageEnd));
        // Neither the refresh nor the paging counted another view of the first video.
        assertEquals(first.viewCount + 1, counter(first.videoId, "haha"));
        List<Integer> firstPage = ids(page0);
        sure.homeTabLayout.performClick(); // home again refreshes: the feed from its first page
        assertTrue(Host.idleUntil(() -> !refresh.isRefreshing() && shownIds(adapter, 0).equals(firstPage), 5000));
    }

    @Test
    public void aFinishedVideoMovesTheFeedOnOnlyWithAutoPlay() {
        ShadowInstrumentation.getInstrumentation().setInTouchMode(true); // else a focused row scrolls itself back
        for (boolean autoPlay : new boolean[]{false, true}) {
            CustomApp.getInstance().getPrefsManager().setAutoPlayEnabled(autoPlay); // as SettingActivity stores it
            RecyclerView feed = start().findViewById(R.id.recyclerViewDetails);
            LinearLayoutManager layout = (LinearLayoutManager) feed.getLayoutManager();
            JZVideoPlayer player = feed.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.jzVideoPlayerDetails);
            // Waits until the first row's player has left its normal state, meaning playback
            // began.
            assertTrue(Host.idleUntil(() -> player.currentState != JZVideoPlayer.CURRENT_STATE_NORMAL, 5000));
            Host.idleUntil(() -> false, 1000); // it plays a while
            // Completion is fired through the inner VideoView's listener instead of waiting for
            // the clip to end.
            shadowOf((VideoView) player.getChildAt(0)).getOnCompletionListener().onCompletion(null);
            // idleUntil returns false after 2000 ms, so without auto-play the feed must still be
            // at its first item.
            assertEquals(autoPlay, Host.idleUntil(() -> layout.findFirstCompletelyVisibleItemPosition() == 1, 2000));
            assertTrue(autoPlay || player.currentState != JZVideoPlayer.CURRENT_STATE_AUTO_COMPLETE); // it loops
        }
    }

    @Test
    public void adSlotsShowANativeAdOnlyWhenOneLoadedAndNoneWhenAdFree() {
        Sure sure = start();
        // No interstitial is loaded in the test, so none can be shown.
        assertFalse(sure.showInterstitialAd());
        RecyclerView feed = sure.findViewById(R.id.recyclerViewDetails);
        VideoDetailsAdapter adapter = (VideoDetailsAdapter) feed.getAdapter();
        int slot = adapter.videos.indexOf(AppUtils.adPlaceholder);
        // The ad placeholder sits at adapter index 4, right after the first four rows.
        assertEquals(4, slot);
        feed.scrollToPosition(slot);
        assertTrue(Host.idleUntil(() -> feed.findViewHolderForAdapterPosition(slot) != null, 3000));
        // Without a loaded native ad, the slot's ad view stays INVISIBLE.
        assertEquals(View.INVISIBLE, adVisibility(feed, slot));

        // A minimal loaded ad: headline and call to action only; the other fields are null.
        CustomApp.getInstance().nativeAds.add(new UnifiedNativeAd() {
            public String getHeadline() { return "Test ad"; }
            public String getCallToAction() { return "Install"; }
            public NativeAd.Image getIcon() { return null; }
            public String getPrice() { return null; }
            public String getStore() { return null; }
            public Double getStarRating() { return null; }
            public String getAdvertiser() { return null; }
        });
        adapter.notifyDataSetChanged();
        assertTrue(Host.idleUntil(() -> adVisibility(feed, slot) == View.VISIBLE, 3000));

        // Ad-free hides the slot again, even though a loaded ad is still in the list.
        CustomApp.getInstance().adFreeStatus.setAdFree(true);
        adapter.notifyDataSetChanged();
        assertTrue(Host.idleUntil(() -> adVisibility(feed, slot) == View.INVISIBLE, 3000));
    }

    private static int adVisibility(RecyclerView feed, int position) {
        RecyclerView.ViewHolder holder = feed.findViewHolderForAdapterPosition(position);
        // -1 means the row is not bound yet, so polling keeps waiting instead of failing; a bound
        // holder at this position is cast as an ad holder.
        return holder == null ? -1 : ((VideoDetailsAdapter.DetailsAdViewHolder) holder).adView.getVisibility();
    }
}

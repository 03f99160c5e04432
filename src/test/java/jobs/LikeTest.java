/*
 * Robolectric tests of liking from the home feed and of the FavoritesDb rules underneath it. The
 * first test taps a feed row's heart three times (like, unlike, like) and checks three things: the
 * local favorite flag, the icon's tint, the shown count, and the backend "like" counter read
 * through StartAndFeedTest.counter. The backend counter rises only once per process. The second
 * test drives FavoritesDb directly to check how rows are stored, read back and removed.
 */
package jobs;

import static jobs.StartAndFeedTest.counter;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import adapter.VideoDetailsAdapter;
import app.media.FavoritesDb;
import com.belrerix.core.Sure;
import com.download.snake.video.R;

import host.AppTest;
import host.Host;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import pojo.ModelVideos;

/** Job 3 (like a video from the home feed) and the FavoritesDb rules under it. */
public class LikeTest extends AppTest {

    @Test
    public void heartStoresTheVideoCountsOneLikePerProcessAndTintsTheIcon() {
        Sure sure = StartAndFeedTest.start();
        RecyclerView feed = sure.findViewById(R.id.recyclerViewDetails);
        VideoDetailsAdapter adapter = (VideoDetailsAdapter) feed.getAdapter();
        ModelVideos video = adapter.videos.get(0);
        int shown = video.likeCount;
        // Baseline of the backend counter; the later checks compare against it rather than against
        // a fixed number.
        int stored = counter(video.videoId, "like");
        View row = feed.findViewHolderForAdapterPosition(0).itemView;
        View heartButton = row.findViewById(R.id.layoutLikeVideo);
        ImageView heart = row.findViewById(R.id.imgLikeVideo);
        TextView count = row.findViewById(R.id.txtLikeCountDetails);
        // A second FavoritesDb over the same application context, so the test reads the same
        // stored favorites the adapter writes.
        FavoritesDb favorites = new FavoritesDb(RuntimeEnvironment.getApplication());

        // First tap: the video becomes a favorite, the icon gets a color filter, and the count
        // shows one more. The backend counter is polled for up to 5 seconds because it is updated
        // asynchronously.
        heartButton.performClick();
        assertTrue(favorites.isFavorite(video.videoId));
        assertNotNull(heart.getColorFilter());
        assertEquals(String.valueOf(shown + 1), count.getText().toString());
        assertTrue(Host.idleUntil(() -> counter(video.videoId, "like") == stored + 1, 5000));

        // Second tap undoes the local state only; the shown count is not checked here.
        heartButton.performClick();
        assertFalse(favorites.isFavorite(video.videoId));
        assertNull(heart.getColorFilter());

        // Third tap likes again, but the shown count stays at shown + 1 rather than shown + 2.
        heartButton.performClick();
        assertTrue(favorites.isFavorite(video.videoId));
        assertNotNull(heart.getColorFilter());
        assertEquals(String.valueOf(shown + 1), count.getText().toString());
        // The condition is never true, so this only idles the looper for a full second to let any
        // late request land. The counter must then still be stored + 1, proving the re-like is not
        // counted twice.
        Host.idleUntil(() -> false, 1000);
        assertEquals(stored + 1, counter(video.videoId, "like"));
        // Rebinding row 0 proves the bound icon comes from the favorite state, not just from the
        // click handler's tint.
        adapter.notifyItemChanged(0);
        Host.idleUntil(() -> false, 300);
        ImageView rebound = feed.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.imgLikeVideo);
        assertEquals(R.drawable.ic_liked, shadowOf(rebound.getDrawable()).getCreatedFromResId());
    }

    @Test
    public void favoritesListNewestFirstSkipEmptyThumbsAndRemoveDropsEveryRow() {
        FavoritesDb favorites = new FavoritesDb(RuntimeEnvironment.getApplication());
        favorites.addFavorite(video(11, 1, "a.png"));
        favorites.addFavorite(video(12, 3, "b.png"));
        // A duplicate add is kept as its own row, which is why id 11 appears twice in the list
        // below.
        favorites.addFavorite(video(11, 1, "a.png"));
        // An empty thumb still counts for isFavorite, but getFavorites leaves that row out.
        favorites.addFavorite(video(13, 1, ""));
        assertTrue(favorites.isFavorite(13));
        assertFalse(favorites.isFavorite(14));
        List<ModelVideos> list = favorites.getFavorites();
        assertEquals(Arrays.asList(11, 12, 11), ids(list));
        ModelVideos restored = list.get(1);
        assertEquals(Arrays.asList("desc 12", "b.png", "v12.mp4", "user 12", "u12.png"), Arrays.asList(
                restored.description, restored.thumb, restored.videoPath, restored.uploader, restored.uploaderImage));
        // The helper sets uploaderId to id * 10, so 12 gives 120.
        assertEquals(120, restored.uploaderId);
        // Stored orientation 3 reads back as 2, while orientation 1 reads back unchanged.
        assertEquals(2, restored.orientation);
        assertEquals(1, list.get(0).orientation);

        // One remove with id 11 clears both of its rows, leaving only 12.
        favorites.removeFavorite(11);
        assertFalse(favorites.isFavorite(11));
        assertEquals(Arrays.asList(12), ids(favorites.getFavorites()));
    }

    /**
     * Builds a video whose text fields are all derived from the id, so a restored row can be
     * matched field by field.
     */
    private static ModelVideos video(int id, int orientation, String thumb) {
        ModelVideos v = new ModelVideos(1);
        v.videoId = id;
        v.orientation = orientation;
        v.thumb = thumb;
        v.description = "desc " + id;
        v.videoPath = "v" + id + ".mp4";
        v.uploader = "user " + id;
        v.uploaderImage = "u" + id + ".png";
        v.uploaderId = id * 10;
        return v;
    }

    /**
     * Reduces a list to its video ids in order, for compact list assertions.
     */
    private static List<Integer> ids(List<ModelVideos> videos) {
        List<Integer> ids = new ArrayList<>();
        for (ModelVideos v : videos) ids.add(v.videoId);
        return ids;
    }
}

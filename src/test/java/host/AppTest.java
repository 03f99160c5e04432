package host;

import java.util.Map;

import org.junit.After;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

import androidx.core.content.FileProvider;

import com.squareup.otto.Bus;

import app.media.Events;
import app.media.FavoritesDb;
import app.media.VideoApi;

/**
 * Base of the tests: the backend replacement runs (a fresh copy of the seed, once per JVM) before the app starts,
 * and the app's static state, which Android would lose with its process, is dropped after each test.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {

    @BeforeClass
    public static void startBackend() throws Exception {
        Host.startFreshBackend();
    }

    /** Opens this process's favorites database (a window of the last test may still draw from it). */
    @Before
    public void openFavorites() {
        FavoritesDb.database = null;
        new FavoritesDb(RuntimeEnvironment.getApplication());
    }

    @After
    public void endProcess() {
        VideoApi.client.cancelAllRequests(true);
        VideoApi.likedIds.clear();
        VideoApi.viewedIds.clear();
        Events.bus = new Bus();
        // FileProvider keeps the storage roots of the first process it served
        ReflectionHelpers.<Map<?, ?>>getStaticField(FileProvider.class, "sCache").clear();
    }
}

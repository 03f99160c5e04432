package app;

import android.app.Application;

import app.media.AppUtils;
import app.media.PrefsManager;
import app.media.VideoApi;

import billing.AdFreeStatus;

import com.download.snake.video.R;
import com.google.android.exoplayer2.database.ExoDatabaseProvider;
import com.google.android.exoplayer2.upstream.cache.LeastRecentlyUsedCacheEvictor;
import com.google.android.exoplayer2.upstream.cache.SimpleCache;
import com.google.android.gms.ads.AdLoader;
import com.google.android.gms.ads.formats.UnifiedNativeAd;
import com.loopj.android.http.TextHttpResponseHandler;

import cz.msebera.android.httpclient.Header;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Set;
import java.util.WeakHashMap;

/**
 * The Application. Its start-up work: the one PrefsManager, the storage folder, the backend
 * addresses (string backend_url), the stored categories and languages, the hourly upload-count
 * reset and the native-ad pool.
 */
public class CustomApp extends Application {

    private static CustomApp instance;
    private static SimpleCache simpleCache;

    /** API prefix and suffix around every relative path (VideoApi). */
    public static String apiUrl;
    public static String apiSuffix = "";
    /** Base of explore.json. */
    public static String baseUrl;
    public static String configUrl;
    public static String privacyPolicyUrl;
    public static String termsUrl;
    public static String shareSubject;
    public static String shareText;

    public ArrayList<UnifiedNativeAd> nativeAds = new ArrayList<>();
    public AdFreeStatus adFreeStatus = new AdFreeStatus();
    /** Held weakly: each adapter keeps its own, so an adapter of a screen that is gone can go too. */
    private Set<AdLoadListener> adLoadListeners = Collections.newSetFromMap(new WeakHashMap<AdLoadListener, Boolean>());
    private int nativeAdIndex;
    private PrefsManager prefsManager;

    public interface AdLoadListener {
        void onAdLoaded();
    }

    public static CustomApp getInstance() {
        return instance;
    }

    /** The value of the "oklol" parameter sent with every request. */
    public static String getRequestKey() {
        return instance.getString(R.string.request_key);
    }

    public static String getStandard() {
        return baseUrl + "community";
    }

    /** The one video cache, shared by every VideoCacheHelper thread. */
    public static synchronized SimpleCache getVideoCache() {
        if (simpleCache == null) {
            simpleCache = new SimpleCache(new File(instance.getCacheDir(), "video_cache"),
                    new LeastRecentlyUsedCacheEvictor(100 * 1024 * 1024), new ExoDatabaseProvider(instance));
        }
        return simpleCache;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        instance = this;
        prefsManager = new PrefsManager(this);
        AppUtils.storageFolder = getString(R.string.app_name).replace(" ", "");

        baseUrl = getString(R.string.backend_url);
        apiUrl = baseUrl + "api/";
        configUrl = baseUrl + "config";
        privacyPolicyUrl = baseUrl + "privacy";
        termsUrl = baseUrl + "terms";
        shareSubject = getString(R.string.share_subject);
        shareText = getString(R.string.share_text);

        VideoApi.getRequest(VideoApi.categoryAllUrl(), null, new TextHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, String responseString) {
                prefsManager.setCatRes(responseString);
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                throwable.printStackTrace();
            }
        });
        VideoApi.getRequest(VideoApi.languageAllUrl(), null, new TextHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, String responseString) {
                prefsManager.setLanguageRes(responseString);
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                throwable.printStackTrace();
            }
        });

        prefsManager.updateUploadDate();

        new AdLoader.Builder(this, getString(R.string.google_native)).forUnifiedNativeAd(ad -> {
            nativeAds.add(ad);
            for (AdLoadListener listener : adLoadListeners) {
                listener.onAdLoaded();
            }
        }).build().loadAd(AppUtils.buildLoadingAdRequest());
    }

    public PrefsManager getPrefsManager() {
        return prefsManager;
    }

    /** The pool's ads in turn; callers check that the pool is not empty. */
    public UnifiedNativeAd getNativeAd() {
        nativeAdIndex = (nativeAdIndex + 1) % nativeAds.size();
        return nativeAds.get(nativeAdIndex);
    }

    public void addAdLoadListener(AdLoadListener listener) {
        adLoadListeners.add(listener);
    }
}

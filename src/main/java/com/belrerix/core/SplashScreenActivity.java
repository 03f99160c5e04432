/*
 * Shows the splash layout while fetching a first batch of videos into a shared static list and,
 * separately, a remote config that is saved to preferences, then opens Sure and finishes. onCreate
 * starts both requests and schedules splashRunnable as a 3-second fallback. When the video request
 * finishes, it replaces that pending run with one due 1 second later. openNextScreen is the single
 * exit: it abandons a video request still held, clears pending runs and starts the next screen.
 * videos and loadingHelper are public static, so they stay readable after this activity finishes.
 */
package com.belrerix.core;

import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;

import androidx.core.content.ContextCompat;

import app.CustomApp;
import app.media.AppUtils;
import app.media.JsonParser;
import app.media.Logger;
import app.media.VideoApi;

import com.download.snake.video.R;
import com.loopj.android.http.RequestParams;

import com.loopj.android.http.RequestHandle;
import com.loopj.android.http.TextHttpResponseHandler;

import cz.msebera.android.httpclient.Header;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import pojo.ModelLoadingHelper;
import pojo.ModelVideos;

public class SplashScreenActivity extends BaseAct {

    /**
     * Cleared at each loadVideos call, so a repeated launch starts from an empty list rather than
     * appending duplicates.
     */
    public static ArrayList<ModelVideos> videos = new ArrayList<>();
    /**
     * Created fresh per load; loading is true only while the video request is in flight, and
     * reachedEnd marks an empty or unparsable response.
     */
    public static ModelLoadingHelper loadingHelper;
    private Handler handler = new Handler();
    /**
     * One shared instance for the fallback timer and the post-request timer, so removeCallbacks on
     * it cancels whichever run is pending.
     */
    private Runnable splashRunnable = () -> openNextScreen();
    private RequestHandle requestHandle;

    /**
     * The result does not gate leaving the splash, and no handle is kept for this request, so
     * nothing here cancels it when the screen closes.
     */
    private void requestConfig() {
        RequestParams params = new RequestParams();
        VideoApi.client.get(CustomApp.configUrl, params, new TextHttpResponseHandler() {

            @Override
            public void onFailure(int statusCode, Header[] headers, String response, Throwable throwable) {
                throwable.printStackTrace();
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, String response) {
                try {
                    // Only store the response if it is valid JSON
                    new JSONObject(response);
                    CustomApp.getInstance().getPrefsManager().setUpdateRes(response);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFinish() {
                super.onFinish();
            }

        });
    }

    private void loadVideos() {
        videos.clear();
        loadingHelper = new ModelLoadingHelper();
        loadingHelper.loading = true;
        Logger.logDebug("MyModelHelper", loadingHelper.toString());
        // The fresh helper and the page size 9 feed the URL builder; the handle is kept so
        // openNextScreen and onBackPressed can cancel a request still running.
        requestHandle = VideoApi.postRequest(AppUtils.buildLoadingUrl(9, loadingHelper), null, new TextHttpResponseHandler() {

            @Override
            public void onFailure(int statusCode, Header[] headers, String response, Throwable throwable) {
                throwable.printStackTrace();
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, String response) {
                try {
                    Logger.logDebug("MyResVideo", response);
                    // A malformed response is handled like an empty array: reachedEnd is set and
                    // nothing is added to videos.
                    JSONArray array = new JSONArray(response.trim());
                    if (array.length() > 0) {
                        // Parsed items, with the same count 9 passed on, are appended to the
                        // static videos list.
                        JsonParser.parseVideosWithAds(array, videos, 9);
                    } else {
                        loadingHelper.reachedEnd = true;
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    loadingHelper.reachedEnd = true;
                }
            }

            @Override
            public void onFinish() {
                super.onFinish();
                // Reset in onFinish, so it turns false after success and failure alike.
                loadingHelper.loading = false;
                // Move on shortly after the video request has finished
                handler.removeCallbacks(splashRunnable);
                // The 3-second fallback is dropped first: a request ending at 0.5 s opens the next
                // screen at 1.5 s, while one ending at 2.5 s pushes it to 3.5 s.
                handler.postDelayed(splashRunnable, 1000);
            }

        });
    }

    private void openNextScreen() {
        // Guards against a second run once the activity is already leaving.
        if (activity().isFinishing()) {
            return;
        }
        if (requestHandle != null) {
            // Reached on the fallback path when the video request has not ended yet.
            requestHandle.cancel(true);
        }
        handler.removeCallbacks(splashRunnable);
        startActivity(new Intent(this, Sure.class));
        finish();
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // Removes the pending run so that backing out does not later launch Sure.
        handler.removeCallbacks(splashRunnable);
        if (requestHandle != null && !requestHandle.isFinished()) {
            requestHandle.cancel(true);
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            getWindow().setStatusBarColor(ContextCompat.getColor(activity(), R.color.black));
            getWindow().setNavigationBarColor(ContextCompat.getColor(activity(), R.color.black));
        }
        setContentView(R.layout.activity_splash_screen);

        // Both requests run in parallel and are started before the fallback is scheduled.
        loadVideos();
        requestConfig();

        // Open the next screen after 3 seconds at the latest
        handler.postDelayed(splashRunnable, 3000);
    }

}

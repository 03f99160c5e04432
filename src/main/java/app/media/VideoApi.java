/*
 * Builds server endpoint paths and sends form requests through one shared AsyncHttpClient.
 * postRequest and getRequest add the base address, the suffix and an oklol field to each call. The
 * path builders return relative strings meant for those two senders, except exploreUrl and
 * videoUploadUrl, which already hold a full address. countDownload, likeVideo and countView each
 * post a video id. likeVideo and countView first record the id in a static list, so each video is
 * sent at most once per process.
 */
package app.media;

import android.net.Uri;

import app.CustomApp;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.RequestParams;

import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestHandle;
import com.loopj.android.http.TextHttpResponseHandler;

import cz.msebera.android.httpclient.Header;

import java.util.ArrayList;

import pojo.ModelVideos;

/**
 * Builds relative endpoint paths and sends them through one shared client, wrapped between
 * CustomApp.apiUrl and CustomApp.apiSuffix.
 */
public class VideoApi {

    /**
     * One instance serves the whole app, and getClient reapplies its settings before each use.
     */
    public static AsyncHttpClient client = new AsyncHttpClient();

    /**
     * Ids liked during this process. They are kept in memory only, so they reset when the process
     * restarts.
     */
    public static ArrayList<Integer> likedIds =  new ArrayList<>();

    public static ArrayList<Integer> viewedIds =  new ArrayList<>();

    public static String userGetUrl(int profileUserId, int viewerId) {
        return "user/get/"+profileUserId+"/"+viewerId;
    }

    public static RequestHandle postRequest(String url, RequestParams params, AsyncHttpResponseHandler handler) {

        // Only spaces are escaped, and other characters go out as built. Builders that take free
        // text must encode it themselves, as statusByQueryUrl does.
        String myUrl = url.replaceAll(" ", "%20");

        if (params == null) {
            params = new RequestParams();
        }

        // Every request carries the oklol field, and a params object passed in by the caller gets
        // it added too.
        params.put("oklol", CustomApp.getRequestKey());

        Logger.logDebug("myUrl", (CustomApp.apiUrl+myUrl+CustomApp.apiSuffix));

        // For the path comment/list/5 the address is CustomApp.apiUrl, then comment/list/5, then
        // CustomApp.apiSuffix.
        return getClient().post(CustomApp.apiUrl+myUrl+CustomApp.apiSuffix, params, handler);

    }

    public static void countDownload(final ModelVideos video) {

        if (video == null) {

            return;

        }

        Logger.logDebug("myDownloadCount", String.valueOf(video));

        RequestParams params = new RequestParams();

        // The video id is the only field besides oklol. There is no duplicate check, so each call
        // posts again.
        params.put("id", video.videoId);

        // Posts to the path video/add/love/, which keeps its trailing slash before the suffix.
        String url = loveVideoUrl();

        Logger.logDebug("myDownloadCount", url);
        Logger.logDebug("myDownloadCount params", params.toString());

        postRequest(url, params, new TextHttpResponseHandler() {

            @Override
            public void onSuccess(int statusCode, Header[] headers, String rawJsonResponse) {
                Logger.logDebug("myDownloadCount", rawJsonResponse);
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, String rawJsonResponse, Throwable throwable) {
                throwable.printStackTrace();
                Logger.logDebug("myDownloadCount", String.valueOf(throwable));
            }

        });

    }

    public static boolean likeVideo(ModelVideos video) {

        if (video == null) {

            return false;

        }


        if (likedIds.contains(video.videoId)) {

            return false;

        }

        // The id is recorded before the request is sent, so a failed post still blocks later likes
        // of that video in this process.
        likedIds.add(video.videoId);

        RequestParams params = new RequestParams();

        params.put("id", video.videoId);

        String url = VideoApi.likeVideoUrl();

        postRequest(url, params, new TextHttpResponseHandler() {

            @Override
            public void onSuccess(int statusCode, Header[] headers, String rawJsonResponse) {
                Logger.logDebug("myLikeCount", rawJsonResponse);
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, String rawJsonResponse, Throwable throwable) {
                throwable.printStackTrace();
                Logger.logDebug("myLikeCount", String.valueOf(throwable));
            }

        });

        // True means a request was sent, not that the server accepted it. False means a null video
        // or one already liked.
        return true;

    }


    public static void countView(ModelVideos video) {

        if (video == null) {

            return;

        }

        // Follows the same once-per-process rule as likeVideo, using viewedIds and the
        // video/add/haha path.
        if (viewedIds.contains(video.videoId)) {

            return;

        }

        viewedIds.add(video.videoId);

        RequestParams params = new RequestParams();

        params.put("id", video.videoId);

        String url = VideoApi.hahaVideoUrl();

        postRequest(url, params, new TextHttpResponseHandler() {

            @Override
            public void onSuccess(int statusCode, Header[] headers, String rawJsonResponse) {
                Logger.logDebug("myViewCount", rawJsonResponse);
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, String rawJsonResponse, Throwable throwable) {
                throwable.printStackTrace();
                Logger.logDebug("myViewCount", String.valueOf(throwable));
            }

        });

    }



    public static String statusByCategoryUrl(int page, int categoryId) {
        // The middle segment is always 0. Page 2 and category 7 give
        // status/by/category/2/created/0/7.
        return "status/by/category/" + page + "/created/" + 0 + "/"+ categoryId;
    }

    public static RequestHandle getRequest(String url, RequestParams params, AsyncHttpResponseHandler handler) {

        String myUrl = url.replaceAll(" ", "%20");

        if (params == null) {
            params = new RequestParams();
        }

        Logger.logDebug("myUrl", (CustomApp.apiUrl+myUrl+CustomApp.apiSuffix));

        params.put("oklol", CustomApp.getRequestKey());
        // With GET the params, including oklol, are sent as the query string.
        return getClient().get(CustomApp.apiUrl+myUrl+CustomApp.apiSuffix, params, handler);
    }

    public static AsyncHttpClient getClient() {

        // Allows one retry with a 5000 ms timeout and follows redirects, including relative and
        // circular ones.
        client.setMaxRetriesAndTimeout(1, 5 * 1000);
        client.setEnableRedirects(true,true,true);

        return client;
    }

    public static String commentListUrl(int videoId) {

        return "comment/list/"+videoId;

    }

    /**
     * Already a full address built from CustomApp.baseUrl. Do not pass it through getRequest or
     * postRequest, which add their own prefix and suffix.
     */
    public static String exploreUrl() {

        return CustomApp.baseUrl+"explore.json";

    }

    public static String userFollowUrl(int userId, int followerId, String followerKey) {

        // followerKey is placed as it is. A space becomes %20 when sent, but a slash would add
        // another path segment.
        return "user/follow/" + userId + "/" + followerId + "/" + followerKey;

    }

    public static String userFollowersUrl(int userId) {

        return "user/followers/" + userId;

    }

    public static String userFollowingsUrl(int userId) {

        return "user/followings/" + userId;

    }

    public static String statusByFollowUrl(int page, int userId) {

        // Page 3 and user 9 give status/by/follow/3/0/9.
        return "status/by/follow/" + page + "/0/" + userId;

    }

    public static String statusAllUrl(int page, int languageId) {

        return "status/all/"+page+"/created/"+languageId;

    }

    public static String statusByMeUrl(int page, int userId) {

        return "status/by/me/"+page+"/"+userId;

    }

    public static String statusByUserUrl(int page, int userId) {

        return "status/by/user/" + page + "/created/0/" + userId;

    }

    public static String statusAllDownloadsUrl(int page, int languageId) {

        return "status/all/" + page + "/downloads/" + languageId;

    }

    public static String randomVideoUrl(int page) {

        return "status/by/random/video/"+page;

    }


    /**
     * The query is appended encoded, so a slash, "?", "#" or "%" in it stays part of the term.
     */
    public static String statusByQueryUrl(int page, String query) {

        return "status/by/query/created/0/"+page+"/"+Uri.encode(query);

    }

    public static String videoUploadUrl() {

        // Unlike the relative paths, this is a full address. It can go to the client directly but
        // not through postRequest or getRequest.
        return CustomApp.apiUrl+"video/upload"+CustomApp.apiSuffix;

    }

    public static String userEditUrl() {

        return "user/edit";

    }

    public static String videoDeleteUrl() {

        return "video/delete";

    }

    public static String categoryAllUrl() {

        return "category/all";

    }

    public static String commentAddUrl() {

        return "comment/add";

    }

    public static String commentDeleteUrl() {

        return "comment/delete";

    }

    public static String commentUpdateUrl() {

        return "comment/update";

    }

    public static String loveVideoUrl() {

        return "video/add/love/";

    }

    public static String hahaVideoUrl() {

        return "video/add/haha";

    }

    public static String languageAllUrl() {

        return "language/all";

    }

    public static String likeVideoUrl() {

        return "video/add/like";

    }

    public static String userRegisterUrl() {

        return "user/register";

    }

    public static String supportAddUrl() {
        return "support/add";
    }
}

/*
 * Shows a vertical pager of videos, taken from the cached list for the tab given in the intent,
 * and plays the one that snaps into the center of the screen. When scrolling settles, the idle
 * handler sets position, currentVideo, player and the page's count views. Comments, likes,
 * download, share, report and delete then all act on that page. When the visible item nears the
 * end of the list, more pages are fetched through the shared loadingHelper and appended to the
 * same list the adapter holds. Comments live in one bottom sheet built once; their list and
 * adapter are created on first open for a page and dropped when another page settles.
 */
package com.belrerix.core;

import android.Manifest;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.SystemClock;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Patterns;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.CustomApp;
import app.media.AppUtils;
import app.media.Events;
import app.media.FavoritesDb;
import app.media.JsonParser;
import app.media.Logger;
import app.media.ShareHelper;
import app.media.VideoApi;
import app.media.VideoCacheHelper;
import app.media.VideoDownloader;
import app.profile.ShareBottomSheet;
import app.progress.DownloadProgressDialog;
import model.ListenerHolder;

import adapter.CommentAdapter;
import adapter.VideoDetailsAdapter;

import androidx.recyclerview.widget.PagerSnapHelper;
import androidx.recyclerview.widget.SnapHelper;

import cn.jzvd.JZVideoPlayer;
import cn.jzvd.JZVideoPlayerStandard;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.download.snake.video.R;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.InterstitialAd;
import com.google.android.material.bottomsheet.BottomSheetDialog;
import com.loopj.android.http.RequestParams;

import com.loopj.android.http.TextHttpResponseHandler;
import com.squareup.otto.Subscribe;

import cz.msebera.android.httpclient.Header;

import java.io.File;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import pojo.ModelComment;
import pojo.ModelLoadingHelper;
import pojo.ModelVideos;
import pojo.UserModel;

public class VDODet extends BaseAct {
    public RecyclerView detailsRecycler;
    /**
     * startPosition comes from the intent. position is the adapter index of the page that last
     * settled, and it changes only in the idle scroll handler. The comment, profile, delete and
     * autoplay code all read it.
     */
    public int startPosition, position;
    /**
     * Shared list: the same reference is given to the adapter, appended by loadMoreVideos, and
     * posted to other subscribers in a ListenerHolder.
     */
    public ArrayList<ModelVideos> videos;
    public VideoDetailsAdapter detailsAdapter;
    /**
     * Player view of the centered page, or null when that page has none; onResume decides from its
     * state whether to start, pause or resume.
     */
    public JZVideoPlayerStandard player;
    public Handler handler = new Handler();
    /**
     * Both views belong to the centered page and are looked up again on each settle, so
     * updateCommentCount and onDownloaded write into whichever page is current.
     */
    public TextView commentsCountView, downloadCountView;
    public EditText commentInput;
    public Button submitButton;
    /**
     * actionBarView is the overlay of the centered page that hideActionBarTask hides. The other
     * three views belong to the comment sheet.
     */
    public View closeButton, actionBarView;
    public BottomSheetDialog commentDialog;
    public CommentAdapter commentAdapter;
    /**
     * comments and commentAdapter are null until loadComments runs for a page and null again after
     * clearComments. loadComments compares the identity of comments to ignore replies meant for an
     * earlier page.
     */
    public ArrayList<ModelComment> comments;
    public RecyclerView commentRecycler;
    public View emptyCommentView;
    public ProgressBar commentProgress;
    /**
     * Video of the settled page; only updated for pages whose viewType is 1, so it can lag behind
     * position on other pages.
     */
    public ModelVideos currentVideo;
    public TextView commentTitleView;
    /**
     * Index into comments chosen by startEditComment and read later by editComment and its
     * response callbacks.
     */
    public int editIndex;
    public FavoritesDb likeManager;
    /**
     * Tab the screen was opened from. It selects the cached list and the paging URL; 0 closes the
     * screen, and 5 turns paging off.
     */
    public int tabType;
    public InterstitialAd interstitialAd;
    public ModelLoadingHelper loadingHelper;
    /**
     * Size of videos just before a page is parsed, used as the start of the inserted range.
     */
    public int lastIndex;
    /**
     * Completed downloads since this activity was created, counted by countDownloadAd.
     */
    public int adCounter = 0;
    public Runnable hideActionBarTask = new Runnable() {


        @Override
        public void run() {
            // The centered page may have no such view, in which case actionBarView is null when
            // this runs.
            if (actionBarView != null)
                actionBarView.setVisibility(View.GONE);
        }
    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // -1 is the default when the extra is missing, and it is rejected just below.
        startPosition = getIntent().getIntExtra("position", -1);
        tabType = getIntent().getIntExtra("from_tab", 0);
        videos = AppUtils.getCachedVideos(tabType);
        loadingHelper = (ModelLoadingHelper) getIntent()
                .getSerializableExtra("model_loading_helper");
        // Each guard calls finish and returns, so no layout, bus registration or ad work happens
        // for a screen that cannot show anything.
        if (videos == null || videos.isEmpty()) {
            finish();
            return;
        } else if (startPosition == -1) {
            finish();
            return;
        } else if (tabType == 0) {
            finish();
            return;
        }

        // Loaded up front so that showInterstitial has an ad object after the first download.
        loadInterstitial();
        // Registers with the event bus so onEventMessage gets events; onDestroy unregisters.
        Events.register(this);

        likeManager = new FavoritesDb(activity());
        setContentView(R.layout.activity_vdodet);

        // The enter transition waits until the recycler has laid out after the jump to
        // startPosition; the runnable posted below then starts it.
        supportPostponeEnterTransition();

        // Stops any playback still running from the previous screen before this one creates its
        // players.
        JZVideoPlayer.releaseAllVideos();

        detailsRecycler = findView(R.id.recyclerViewDetails);

        final LinearLayoutManager layoutManager = new LinearLayoutManager(activity());
        detailsRecycler.setLayoutManager(layoutManager);

        // PagerSnapHelper settles exactly one item in view, so findSnapView in the idle handler
        // returns the page the user landed on.
        final SnapHelper snapHelper = new PagerSnapHelper();
        snapHelper.attachToRecyclerView(detailsRecycler);
        detailsAdapter = new VideoDetailsAdapter(activity(), videos);
        detailsRecycler.setAdapter(detailsAdapter);

        detailsAdapter.setMode(tabType);
        // Jumps without animation. The idle handler is driven by the smooth scroll in
        // refreshDetailsScroll, which binds the start page.
        detailsRecycler.scrollToPosition(startPosition);
        detailsRecycler.post(new Runnable() {
            @Override
            public void run() {
                supportStartPostponedEnterTransition();
            }
        });

        View deleteBtn = findView(R.id.btnDeleteChirag);
        deleteBtn.setVisibility(View.GONE); // the delete button stays hidden
        deleteBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                deleteVideo();
            }
        });

        // Its scrolls are posted, so they run after the listener below has been added and reach
        // the idle handler.
        refreshDetailsScroll();
        detailsRecycler.addOnScrollListener(new RecyclerView.OnScrollListener() {

            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
                // Acts only once the snap has finished, so a fling through several pages binds
                // just the final one.
                if (newState == RecyclerView.SCROLL_STATE_IDLE) {
                    final View centerView = snapHelper.findSnapView(layoutManager);
                    if (centerView == null) {
                        return;
                    }
                    position = layoutManager.getPosition(centerView);
                    // Asks the cache helper to prefetch relative to the new position.
                    VideoCacheHelper.cacheNextVideo(position, videos);
                    currentVideo = videos.get(position);
                    // Pages with any other viewType play nothing. Every video is released, and the
                    // previous page's bar, count views and player stay assigned.
                    if (currentVideo.viewType != 1) {
                        JZVideoPlayer.releaseAllVideos();
                        return;
                    }

                    // Drops the previous video's comments so the next sheet open loads this
                    // video's list.
                    clearComments();
                    // Shows the old page's bar again before switching, because the hide timer may
                    // have left it gone.
                    if (actionBarView != null)
                        actionBarView.setVisibility(View.VISIBLE);
                    actionBarView = centerView.findViewById(R.id.layoutActionBarDetails);
                    commentsCountView = (TextView) centerView.findViewById(R.id.txtCommentsCountDetails);
                    downloadCountView = (TextView) centerView.findViewById(R.id.txtDownloadCountDetails);
                    scheduleHide();
                    player = (JZVideoPlayerStandard) centerView.findViewById(R.id.jzVideoPlayerDetails);
                    if (player == null) {
                        JZVideoPlayer.releaseAllVideos();
                    }
                    // Only a player in the normal (not yet started) state is started, so returning
                    // to a page that is playing or paused does not restart it.
                    if (player != null && player.currentState == JZVideoPlayer.CURRENT_STATE_NORMAL) {
                        player.startVideo();
                    }

                    if (player != null) {
                        // Set again on each settle. At completion it reads the auto-play setting
                        // and position as they are then; with 5 videos at position 4, next is 5,
                        // which is not below 5, so the last video just stops.
                        player.setOnVideoCompletionListener(new JZVideoPlayerStandard.OnVideoCompletionListener() {
                            @Override
                            public void onVideoCompletion() {
                                if (CustomApp.getInstance().getPrefsManager().isAutoPlayEnabled()) {
                                    int nextPosition = position + 1;
                                    if (nextPosition < videos.size()) {
                                        detailsRecycler.smoothScrollToPosition(nextPosition);
                                    }
                                }
                            }
                        });
                    }

                    // Reports a view every time a playable page settles, including when the user
                    // comes back to the same one.
                    VideoApi.countView(currentVideo);

                }
            }

            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                // llm is only null-checked. The counts below come from the outer layoutManager,
                // which is the same manager.
                LinearLayoutManager llm = (LinearLayoutManager)
                        recyclerView.getLayoutManager();
                if (llm == null) {
                    return;
                }

                if (!AppUtils.isNetworkConnected(activity())) {
                    return;
                }

                // Without a helper from the intent this screen never pages.
                if (loadingHelper == null) {
                    return;
                }
                loadingHelper.lastVisibleItem = layoutManager.findLastVisibleItemPosition();
                loadingHelper.totalItemCount = layoutManager.getItemCount();

                if (!loadingHelper.loading && !loadingHelper.reachedEnd) {
                    // Example: threshold 2, 10 items, last visible 8 gives 10 <= 10, so a load
                    // starts. Setting loading at once stops later onScrolled calls from queueing a
                    // second request.
                    if (loadingHelper.totalItemCount <= loadingHelper.lastVisibleItem + loadingHelper.threshold) {
                        loadingHelper.loading = true;
                        // Posted so the page change and the request run after the current scroll
                        // callback returns.
                        recyclerView.post(new Runnable() {
                            @Override
                            public void run() {
                                // The page is advanced before the request is sent; if the request
                                // fails, loadMoreVideos takes it back.
                                loadingHelper.page += 1;//increment count by 1
                                loadMoreVideos();
                            }
                        });
                    }
                }
            }
        });
        // Builds the single comment sheet and its views before any adapter callback can open it.
        setupCommentSheet();
        detailsAdapter.setListener(new VideoDetailsAdapter.DetailsListener() {
            @Override
            public void onPlayClick(int position) {
                // Tapping play brings the overlay back and restarts its 2500 ms hide timer.
                if (actionBarView != null) {
                    actionBarView.setVisibility(View.VISIBLE);
                    scheduleHide();
                }
            }

            @Override
            public void onBackClick(int position) {
                onBackPressed();
            }

            @Override
            public void onCommentClick(int position) {
                // Toggles the sheet; showing it triggers its show listener, which loads the
                // comments.
                if (commentDialog != null && commentDialog.isShowing()) {
                    commentDialog.dismiss();
                } else if (commentDialog != null) {
                    commentDialog.show();
                }
            }

            @Override
            public void onUserClick(int position) {
                openProfile();
            }

            @Override
            public void onLikeClick(int position, View likeButton) {
                // Uses the position passed by the adapter, not the settled position field.
                ModelVideos video = videos.get(position);
                ImageView iconView = (ImageView)
                        likeButton.findViewById(R.id.imgLikeVideo);
                TextView likeCountView = (TextView) likeButton.findViewById(R.id.txtLikeCountDetails);
                // Likes are toggled in the local favorites store. Only adding one also calls the
                // server, and removing one does not change the shown count.
                if (likeManager.isFavorite(video.videoId)) {
                    likeManager.removeFavorite(video.videoId);
                    iconView.clearColorFilter();
                } else {
                    likeManager.addFavorite(video);
                    iconView.setColorFilter(ContextCompat.getColor(activity(),
                            R.color.selected_tab_color));

                    // The shown count goes up only when likeVideo returns true.
                    if (VideoApi.likeVideo(video)) {
                        video.likeCount += 1;
                        likeCountView.setText(AppUtils.formatCount(video.likeCount));
                    }

                }
            }

            @Override
            public void onDownloadClick(int position, int downloadType) {
                // 201 opens the share sheet and lets the chosen option pick the action; any option
                // other than the two named ones is passed on as a download type. Every other type
                // downloads directly.
                if (downloadType == 201) {
                    // The sheet is given the uploader id of currentVideo, the settled page, rather
                    // than the tapped position.
                    final ShareBottomSheet bottomSheet = new ShareBottomSheet(currentVideo.uploaderId);
                    bottomSheet.show(getSupportFragmentManager(), "share_dialog_fragment", new ShareBottomSheet.ShareListener() {
                        @Override
                        public void onOptionSelected(int itemId) {
                            // 60312 asks to delete the video, 60212 opens the report dialog
                            if (itemId == 60312) {
                                showDeleteConfirm();
                            } else if (itemId == 60212) {
                                showReportDialog();
                            } else {
                                downloadVideo(itemId);
                            }
                        }
                    });
                } else {
                    downloadVideo(downloadType);
                }
            }

        });
    }

    /**
     * Adds the comment to the list at once as pending, then posts it. A success reply gives it its
     * server id, and a failed reply removes it again.
     */
    public final void addComment(final String msg) {
        // Returns quietly without a user; the submit button has already run the login check.
        final UserModel currentUser = AppUtils.getCurrentUser();
        if (currentUser == null) {
            return;
        }

        emptyCommentView.setVisibility(View.GONE);//hide now
        final ModelComment commentItem = new ModelComment();
        commentItem.userId = currentUser.userId;
        commentItem.avatarUrl = currentUser.avatarUrl;
        commentItem.name = currentUser.name;
        // id -1 and pending mark the row as waiting for the server's id.
        commentItem.time = "now";
        commentItem.message = msg;
        commentItem.id = -1;//by default
        commentItem.pending = true;

        comments.add(commentItem);
        commentAdapter.notifyItemInserted(comments.size() - 1);//notify inserted

        // Captured once; the failure callback removes the row at this index even if the list has
        // changed since.
        final int index = comments.indexOf(commentItem);

        commentRecycler.smoothScrollToPosition(index);//scroll smoothly to current inserted comment

        RequestParams params = new RequestParams();//prepare comment params
        params.put("user", currentUser.userId);
        // Uses the entry at the settled position.
        params.put("id", videos.get(position).videoId);
        params.put("comment", msg.trim());

        VideoApi.postRequest(VideoApi.commentAddUrl(), params, new TextHttpResponseHandler() {
            @Override
            public void onFailure(int statusCode, Header[] headers, String responseString,
                          Throwable throwable) {
                throwable.printStackTrace();
                commentAdapter.removeItem(index);//remove ,on failure
                AppUtils.showToast(activity(), "Failed to add comment");
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, String responseString) {
                try {
                    Logger.logDebug("MyCommentAdd", responseString);
                    JSONObject jsonObject = new JSONObject(responseString);
                    int code = jsonObject.getInt("code");
                    // Only code 200 with a values entry named "id" confirms the comment. That
                    // entry's value becomes its id, and the shown count rises by one; a 200 reply
                    // with no such entry leaves it pending.
                    if (code == 200) {
                        JSONArray jsonArray = jsonObject.getJSONArray("values");//array
                        for (int i = 0; i < jsonArray.length(); i++) {
                            JSONObject object = jsonArray.getJSONObject(i);
                            if (object.getString("name").equals("id")) {
                                int commentId = object.getInt("value");
                                commentItem.id = commentId;
                                commentItem.pending = false;

                                commentAdapter.notifyItemChanged(index);
                                currentVideo.commentCount += 1;

                                updateCommentCount();

                            }
                        }
                        //comment successfully added
                    } else {
                        throw new JSONException("code " + code);//removed below, as a failure
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    // Looks the index up again here, so the row removed is this comment's current
                    // slot.
                    commentAdapter.removeItem(comments.indexOf(commentItem));
                    AppUtils.showToast(activity(), "Failed to add comment");
                }
            }

            @Override
            public void onFinish() {
                super.onFinish();

                // onFinish runs after success or failure, so the empty view comes back if a
                // removal left the list empty.
                if (comments.isEmpty())
                    emptyCommentView.setVisibility(View.VISIBLE);//show view

            }
        });
    }

    /**
     * Marks the row pending and posts the user id, comment id and token. Code 200 removes the row
     * and lowers the count by one; any other outcome clears pending so the row becomes active
     * again.
     */
    public final void deleteComment(final int listIndex) {
        UserModel currentUser = AppUtils.getCurrentUser();
        int userId = currentUser.userId;
        String token = currentUser.token;

        int commentId = comments.get(listIndex).id;
        final ModelComment comment = comments.get(listIndex);
        comment.pending = true;//start loading
        commentAdapter.notifyItemChanged(listIndex);//notify changes

        RequestParams params = new RequestParams();
        params.put("user", userId);
        params.put("id", commentId);
        params.put("key", token);

        VideoApi.postRequest(VideoApi.commentDeleteUrl(), params, new TextHttpResponseHandler() {
            @Override
            public void onFailure(int statusCode, Header[] headers, String responseString,
                          Throwable throwable) {
                throwable.printStackTrace();
                AppUtils.showToast(activity(), "Failed to delete comment");
                comment.pending = false;//loading finished
                commentAdapter.notifyItemChanged(listIndex);//notify changes
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, String responseString) {
                try {
                    Logger.logDebug("CommentDleted", responseString);
                    JSONObject jsonObject = new JSONObject(responseString.trim());
                    // Only a 200 code removes the row; a reply that does not parse goes to the
                    // catch below and is treated the same as a failure.
                    if (jsonObject.getInt("code") == 200) {
                        commentAdapter.removeItem(listIndex);
                        currentVideo.commentCount -= 1;//decrement comment count
                        updateCommentCount();//update comment count
                    } else {
                        AppUtils.showToast(activity(), "Failed to delete comment");
                        comment.pending = false;//loading finished
                        commentAdapter.notifyItemChanged(listIndex);//notify changes
                    }
                } catch (Exception e) {
                    AppUtils.showToast(activity(), "Failed to delete comment");
                    comment.pending = false;//loading finished
                    commentAdapter.notifyItemChanged(listIndex);//notify changes
                }
            }
        });
    }

    /**
     * Shows a blocking wait dialog and posts the user, token and the settled video's mediaId. On
     * code 200 the page is removed, the pager is nudged to rebind and the video is posted on the
     * bus.
     */
    public final void deleteVideo() {
        UserModel currentUser = AppUtils.getCurrentUser();
        if (currentUser == null) {
            return;
        }

        final AlertDialog progressDialog = new AlertDialog.Builder(activity()).create();
        progressDialog.setMessage("Please wait while deleting video");
        // Not cancelable, so the user waits until onFinish dismisses it after success or failure.
        progressDialog.setCancelable(false);
        progressDialog.show();

        RequestParams params = new RequestParams();
        params.put("user", currentUser.userId);
        params.put("key", currentUser.token);
        params.put("id", currentVideo.mediaId);

        // the key is left out of the log
        Logger.logDebug("MyVideoDeleteParams", "user=" + currentUser.userId + " id=" + currentVideo.mediaId);

        VideoApi.postRequest(VideoApi.videoDeleteUrl(), params, new TextHttpResponseHandler() {

            @Override
            public void onFailure(int statusCode, Header[] headers, String responseString,
                          Throwable throwable) {
                throwable.printStackTrace();
                AppUtils.showToast(activity(), "Failed to delete");

            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, String responseString) {
                try {
                    Logger.logDebug("MyVideoDelete", responseString);
                    JSONObject jsonObject = new JSONObject(responseString.trim());
                    int code = jsonObject.getInt("code");
                    if (code == 200) {//video deleted
                        AppUtils.showToast(activity(), "Video Deleted");
                        // Removes the settled page. refreshDetailsScroll then runs the idle
                        // handler again, so position and currentVideo move to the page that now
                        // fills the screen.
                        detailsAdapter.removeItem(position);
                        refreshDetailsScroll();

                        // Posts the deleted video on the event bus.
                        Events.postVideo(currentVideo);

                        // Closes the screen once no videos are left.
                        if (videos.isEmpty()) {
                            finish();
                        }
                    } else {
                        AppUtils.showToast(activity(), "Failed to delete");
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    AppUtils.showToast(activity(), "Something went wrong");
                }
            }

            @Override
            public void onFinish() {
                if (progressDialog.isShowing()) {
                    progressDialog.dismiss();
                }
            }
        });

    }

    /**
     * Runs each time the sheet is shown. A list already present for this page is reused. Otherwise
     * a new list and adapter are attached and one request fills them.
     */
    public final void loadComments() {
        // Hidden first; it is shown again below only when there are no comments to show.
        emptyCommentView.setVisibility(View.GONE);//hide view
        updateCommentCount();
        // Both set means comments for this page were already loaded, or are loading, since the
        // last clearComments, so no new request is sent.
        if (comments != null && commentAdapter != null) {
            if (comments.isEmpty()) {
                emptyCommentView.setVisibility(View.VISIBLE);
            } else {
                commentAdapter.refresh();//already notify
            }
            return;
        } else {
            comments = new ArrayList<>();
        }
        commentAdapter = new CommentAdapter(activity(), comments);

        commentRecycler.setAdapter(commentAdapter);
        commentAdapter.setListener(new CommentAdapter.CommentListener() {
            @Override
            public void onAction(String actionType, int position) {
                // Any action other than "Delete" starts editing that row.
                if (actionType.equals("Delete")) {
                    deleteComment(position);
                } else {
                    startEditComment(position);
                }
            }
        });
        commentProgress.setVisibility(View.VISIBLE);
        // The list this request fills; clearComments drops it when the screen moves to another video
        final ArrayList<ModelComment> loadingComments = comments;
        VideoApi.getRequest(VideoApi.commentListUrl(currentVideo.videoId),
                null, new TextHttpResponseHandler() {
                    @Override
                    public void onFailure(int statusCode, Header[] headers, String responseString,
                                  Throwable throwable) {
                        throwable.printStackTrace();
                        // After a page change comments is null or another list, so a stale failure
                        // does nothing. A current failure clears the list so the next open fetches
                        // again.
                        if (loadingComments == comments) {
                            clearComments();//the next open asks again
                            AppUtils.showToast(activity(), "Failed to load comments");
                        }
                    }

                    @Override
                    public void onSuccess(int statusCode, Header[] headers, String responseString) {
                        if (loadingComments != comments) {
                            return;
                        }
                        try {
                            Logger.logDebug("MyResComment", responseString);

                            // Parsed rows are appended to the list; the video's comment count is
                            // then set to the number loaded.
                            JsonParser.parseComments(new JSONArray(responseString), comments);
                            currentVideo.commentCount = comments.size();//total loaded comments

                            updateCommentCount();

                        } catch (Exception e) {
                            // A parse error takes the same path as a network failure.
                            onFailure(statusCode, headers, responseString, e);
                        }
                    }

                    @Override
                    public void onFinish() {
                        super.onFinish();
                        // The spinner is hidden even for a stale reply, because the sheet's views
                        // are shared by every page.
                        commentProgress.setVisibility(View.GONE);
                        if (loadingComments != comments) {
                            return;
                        }
                        commentAdapter.refresh();

                        if (comments.isEmpty()) {
                            emptyCommentView.setVisibility(View.VISIBLE);
                        } else {
                            // Scrolls to the end, where the newest rows are.
                            commentRecycler.scrollToPosition(comments.size() - 1);
                        }
                    }
                });
    }

    /**
     * Requests the next page for the tab through loadingHelper, appends parsed items to the shared
     * list and tells the adapter which range was inserted. An empty or unparsable reply stops
     * further paging.
     */
    public final void loadMoreVideos() {
        // Tab 5 returns before sending any request.
        if (tabType == 5) {
            return;
        }
        lastIndex = videos.size();
        // Set here as well, so a direct call also blocks the scroll listener from starting a
        // second load.
        loadingHelper.loading = true;

        Logger.logDebug("MyModelHelper", loadingHelper.toString());

        VideoApi.postRequest(AppUtils.buildLoadingUrl(tabType, loadingHelper),
                null, new TextHttpResponseHandler() {
                    @Override
                    public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                        throwable.printStackTrace();
                        // Takes back the page increment so the next trigger asks for the same
                        // page.
                        loadingHelper.page -= 1;//the next scroll asks this page again
                    }

                    @Override
                    public void onSuccess(int statusCode, Header[] headers, String responseString) {
                        try {
                            Logger.logDebug("MyResVideo", responseString);
                            JSONArray jsonArray = new JSONArray(responseString.trim());
                            if (jsonArray.length() > 0) {
                                JsonParser.parseVideosWithAds(jsonArray, videos, tabType);
                                // Example: 20 items before and 30 after inserts 10 starting at 20;
                                // the count includes any ad entries the parser added.
                                detailsAdapter.notifyItemRangeInserted(lastIndex, videos.size() - lastIndex);

                                // Shares the grown list and the helper state on the bus.
                                ListenerHolder holder = new ListenerHolder();
                                holder.fromTab = tabType;
                                holder.loadingHelper = loadingHelper;
                                holder.videos = videos;
                                Events.postListener(holder);

                            } else {//if length is 0 then update loading helper
                                // An empty page marks the end, so the scroll listener stops
                                // asking.
                                loadingHelper.reachedEnd = true;
                            }

                        } catch (JSONException e) {
                            e.printStackTrace();
                            loadingHelper.reachedEnd = true;//set last
                        }
                    }

                    @Override
                    public void onFinish() {
                        super.onFinish();
                        // Cleared after success or failure so that paging can trigger again.
                        loadingHelper.loading = false;
                    }
                });
    }

    /**
     * Inflates the comment sheet once, finds its views and wires its input, buttons and show
     * listener; loadComments and the other comment methods use these views.
     */
    public final void setupCommentSheet() {
        View dialogView = getLayoutInflater().inflate(R.layout
                .bottomsheet_comment, null);
        commentDialog = new BottomSheetDialog(activity());

        commentDialog.setContentView(dialogView);
        commentRecycler = (RecyclerView) dialogView.findViewById(R.id.recyclerViewCommentBottomSheet);
        commentProgress = (ProgressBar) dialogView.findViewById(R.id.progressBarBottomSheet);

        commentInput = (EditText) dialogView.findViewById(R.id.edtCommentDetails);
        submitButton = (Button) dialogView.findViewById(R.id.btnAddComment);
        closeButton = dialogView.findViewById(R.id.imgCloseBottomSheetDetails);
        commentTitleView = (TextView) dialogView.findViewById(R.id.txtBottomSheetTitle);
        emptyCommentView = dialogView.findViewById(R.id.imgNoCommentView);

        commentProgress.setVisibility(View.GONE);
        emptyCommentView.setVisibility(View.GONE);

        int screenHeight = AppUtils.getScreenHeight(activity());
        // Example: a 2000 px screen gives part 400, so the list is 800 px tall, two fifths of the
        // screen.
        int part = screenHeight / 5;//5 part
        commentRecycler.getLayoutParams().height = (part * 2);//2 part
        LinearLayoutManager layoutManager = new LinearLayoutManager(activity());

        commentRecycler.setLayoutManager(layoutManager);
        commentInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // The submit button is enabled only while the trimmed text is not empty.
                if (TextUtils.isEmpty(s.toString().trim())) {
                    submitButton.setEnabled(false);

                } else {
                    submitButton.setEnabled(true);
                }
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
        submitButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Stops here when requireLogin returns false.
                if (!AppUtils.requireLogin(activity())) {
                    return;
                }
                String msg = commentInput.getText().toString().trim();
                if (TextUtils.isEmpty(msg)) {
                    commentInput.setError("Required");
                } else {
                    AppUtils.hideKeyboard(activity());
                    // The input is cleared before the label is read; the label alone decides
                    // between editing and adding.
                    commentInput.setText("");

                    if (submitButton.getText().toString().equalsIgnoreCase("edit")) {
                        editComment(msg);
                    } else
                        addComment(msg);
                }
            }
        });
        closeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (commentDialog.isShowing()) {
                    commentDialog.dismiss();
                }
            }
        });
        commentDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {

            }
        });
        commentDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {

            }
        });
        commentDialog.setOnShowListener(new DialogInterface.OnShowListener() {
            @Override
            public void onShow(DialogInterface dialog) {
                // Each open starts with an empty input and add mode, then loads comments for the
                // current video.
                commentInput.setText("");
                submitButton.setText("Reply");//an edit left open ends with the sheet
                loadComments();
            }
        });
    }

    /**
     * Writes the current video's count to both the sheet title and the settled page's counter,
     * using AppUtils.formatCount.
     */
    public final void updateCommentCount() {
        commentTitleView.setText("Comments(" + AppUtils.formatCount(currentVideo.commentCount) + ")");
        commentsCountView.setText(AppUtils.formatCount(currentVideo.commentCount));
    }

    /**
     * Creates and loads a new ad object. The close listener loads the next one, so every later
     * showInterstitial has a fresh ad object to show.
     */
    public final void loadInterstitial() {
        interstitialAd = new InterstitialAd(activity());
        interstitialAd.setAdUnitId(getString(R.string.google_full_screen));
        interstitialAd.loadAd(AppUtils.buildLoadingAdRequest());

        interstitialAd.setAdListener(new AdListener() {
            @Override
            public void onAdClosed() {
                super.onAdClosed();
                loadInterstitial();
            }
        });

    }

    /**
     * Opens the uploader profile of the page at position, passing a UserModel filled from that
     * video.
     */
    public final void openProfile() {
        UserModel uploader = new UserModel();
        uploader.userId = videos.get(position).uploaderId;
        uploader.avatarUrl = videos.get(position).getUploaderImage();
        uploader.name = videos.get(position).uploader;
        Intent intent = new Intent(activity(), AllUserProfileActivity.class);
        intent.putExtra("user_model", uploader);
        startActivity(intent);

        overridePendingTransition(R.anim.right_to_left, R.anim.nothing);

    }

    /**
     * Empties the list and refreshes the adapter so the sheet shows nothing, then drops both
     * references. The next loadComments starts over, and replies still on the way fail its
     * identity check.
     */
    public final void clearComments() {
        emptyCommentView.setVisibility(View.GONE);
        if (commentAdapter != null) {

            comments.clear();
            commentAdapter.refresh();

            comments = null;
            commentAdapter = null;

        }
    }

    /**
     * Enables the adapter's functions, then makes a one-pixel smooth scroll on the next frame. The
     * list goes through scrolling and back to idle, which lets the snap helper settle and the idle
     * handler bind the centered page.
     */
    public final void refreshDetailsScroll() {
        detailsAdapter.enableFunctions();
        detailsRecycler.post(new Runnable() {
            @Override
            public void run() {
                detailsRecycler.smoothScrollBy(0, 1);
                detailsRecycler.post(new Runnable() {
                    @Override
                    public void run() {
                        detailsRecycler.smoothScrollBy(0, 0);
                    }
                });
            }
        });
    }

    /**
     * Asks for confirmation; only the Delete button goes on to deleteVideo.
     */
    public final void showDeleteConfirm() {
        AlertDialog.Builder builder = new AlertDialog.Builder(activity());
        builder.setTitle("Delete");
        builder.setMessage("Are you sure you want to delete this video?");
        builder.setCancelable(true)
                .setPositiveButton("Delete", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        deleteVideo();
                    }
                })
                .setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                })
                .show();
    }

    @Override
    public void onBackPressed() {
        // Releases playback before the activity finishes so audio does not keep running during the
        // exit.
        JZVideoPlayer.releaseAllVideos();
        finish();
    }

    @Override
    public void onDestroy() {
        // Unregisters from the bus that onCreate registered with, after releasing the players.
        JZVideoPlayer.releaseAllVideos();
        Events.unregister(this);
        super.onDestroy();
    }

    /**
     * Loads a new ad if none exists yet; otherwise shows the current one.
     */
    public final void showInterstitial() {
        if (interstitialAd == null) {
            loadInterstitial();

        } else {
            interstitialAd.show();
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        JZVideoPlayer.goOnPlayOnPause();

    }

    @Override
    public void onResume() {
        super.onResume();
        // A player in the normal state is started. A playing one gets goOnPlayOnPause, and any
        // other state gets goOnPlayOnResume.
        if (player != null) {
            if (player.currentState == JZVideoPlayer.CURRENT_STATE_NORMAL) {
                player.startVideo();
            } else if (player.currentState == JZVideoPlayer.CURRENT_STATE_PLAYING) {
                JZVideoPlayer.goOnPlayOnPause();
            } else {
                JZVideoPlayer.goOnPlayOnResume();
            }
        }
        // Redraws the open sheet's rows when coming back.
        if (commentDialog != null && commentDialog.isShowing())
            if (commentAdapter != null)
                commentAdapter.refresh();
    }

    /**
     * Builds a report dialog with three radio types and name, email and message fields.
     * autoDismiss is off, so only input that passes every check closes it and is sent with
     * submitReport.
     */
    public final void showReportDialog() {
        final MaterialDialog.Builder builder = new MaterialDialog.Builder(this);
        builder.title("Report Video");
        builder.customView(R.layout.dialog_report, true);
        builder.autoDismiss(false);
        builder.positiveText("submit");
        builder.negativeText("cancel");
        final MaterialDialog dialog = builder.build();
        View dialogView = dialog.getCustomView();

        final RadioGroup radioGroup = (RadioGroup) dialogView.findViewById(R.id.radioGroupReport);
        final EditText edtMessage = (EditText) dialogView.findViewById(R.id.edtMessageReport);
        final EditText edtName = (EditText) dialogView.findViewById(R.id.edtNameReport);
        final EditText edtEmail = (EditText) dialogView.findViewById(R.id.edtEmailReport);

        // Buttons get ids 1 to 3, so a checked id of -1 from the group means none is selected.
        final String[] items = new String[]{"Copyrighted", "Sexual", "Other"};
        try {
            for (int i = 0; i < 3; i++) {
                RadioButton rdBtn = new RadioButton(this);
                rdBtn.setId(i + 1);
                rdBtn.setText(items[i]);

                radioGroup.addView(rdBtn);
            }

        } catch (Exception e) {
            e.printStackTrace();

        }
        dialog.show();
        // Checked in order: type chosen, name, email present, email format, message. The first
        // failure focuses its field and leaves the dialog open.
        builder.onPositive(new MaterialDialog.SingleButtonCallback() {
            @Override
            public void onClick(MaterialDialog dialog, DialogAction which) {

                int selectedId = radioGroup.getCheckedRadioButtonId();
                RadioButton actualBtn = (RadioButton) radioGroup.findViewById(selectedId);

                String msg = edtMessage.getText().toString().trim();
                String name = edtName.getText().toString().trim();
                String email = edtEmail.getText().toString().trim();

                if (selectedId == -1) {
                    AppUtils.showToast(activity(), "Please select any report type");

                } else if (TextUtils.isEmpty(name)) {
                    edtName.requestFocus();
                    edtName.setError("Required");
                } else if (TextUtils.isEmpty(email)) {
                    edtEmail.requestFocus();
                    edtEmail.setError("Required");
                } else if (!Patterns.EMAIL_ADDRESS.matcher(email).matches()) {
                    edtEmail.requestFocus();
                    edtEmail.setError("Enter valid email");
                } else if (TextUtils.isEmpty(msg)) {
                    edtMessage.requestFocus();
                    edtMessage.setError("Required");
                } else {
                    dialog.dismiss();
                    String reportType = actualBtn.getText().toString();
                    String osVersion = Build.VERSION.RELEASE;
                    // Example: message "bad", video id 42, type Other and OS 11 give "bad ====
                    // VIDEO_ID: 42 ==== (REPORT_TYPE: Other) ==== (APP_VER: 1.0 ::: OS: 11)".
                    String reportMessage = msg + " ==== VIDEO_ID: " + currentVideo.videoId +
                            " ==== (REPORT_TYPE: " + reportType + ") ==== " +
                            "(APP_VER: 1.0 ::: OS: " + osVersion + ")";
                    Logger.logDebug("MYREPORT", reportMessage);
                    submitReport(name, email, reportMessage);
                }
            }
        });

        builder.onNegative(new MaterialDialog.SingleButtonCallback() {
            @Override
            public void onClick(MaterialDialog dialog, DialogAction which) {
                dialog.cancel();

            }
        });

    }

    /**
     * Checks storage permission and share apps for the type, then reuses a non-empty local file if
     * one exists. Otherwise it downloads with a progress dialog and then shares or saves the
     * video.
     */
    public final void downloadVideo(final int downloadType) {

        // When this returns false, onRequestPermissionsResult later calls this method again, using
        // the request code as the download type.
        if (!AppUtils.checkStoragePermission(activity(), downloadType)) {
            return;
        }

        if (!ShareHelper.checkShareApps(activity(), downloadType)) {
            return;
        }

        File videoFile = AppUtils.getVideoFile(currentVideo);
        // A non-empty local file skips the network. Type 1 only reports that the file is already
        // there; other types share that file.
        if (videoFile != null && videoFile.exists() && videoFile.length() > 0) {

            if (downloadType == 1) {
                AppUtils.showToast(activity(), "Already downloaded");
            } else {
                ShareHelper.shareVideo(activity(), currentVideo, downloadType);
            }
            return;
        }

        if (!AppUtils.isNetworkConnected(activity())) {
            AppUtils.showToast(activity(), "No internet connectivity");
            return;
        }

        VideoDownloader.startDownload(currentVideo, downloadType, new VideoDownloader.DownloadListener() {
            // One progress dialog per download, created when the downloader calls onStart.
            public DownloadProgressDialog progressDialog;

            @Override
            public void onStart() {
                progressDialog = new DownloadProgressDialog(activity());
                progressDialog.setCancelable(false);
                progressDialog.show();
            }

            @Override
            public void onProgress(int progress) {
                progressDialog.setProgress(progress);
            }

            @Override
            public void onSaveFailed() {
                AppUtils.showToast(activity(), "Downloading failed");
            }

            @Override
            public void onDownloaded(File downloadedFile, ModelVideos video, int downloadType) {
                ShareHelper.shareVideo(activity(), video, downloadType);
                AppUtils.showToast(activity(), "Downloading complete");

                // The counter shown is the settled page's, so after a page change the new page's
                // view gets the number.
                currentVideo.downloads += 1;
                downloadCountView.setText(AppUtils.formatCount(currentVideo.downloads));
                // Counts the finished download toward the interstitial schedule.
                countDownloadAd();
            }

            @Override
            public void onFailed() {
                try {
                    if (progressDialog != null && progressDialog.isShowing()) {
                        progressDialog.dismiss();
                    }

                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });

    }

    public final void scheduleHide() {

        // Removing first keeps only one pending hide, so each call restarts the 2500 ms countdown.
        handler.removeCallbacks(hideActionBarTask);
        handler.postDelayed(hideActionBarTask, 2500);
    }

    /**
     * Posts the report's email, name and message and toasts the result; only a reply whose code
     * reads "200" counts as success.
     */
    public final void submitReport(String name, String email, String message) {

        AppUtils.showToast(activity(), "Submitting report");

        RequestParams params = new RequestParams();
        params.put("email", email);
        params.put("name", name);
        params.put("message", message);

        Logger.logDebug("myParams", params.toString());

        VideoApi.postRequest(VideoApi.supportAddUrl(), params, new TextHttpResponseHandler() {
            @Override
            public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                throwable.printStackTrace();
                AppUtils.showToast(activity(), "Failed to submit report");
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, String responseString) {

                try {
                    Logger.logDebug("myRes", responseString);
                    JSONObject jsonObject = new JSONObject(responseString);
                    // Read as a string, so both a numeric and a string code of 200 match.
                    String code = jsonObject.getString("code");
                    if (code.equals("200")) {
                        AppUtils.showToast(activity(), "Report submitted successfully");
                    } else {
                        AppUtils.showToast(activity(), "Failed to submit report");
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    AppUtils.showToast(activity(), "Failed to submit report");
                }
            }
        });
    }

    /**
     * Sends the new text for the comment at editIndex and marks it pending. The local message
     * changes only after a 200 reply; any failure keeps the old text.
     */
    public final void editComment(final String message) {
        // Reset first, so the sheet leaves edit mode even if the user check below returns.
        submitButton.setText("Reply");//leave edit mode

        UserModel currentUser = AppUtils.getCurrentUser();
        if (currentUser == null) {
            return;
        }
        final ModelComment comment = comments.get(editIndex);
        comment.pending = true;
        commentAdapter.notifyItemChanged(editIndex);

        RequestParams params = new RequestParams();
        params.put("commentid", comment.id);
        params.put("user", currentUser.userId);
        params.put("comment", message);
        params.put("id", currentVideo.videoId);

        Logger.logDebug("MyParamsComments", params.toString());

        VideoApi.postRequest(VideoApi.commentUpdateUrl(), params, new TextHttpResponseHandler() {
            @Override
            public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                throwable.printStackTrace();
                AppUtils.showToast(activity(), "Failed to edit comment");
                comment.pending = false;
                commentAdapter.notifyItemChanged(editIndex);
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, String responseString) {
                try {
                    JSONObject jsonObject = new JSONObject(responseString);
                    // Any code other than 200 is thrown into the catch, which clears pending and
                    // reports the failure.
                    if (jsonObject.getInt("code") != 200) {
                        throw new JSONException("code " + jsonObject.getInt("code"));
                    }
                    //comment edited
                    comment.message = message;//new message
                    comment.pending = false;//hide progress bar

                    commentAdapter.notifyItemChanged(editIndex);

                } catch (Exception e) {
                    e.printStackTrace();
                    AppUtils.showToast(activity(), "Failed to edit comment");
                    comment.pending = false;
                    commentAdapter.notifyItemChanged(editIndex);
                }

            }
        });

    }

    /**
     * Puts the comment's text into the input and switches the button to edit mode; editComment
     * later uses the stored index.
     */
    public final void startEditComment(int position) {
        this.editIndex = position;

        ModelComment myComment = comments.get(position);
        commentInput.setText(myComment.message);//message
        submitButton.setText("Edit");

        // After 200 ms, a synthetic touch down and up at (0, 0) focuses the input, then the cursor
        // moves to the end of the text.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {

                commentInput.dispatchTouchEvent(MotionEvent.obtain(SystemClock.uptimeMillis(),
                        SystemClock.uptimeMillis(), MotionEvent.ACTION_DOWN, 0, 0, 0));
                commentInput.dispatchTouchEvent(MotionEvent.obtain(SystemClock.uptimeMillis(),
                        SystemClock.uptimeMillis(), MotionEvent.ACTION_UP, 0, 0, 0));

                int length = commentInput.getText().length();
                commentInput.setSelection(length);//cursor to end
            }
        }, 200);

    }

    /**
     * Shows the interstitial on the 1st, 3rd, 6th, 9th and 12th completed download; after the
     * 12th, no more are shown while this activity lives.
     */
    public void countDownloadAd() {
        adCounter++;
        Logger.logDebug("myAds", "ADS_COUNTER_DOWNLOAD : " + adCounter);
        if (adCounter == 1 || adCounter == 3 || adCounter == 6 || adCounter == 9 || adCounter == 12) {
            showInterstitial();
        }

    }


    /**
     * When an enabled event arrives, the whole pager is redrawn, provided the adapter exists and
     * the list is not empty.
     */
    @Subscribe
    public void onEventMessage(Events.EventMessage event) {
        if (event.enabled) {
            if (detailsAdapter != null && videos.size() > 0) {
                detailsAdapter.notifyDataSetChanged();
            }

        }
    }

    /**
     * Any permission result retries the download with requestCode as the type, but only if write
     * storage is granted; a denial does nothing.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED) {
            downloadVideo(requestCode);
        }
    }

}

/*
 * Shows a vertically paged feed of videos loaded by page number. It autoplays the video the list
 * snaps to and offers a comments bottom sheet for that video. loadPage refills the shared videos
 * list from the API, then nudges the list so the scroll listener's idle handling runs. That
 * handler sets currentPosition, drops the previous video's comments and starts the snapped player.
 * currentPosition is then read by the end-of-video receiver, to advance one item, and by
 * loadComments, to choose whose comments to fetch. The comments list and its adapter are created
 * together on expand and reset together by clearComments.
 */
package com.belrerix.core;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import androidx.recyclerview.widget.PagerSnapHelper;
import androidx.recyclerview.widget.SnapHelper;

import cn.jzvd.JZVideoPlayer;
import cn.jzvd.JZVideoPlayerStandard;

import com.download.snake.video.R;
import com.google.android.material.bottomsheet.BottomSheetBehavior;

import com.loopj.android.http.TextHttpResponseHandler;

import cz.msebera.android.httpclient.Header;

import adapter.CommentAdapter;
import adapter.SimpleDetailsAdapter;

import app.CustomApp;
import app.media.AppUtils;
import app.media.JsonParser;
import app.media.Logger;
import app.media.VideoApi;

import java.util.ArrayList;

import org.json.JSONArray;

import pojo.ModelComment;
import pojo.ModelVideos;

public class VDODetCheck extends BaseAct {

    /**
     * Passed to detailsAdapter at creation; loadPage clears and refills this same list object
     * instead of replacing it, and the adapter is notified after each change.
     */
    public ArrayList<ModelVideos> videos = new ArrayList<>();
    /**
     * Index of the snapped item, set only when the list comes to rest after a scroll; it stays 0
     * until the first scroll settles.
     */
    public int currentPosition;

    /**
     * Registered in onCreate for the video-ended action and unregistered in onDestroy. It advances
     * one item: with currentPosition 3 and 5 items it scrolls to 4; at 4 nothing happens, because
     * 5 is not below the count.
     */
    public BroadcastReceiver endedReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {

            AppUtils.showToast(context, "Received");

            int newPosition = currentPosition + 1;

            if (newPosition < detailsAdapter.getItemCount()) {
                detailsRecycler.smoothScrollToPosition(newPosition);
            }
        }
    };

    public RecyclerView detailsRecycler;
    public SimpleDetailsAdapter detailsAdapter;
    public AlertDialog progressDialog;

    // Comments bottom sheet items
    public View overlayView;
    public LinearLayout bottomSheetLayout;
    public ProgressBar bottomSheetProgress;
    public BottomSheetBehavior bottomSheetBehavior;
    public RecyclerView commentsRecycler;
    public CommentAdapter commentAdapter;
    public TextView bottomSheetTitle;
    public ArrayList<ModelComment> comments;
    public EditText commentEditText;
    public Button addCommentButton;
    public View noCommentView;

    public View actionBarView;
    /**
     * Created while the activity is built, so the runnables it posts run on that thread's looper.
     */
    public Handler handler = new Handler();
    /**
     * Hides the action bar of the item that was current when the delay was scheduled; run only
     * through scheduleHideActionBar.
     */
    public Runnable hideActionBarRunnable = new Runnable() {
        @Override
        public void run() {
            if (actionBarView != null) {
                actionBarView.setVisibility(View.GONE);
            }
        }
    };
    public View closeButton;

    /**
     * Releases every player before finishing, and does not call super, so playback stops before
     * the activity closes.
     */
    @Override
    public void onBackPressed() {
        JZVideoPlayer.releaseAllVideos();
        finish();
    }

    @Override
    public void onPause() {
        super.onPause();
        JZVideoPlayer.goOnPlayOnPause();
    }

    @Override
    public void onResume() {
        super.onResume();
        JZVideoPlayer.goOnPlayOnResume();
    }

    /**
     * Undoes the registration made in onCreate; the two must stay paired or the receiver is leaked
     * or unregistered twice.
     */
    @Override
    public void onDestroy() {
        JZVideoPlayer.releaseAllVideos();
        unregisterReceiver(endedReceiver);
        super.onDestroy();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Lets a finished video move the feed to the next item; see endedReceiver.
        registerReceiver(endedReceiver, new IntentFilter("com.abi.core.video.ended"));

        setContentView(R.layout.activity_vdodet_check);

        detailsRecycler = findView(R.id.recyclerViewDetails);

        final LinearLayoutManager layoutManager = new LinearLayoutManager(this);
        detailsRecycler.setLayoutManager(layoutManager);

        // Each fling settles on exactly one item, so one video fills the view and findSnapView can
        // name it.
        final SnapHelper snapHelper = new PagerSnapHelper();
        snapHelper.attachToRecyclerView(detailsRecycler);

        detailsAdapter = new SimpleDetailsAdapter(this, videos);

        detailsRecycler.setAdapter(detailsAdapter);

        detailsRecycler.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);

                // Acts only once scrolling stops, so positions passed during a fling never start
                // players or reset comments.
                if (newState == RecyclerView.SCROLL_STATE_IDLE) {

                    // the item the list snapped to becomes the current video
                    View snapView = snapHelper.findSnapView(layoutManager);

                    if (snapView == null) {
                        return;
                    }

                    currentPosition = layoutManager.getPosition(snapView);

                    // The cached comments belong to the previous item; clearing them makes the
                    // next expand fetch for the new currentPosition and makes any response still
                    // in flight for the old item be ignored.
                    clearComments();

                    // Restores the previous item's action bar before switching, so scrolling back
                    // to it shows the bar instead of leaving it hidden.
                    if (actionBarView != null) {
                        actionBarView.setVisibility(View.VISIBLE);
                    }

                    actionBarView = snapView.findViewById(R.id.layoutActionBarDetails);

                    // The new item's bar hides after the delay unless a play click reschedules it.
                    scheduleHideActionBar();

                    JZVideoPlayerStandard playerStandard = snapView.findViewById(R.id.jzVideoPlayerDetails);

                    // A snapped item without a player stops whatever was playing, so the previous
                    // video does not keep running off screen.
                    if (playerStandard == null) {
                        JZVideoPlayer.releaseAllVideos();
                    }

                    // 0: player not started yet
                    if (playerStandard != null && playerStandard.currentState == JZVideoPlayer.CURRENT_STATE_NORMAL) {
                        playerStandard.startVideo();
                    }
                }
            }
        });

        initBottomSheet();

        detailsAdapter.setListener(new SimpleDetailsAdapter.SimpleDetailsListener() {
            @Override
            public void onPlayClick(int position) {
                // visible video view
                if (actionBarView != null) {
                    actionBarView.setVisibility(View.VISIBLE);
                    scheduleHideActionBar();
                }
            }

            @Override
            public void onBackClick(int position) {
                // go back
                onBackPressed();
            }

            @Override
            public void onCommentClick(int position) {
                // toggle comments bottom sheet

                if (bottomSheetBehavior.getState() == BottomSheetBehavior.STATE_COLLAPSED) {
                    bottomSheetBehavior.setState(BottomSheetBehavior.STATE_EXPANDED);
                } else if (bottomSheetBehavior.getState() == BottomSheetBehavior.STATE_EXPANDED) {
                    bottomSheetBehavior.setState(BottomSheetBehavior.STATE_COLLAPSED);
                }
            }
        });

        // The page field feeds loadPage; blank or whitespace-only input shows an error instead of
        // loading.
        findView(R.id.btnLoad).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                EditText editText = findView(R.id.edtPage);
                String page = editText.getText().toString().trim();

                if (TextUtils.isEmpty(page)) {
                    editText.setError("Enter page No.");
                } else {
                    loadPage(page);
                }
            }
        });
    }

    /**
     * Finds the sheet's views, sizes the comment list and wires the sheet callback that shows the
     * overlay and calls loadComments on each expand.
     */
    public final void initBottomSheet() {

        bottomSheetLayout = findView(R.id.llBottomSheet);
        commentsRecycler = findView(R.id.recyclerViewCommentBottomSheet);
        bottomSheetProgress = findView(R.id.progressBarBottomSheet);
        commentEditText = findView(R.id.edtCommentDetails);
        addCommentButton = findView(R.id.btnAddComment);
        overlayView = findView(R.id.viewOverlayBottomSheet);
        closeButton = findView(R.id.imgCloseBottomSheetDetails);
        bottomSheetTitle = findView(R.id.txtBottomSheetTitle);
        noCommentView = findView(R.id.imgNoCommentView);

        bottomSheetBehavior = BottomSheetBehavior.from(bottomSheetLayout);

        bottomSheetProgress.setVisibility(View.GONE);
        noCommentView.setVisibility(View.GONE);


        // The list gets two fifths of the screen height, with the integer division done first: a
        // 1999 px screen gives 399 * 2 = 798 px.
        int screenFifth = AppUtils.getScreenHeight(this) / 5;

        commentsRecycler.getLayoutParams().height = screenFifth * 2;

        // Not hideable, so the close button and the overlay return the sheet to collapsed rather
        // than off screen.
        bottomSheetBehavior.setHideable(false);

        commentsRecycler.setLayoutManager(new LinearLayoutManager(this));

        // The add button is enabled only while the trimmed text is non-empty; the check runs on
        // each change, not at setup.
        commentEditText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int start, int before, int count) {
                // handle edit text
                if (TextUtils.isEmpty(charSequence.toString().trim())) {
                    // disable add comment button
                    addCommentButton.setEnabled(false);
                } else {
                    // enable add comment button
                    addCommentButton.setEnabled(true);
                }
            }

            @Override
            public void afterTextChanged(Editable editable) {

            }
        });

        closeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                bottomSheetBehavior.setState(BottomSheetBehavior.STATE_COLLAPSED);
            }
        });

        // Tapping the dimmed overlay collapses the sheet, as the close button does.
        overlayView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                bottomSheetBehavior.setState(BottomSheetBehavior.STATE_COLLAPSED);
            }
        });

        bottomSheetBehavior.setBottomSheetCallback(new BottomSheetBehavior.BottomSheetCallback() {
            @Override
            public void onSlide(View view, float slideOffset) {

            }

            @Override
            public void onStateChanged(View view, int state) {

                // The overlay shows in every state except collapsed, including dragging and
                // settling, so it appears as soon as the sheet is pulled.
                if (state != BottomSheetBehavior.STATE_COLLAPSED) {
                    overlayView.setVisibility(View.VISIBLE);
                } else {
                    overlayView.setVisibility(View.GONE);
                }

                // Each expand calls loadComments, which makes a request only when no list is
                // cached for the current item.
                if (state == BottomSheetBehavior.STATE_EXPANDED) {
                    loadComments();
                }
            }
        });
    }

    /**
     * Fills the sheet for videos.get(currentPosition). When a list and adapter already exist, it
     * reuses them and makes no request. Otherwise it installs a fresh list and adapter and fills
     * them with one network request.
     */
    public final void loadComments() {

        ModelVideos video = videos.get(currentPosition);
        noCommentView.setVisibility(View.GONE);
        // The count in the title comes from video.commentCount, not from the number of loaded comments.
        bottomSheetTitle.setText("Comments(" + video.commentCount + ")");

        // Both are non-null only after an earlier call for this item; clearComments nulls them
        // together.
        if (comments != null && commentAdapter != null) {

            if (comments.isEmpty()) {
                noCommentView.setVisibility(View.VISIBLE);
            } else {
                commentAdapter.notifyDataSetChanged();
            }

            return;
        }

        // A new list object per request is what the loadingComments identity check relies on.
        comments = new ArrayList<>();

        commentAdapter = new CommentAdapter(this, comments);
        commentsRecycler.setAdapter(commentAdapter);

        bottomSheetProgress.setVisibility(View.VISIBLE);

        // The list this request fills; clearComments drops it when the feed moves to another video.
        final ArrayList<ModelComment> loadingComments = comments;
        VideoApi.getRequest(VideoApi.commentListUrl(video.videoId), null, new TextHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, String response) {
                // Compares identity, not contents: once clearComments has set the field to null,
                // or a later load has made a new list, this response is stale and is dropped.
                if (loadingComments != comments) {
                    return;
                }

                try {

                    Logger.logDebug("MyResComment", response);

                    // If parsing fails partway, the load counts as failed and its entries are
                    // dropped.
                    JsonParser.parseComments(new JSONArray(response), comments);

                } catch (Exception e) {
                    // Sends parse errors down the failure path, so both cases clear the list and
                    // show the same toast.
                    onFailure(statusCode, headers, response, e);
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, String error, Throwable th) {
                th.printStackTrace();
                if (loadingComments == comments) {
                    // Dropped, so the next expand asks again.
                    clearComments();
                    AppUtils.showToast(VDODetCheck.this, "Failed to load comments");
                }
            }

            @Override
            public void onFinish() {
                super.onFinish();

                // Hidden before the staleness check, so even a dropped response removes the
                // spinner.
                bottomSheetProgress.setVisibility(View.GONE);
                if (loadingComments != comments) {
                    return;
                }
                commentAdapter.notifyDataSetChanged();

                // An expand while loading may have shown it; only an empty result keeps it.
                noCommentView.setVisibility(View.GONE);

                if (comments.isEmpty()) {
                    noCommentView.setVisibility(View.VISIBLE);
                }
            }
        });
    }

    /**
     * Replaces the feed with the videos returned for the page text. Players stop and the list
     * empties before the request, so the old page is gone even when the request fails.
     */
    public final void loadPage(String page) {

        JZVideoPlayer.releaseAllVideos();

        // Hides the keyboard opened by the page field, when any view holds focus.
        View view = this.getCurrentFocus();
        if (view != null) {
            InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
        }

        videos.clear();
        detailsAdapter.notifyDataSetChanged();

        // Built once and reused by later loads.
        if (progressDialog == null) {
            progressDialog = new AlertDialog.Builder(this).create();
            progressDialog.setMessage("Loading");
        }

        if (!progressDialog.isShowing()) {
            progressDialog.show();
        }

        // The page text is appended directly to the base URL, so "3" requests apiUrl + "3".
        VideoApi.client.get(CustomApp.apiUrl + page, null, new TextHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, String response) {

                try {

                    JsonParser.parseVideos(new JSONArray(response), videos);

                } catch (Exception e) {
                    // On a parse error the toast shows the exception message after "Failed".
                    e.printStackTrace();
                    AppUtils.showToast(VDODetCheck.this, "Failed" + e.getMessage());
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, String error, Throwable th) {
                AppUtils.showToast(VDODetCheck.this, "Failed");
            }

            @Override
            public void onFinish() {
                super.onFinish();

                // onFinish runs after both success and failure, so the dialog is always dismissed
                // and the adapter refreshed.
                if (progressDialog.isShowing()) {
                    progressDialog.dismiss();
                }

                detailsAdapter.notifyDataSetChanged();
                // Posted so the nudge runs after the RecyclerView has laid out the new items.
                detailsRecycler.post(new Runnable() {
                    @Override
                    public void run() {
                        nudgeScroll();
                    }
                });
            }
        });
    }

    /**
     * Hides the empty view and, when a list is loaded, empties it, refreshes the adapter and nulls
     * both fields. The next loadComments then fetches again, and responses still in flight no
     * longer match. With no adapter, only the empty view changes.
     */
    public final void clearComments() {

        noCommentView.setVisibility(View.GONE);

        if (commentAdapter != null) {
            comments.clear();
            commentAdapter.notifyDataSetChanged();
            comments = null;
            commentAdapter = null;
        }
    }

    /**
     * Scrolls by one pixel and then by zero, each on a later pass of the main queue. The list then
     * makes a scroll that ends idle, and the scroll listener snaps to the new items and runs
     * without user input.
     */
    public final void nudgeScroll() {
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
     * Cancels any pending hide before posting a new one, so only the latest call counts: two taps
     * 1 s apart hide the bar 2.5 s after the second.
     */
    public final void scheduleHideActionBar() {
        handler.removeCallbacks(hideActionBarRunnable);
        handler.postDelayed(hideActionBarRunnable, 2500);
    }
}

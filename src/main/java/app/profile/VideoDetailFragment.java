/*
 * Shows a vertically paged, full-screen video feed. A RecyclerView with a PagerSnapHelper shows
 * one item per page, and each time scrolling settles the snapped item becomes the current video:
 * its player starts, a view is counted, and its action bar and count views are bound. Pages come
 * from loadVideos, driven by a shared ModelLoadingHelper that tracks page, in-flight and
 * end-of-feed state, and the feed is reloaded by swipe-to-refresh or by bus events. A bottom sheet
 * lists comments for the current video, fetched on first open and dropped by clearComments when
 * the feed moves on; add, edit and delete mark rows pending until the server answers. Like,
 * download or share, report, delete and profile actions arrive through the adapter listener, and
 * finished downloads feed an interstitial ad counter.
 */
package app.profile;

import android.Manifest;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.SystemClock;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Patterns;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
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
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import app.CustomApp;
import app.media.AppUtils;
import app.media.Events;
import app.media.FavoritesDb;
import app.media.JsonParser;
import app.media.KeyboardWatcher;
import app.media.Logger;
import app.media.ShareHelper;
import app.media.VideoApi;
import app.media.VideoCacheHelper;
import app.media.VideoDownloader;
import app.progress.DownloadProgressDialog;
import adapter.CommentAdapter;
import adapter.VideoDetailsAdapter;

import androidx.recyclerview.widget.PagerSnapHelper;
import androidx.recyclerview.widget.SnapHelper;

import cn.jzvd.JZVideoPlayer;
import cn.jzvd.JZVideoPlayerStandard;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.belrerix.core.AllUserProfileActivity;
import com.belrerix.core.SplashScreenActivity;
import com.belrerix.core.Sure;
import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestBuilder;
import com.bumptech.glide.request.RequestOptions;
import com.daimajia.numberprogressbar.NumberProgressBar;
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

public class VideoDetailFragment extends BaseFragment {

    /**
     * Paged feed list; the scroll listener registered in onCreateView turns each settled page into
     * the current video.
     */
    private RecyclerView detailsRecycler;
    private SwipeRefreshLayout refreshLayout;
    private VideoDetailsAdapter videoAdapter;
    /**
     * Paging state read by onScrolled and written by loadVideos. It is created only when null, so
     * page, loading and end flags survive a new view on the same fragment instance.
     */
    private ModelLoadingHelper loadingHelper;
    /**
     * Backing list handed to videoAdapter and changed in place, so the adapter only needs notify
     * calls. It can be seeded from SplashScreenActivity.videos before the first fetch.
     */
    private ArrayList<ModelVideos> videos = new ArrayList<>();
    /**
     * Item at currentPosition as of the last settled scroll. Comments, downloads, reports and
     * video deletion all act on it, so it is null until the first settle.
     */
    private ModelVideos video;
    /**
     * Adapter position of the snapped view, set only when the scroll state becomes idle.
     */
    private int currentPosition;
    /**
     * List size before a page is appended; it is the start index passed to
     * notifyItemRangeInserted.
     */
    private int loadedCount;
    /**
     * Download count view inside the current page, rebound on every settle so onDownloaded updates
     * the visible page.
     */
    private TextView downloadCountView;
    /**
     * Player found in the snapped view. It stays null until a playable page settles, which
     * playVideoIfNeeded checks for.
     */
    private JZVideoPlayerStandard videoPlayer;
    /**
     * Static, so they hold the views from whichever fragment view last called bindUploadProgress.
     * The static helpers below act on those views without an instance.
     */
    private static View progressUploadLayout;
    private static ImageView progressUploadImage;
    private static NumberProgressBar progressUploadBar;
    private FavoritesDb favoriteStore;
    /**
     * Action bar of the current page. hideActionBarTask hides it 2.5 s after it is shown, and the
     * settle handler makes the previous one visible again before rebinding.
     */
    private View actionBarLayout;
    /**
     * Comment count view inside the current page, written together with the sheet title by
     * updateCounts.
     */
    private TextView commentsCountView;

    /**
     * Both stay null until loadComments builds them for the current video. clearComments sets them
     * back to null, and loadComments reads that null as the signal to fetch again.
     */
    private CommentAdapter commentAdapter;
    private ArrayList<ModelComment> comments;

    /**
     * Sheet and its child views are created once in setupCommentSheet, which must run before any
     * comment method touches them.
     */
    private BottomSheetDialog bottomSheetDialog;
    private RecyclerView commentsRecycler;
    private ProgressBar commentsProgress;
    private EditText commentInput;
    private Button submitButton;
    private TextView commentsTitle;
    private View closeSheetButton;
    private View emptyCommentsView;

    // Releated to Comment edit feature
    private int editPosition;

    /**
     * Replaced by a fresh instance each time an ad is closed, so the next show uses a new load.
     */
    private InterstitialAd interstitialAd;
    /**
     * Downloads finished during this fragment's life; onDownloadCounted compares it with fixed
     * thresholds.
     */
    private int adCounter = 0;

    /**
     * Created at field initialisation, so it posts to the looper of the thread that constructs the
     * fragment.
     */
    private Handler handler = new Handler();

    /**
     * Public no-argument constructor, which the framework needs to re-create the fragment.
     */
    public VideoDetailFragment() {
    }

    /**
     * Posted with a delay, so the bar it hides may already have been replaced or cleared by then;
     * hence the null check.
     */
    private Runnable hideActionBarTask = new Runnable() {
        @Override
        public void run() {
            if (actionBarLayout != null)
                actionBarLayout.setVisibility(View.GONE);
        }
    };

    /**
     * Must run before setUploadProgress, showUploadProgress or hideUploadProgress have any effect,
     * because they do nothing while the static views are null. The overlay starts hidden.
     */
    public static void bindUploadProgress(View fragmentView) {
        progressUploadLayout = fragmentView.findViewById(R.id.layoutProgressUpload);
        progressUploadImage = (ImageView) fragmentView.findViewById(R.id.imgUploadProgressViewFSwipe);
        progressUploadBar = (NumberProgressBar) fragmentView.findViewById(R.id.progressBarUploadViewFswipe);
        progressUploadLayout.setVisibility(View.GONE);
    }

    /**
     * Silently ignored until a view has been bound.
     */
    public static void setUploadProgress(int progress) {
        if (progressUploadBar != null)
            progressUploadBar.setProgress(progress);
    }

    /**
     * Resets the bar to 0 on hide, so the next show starts from an empty bar. Only the layout is
     * null-checked; the bar is bound in the same call.
     */
    public static void hideUploadProgress() {
        if (progressUploadLayout != null) {
            progressUploadLayout.setVisibility(View.GONE);
            progressUploadBar.setProgress(0);
        }
    }

    /**
     * Loads the thumbnail with Glide, scaled with fitCenter, into the overlay image and resets
     * progress to 0 before any setUploadProgress calls arrive.
     */
    public static void showUploadProgress(String thumb) {
        if (progressUploadLayout != null) {
            progressUploadLayout.setVisibility(View.VISIBLE);
            RequestBuilder<Drawable> drawableImageRequestBuilder = Glide.with(progressUploadImage).load(thumb);
            drawableImageRequestBuilder.apply(new RequestOptions().fitCenter());
            drawableImageRequestBuilder.into(progressUploadImage);
            progressUploadBar.setProgress(0);
        }
    }

    /**
     * Appends a pending row at once, then posts it. A success with an id confirms the row; a
     * failure or a non-200 code removes it again.
     */
    private void addComment(final String commentText) {

        // Without a signed-in user nothing is added and no request is sent.
        UserModel currentUser = AppUtils.getCurrentUser();
        if (currentUser == null)
            return;

        emptyCommentsView.setVisibility(View.GONE);

        // Placeholder row: id -1 and pending true mark it as not yet stored. It keeps that state
        // until the server returns a real id.
        final ModelComment comment = new ModelComment();
        comment.userId = currentUser.userId;
        comment.avatarUrl = currentUser.getAvatarUrl();
        comment.name = currentUser.name;
        comment.time = "now";
        comment.message = commentText;
        comment.id = -1;
        comment.pending = true;

        comments.add(comment);
        commentAdapter.notifyItemInserted(comments.size() - 1);

        // Captured for the callbacks. Because the row was just appended, this is comments.size() -
        // 1 at this moment.
        final int position = comments.indexOf(comment);

        commentsRecycler.smoothScrollToPosition(position);

        RequestParams params = new RequestParams();
        params.put("user", currentUser.userId);
        // The video id comes from the list entry at currentPosition, which is the same item as
        // video once scrolling has settled.
        params.put("id", videos.get(currentPosition).videoId);
        params.put("comment", commentText.trim());

        VideoApi.postRequest(VideoApi.commentAddUrl(), params, new TextHttpResponseHandler() {
            @Override
            public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                throwable.printStackTrace();
                // Removes the row at the index captured when it was inserted.
                commentAdapter.removeItem(position);
                AppUtils.showToast(VideoDetailFragment.this.getActivity(), "Failed to add comment");
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, String response) {

                try {
                    Logger.logDebug("MyCommentAdd", response);
                    JSONObject obj = new JSONObject(response);
                    int code = obj.getInt("code");

                    // A 200 reply carries a values array of name/value pairs, and only the id pair
                    // matters. For example, values [{"name":"id","value":57}] sets id to 57,
                    // clears pending, redraws the row and raises the video's comment count by one.
                    if (code == 200) {
                        JSONArray array = obj.getJSONArray("values");
                        for (int j = 0; j < array.length(); j++) {
                            JSONObject subObject = array.getJSONObject(j);

                            String key = subObject.getString("name");
                            if (key.equals("id")) {
                                comment.id = subObject.getInt("value");
                                comment.pending = false;
                                commentAdapter.notifyItemChanged(position);
                                video.commentCount++;
                                updateCounts();
                            }
                        }
                    } else {
                        throw new JSONException("code " + code); // removed below, as a failure
                    }

                } catch (Exception e) {
                    e.printStackTrace();
                    // Looks up the row's current index rather than the captured one, then removes
                    // it the same way as a network failure.
                    commentAdapter.removeItem(comments.indexOf(comment));
                    AppUtils.showToast(VideoDetailFragment.this.getActivity(), "Failed to add comment");
                }


            }

            @Override
            public void onFinish() {
                super.onFinish();
                // Runs after either outcome. If the only comment was just removed, the list is
                // empty again and the placeholder image comes back.
                if (comments.isEmpty()){
                    emptyCommentsView.setVisibility(View.VISIBLE);
                }
            }
        });
    }

    @Override
    public void onPause() {
        super.onPause();
        // Pauses whichever player is active when the fragment leaves the foreground.
        JZVideoPlayer.goOnPlayOnPause();
    }

    /**
     * Marks the row pending and asks the server to delete it. The row is removed only on code 200;
     * any other reply, parse error or network error clears pending and keeps the row.
     */
    private void deleteComment(final int position) {

        // Needs a signed-in user, because the user id and token are read directly and sent with
        // the request.
        UserModel currentUser = AppUtils.getCurrentUser();
        int userId = currentUser.userId;
        String token = currentUser.token;
        int commentId = comments.get(position).id;
        final ModelComment comment = comments.get(position);
        comment.pending = true;
        commentAdapter.notifyItemChanged(position);

        RequestParams params = new RequestParams();
        params.put("user", userId);
        params.put("id", commentId);
        params.put("key", token);

        VideoApi.postRequest(VideoApi.commentDeleteUrl(), params, new TextHttpResponseHandler() {
            @Override
            public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                throwable.printStackTrace();
                AppUtils.showToast(VideoDetailFragment.this.getActivity(), "Failed to delete comment");
                comment.pending = false;
                commentAdapter.notifyItemChanged(position);
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, String response) {
                try {
                    Logger.logDebug("CommentDleted", response);
                    JSONObject obj = new JSONObject(response.trim());
                    int code = obj.getInt("code");

                    if (code == 200) {
                        // Removes by the position captured when the delete started, then lowers
                        // the count shown on the page and in the sheet.
                        commentAdapter.removeItem(position);
                        video.commentCount--;
                        updateCounts();
                    } else {
                        AppUtils.showToast(VideoDetailFragment.this.getActivity(), "Failed to delete comment");
                        comment.pending = false;
                        commentAdapter.notifyItemChanged(position);
                    }

                } catch (Exception e) {
                    AppUtils.showToast(VideoDetailFragment.this.getActivity(), "Failed to delete comment");
                    comment.pending = false;
                    commentAdapter.notifyItemChanged(position);
                }
            }
        });


    }

    /**
     * Deletes the current video on the server behind a blocking dialog. On code 200 the item
     * leaves the feed and the feed re-settles.
     */
    private void deleteVideo() {

        final UserModel currentUser = AppUtils.getCurrentUser();
        if (currentUser == null)
            return;

        // Cannot be cancelled by the user; onFinish dismisses it whatever the outcome.
        final AlertDialog progressDialog = new AlertDialog.Builder(getActivity()).create();
        progressDialog.setMessage("Please wait while deleting video");
        progressDialog.setCancelable(false);
        progressDialog.show();

        RequestParams params = new RequestParams();
        params.put("user", currentUser.userId);
        params.put("key", currentUser.token);
        // This request identifies the video by mediaId, while the comment requests use videoId.
        params.put("id", video.mediaId);

        VideoApi.postRequest(VideoApi.videoDeleteUrl(), params, new TextHttpResponseHandler() {
            @Override
            public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                throwable.printStackTrace();
                AppUtils.showToast(VideoDetailFragment.this.getActivity(), "Failed to delete");
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, String response) {

                try {
                    Logger.logDebug("MyVideoDelete", response);
                    JSONObject obj = new JSONObject(response.trim());
                    int code = obj.getInt("code");

                    if (code == 200) {
                        AppUtils.showToast(VideoDetailFragment.this.getActivity(), "Video Deleted");
                        // Removes the item at currentPosition, which is the page the delete was
                        // started from.
                        videoAdapter.removeItem(currentPosition);
                        // Removing an item does not by itself end a scroll. The small scroll makes
                        // the idle handler run, so the page now under the snap becomes current and
                        // gets a player.
                        nudgeScroll();
                        // Publishes the deleted video on the event bus for other subscribers.
                        Events.postVideo(video);
                        if (videos.isEmpty()){

                        }
                    } else {
                        AppUtils.showToast(VideoDetailFragment.this.getActivity(), "Failed to delete");
                    }

                } catch (Exception e) {
                    e.printStackTrace();
                    AppUtils.showToast(VideoDetailFragment.this.getActivity(), "Something went wrong");
                }


            }

            @Override
            public void onFinish() {
                if (progressDialog.isShowing())
                    progressDialog.dismiss();
            }
        });
    }

    /**
     * Reuses the list already loaded for this video if there is one; otherwise builds a new list
     * and adapter and fetches from the server. Responses for a list that has since been dropped
     * are ignored.
     */
    private void loadComments() {

        emptyCommentsView.setVisibility(View.GONE);
        // Refreshes the title at once from the video's stored count, before any fetch returns.
        updateCounts();

        // Cached path: only the empty image or a redraw is needed, and no request is sent.
        if (comments != null && commentAdapter != null) {
            if (comments.isEmpty())
                emptyCommentsView.setVisibility(View.VISIBLE);
            else
                commentAdapter.refresh();

            return;
        }

        comments = new ArrayList<>();
        commentAdapter = new CommentAdapter(getActivity(), comments);
        commentsRecycler.setAdapter(commentAdapter);


        // Any action other than Delete is treated as a request to edit that row.
        commentAdapter.setListener(new CommentAdapter.CommentListener() {
            @Override
            public void onAction(String action, int position) {
                if (action.equals("Delete")) {
                    deleteComment(position);
                } else {
                    startEdit(position);
                }

            }
        });


        commentsProgress.setVisibility(View.VISIBLE);
        // The list this request fills; clearComments drops it when the feed moves to another video.
        final ArrayList<ModelComment> loadingComments = comments;
        VideoApi.getRequest(VideoApi.commentListUrl(video.videoId), null, new TextHttpResponseHandler() {
            @Override
            public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                throwable.printStackTrace();
                if (loadingComments == comments) {
                    clearComments(); // the next open asks again
                    AppUtils.showToast(VideoDetailFragment.this.getActivity(), "Failed to load comments");
                }
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, String response) {
                // A reply for a list that was dropped after the request started is discarded, so
                // it never fills the next video's sheet.
                if (loadingComments != comments)
                    return;
                try {
                    Logger.logDebug("MyResComment", response);
                    JSONArray array = new JSONArray(response);
                    // Fills the list from the array, then takes the comment count from the list
                    // size, replacing the count stored on the video.
                    JsonParser.parseComments(array, comments);
                    video.commentCount = comments.size();
                    updateCounts();

                } catch (Exception e) {
                    // A body that fails to parse is handled like a network failure: the list is
                    // dropped and the next open fetches again. The later onFinish then sees
                    // comments as null and returns early.
                    onFailure(statusCode, headers, response, e);
                }
            }

            @Override
            public void onFinish() {
                super.onFinish();
                // Hidden before the staleness check, so the spinner never stays on after a
                // discarded reply.
                commentsProgress.setVisibility(View.GONE);
                if (loadingComments != comments)
                    return;
                commentAdapter.refresh();
                if (comments.isEmpty()) {
                    emptyCommentsView.setVisibility(View.VISIBLE);
                } else {
                    // Scrolls to the last comment, the end where addComment appends new ones.
                    commentsRecycler.scrollToPosition(comments.size() - 1);
                }
            }
        });
    }

    /**
     * Fetches the page described by loadingHelper. With cleanPrevious the old list is cleared only
     * once a non-empty page arrives, so a failed or empty refresh keeps the current feed.
     */
    private void loadVideos(final boolean cleanPrevious) {

        // Set here and also by onScrolled before posting; onFinish clears it after every outcome.
        loadingHelper.loading = true;
        Logger.logDebug("MyModelHelper", loadingHelper.toString());


        VideoApi.postRequest(AppUtils.buildLoadingUrl(9, loadingHelper), null, new TextHttpResponseHandler() {
            @Override
            public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                throwable.printStackTrace();
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, String response) {
                try {
                    Logger.logDebug("MyResVideo", response);
                    JSONArray array = new JSONArray(response.trim());
                    // An empty page sets reachedEnd, which stops onScrolled from asking for more
                    // until refreshVideos resets the helper.
                    if (array.length() > 0) {

                        if (cleanPrevious && !videos.isEmpty()) {
                            videos.clear();
                            videoAdapter.notifyDataSetChanged();
                        }

                        // Notifies exactly the rows the parser appended. For example, 12 items
                        // before and 22 after gives notifyItemRangeInserted(12, 10).
                        loadedCount = videos.size();
                        JsonParser.parseVideosWithAds(array, videos, 9);
                        videoAdapter.notifyItemRangeInserted(loadedCount, videos.size() - loadedCount);
                    } else {
                        loadingHelper.reachedEnd = true;
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    // A malformed body also ends paging, so a bad reply is not requested again on
                    // every scroll.
                    loadingHelper.reachedEnd = true;
                }
            }

            @Override
            public void onFinish() {
                super.onFinish();
                loadingHelper.loading = false;
                // Re-settles the feed so the idle handler binds the current page. This matters
                // after the first load, when no scroll has happened yet.
                nudgeScroll();
                refreshLayout.setRefreshing(false);
            }
        });
    }

    /**
     * Builds the comment sheet once and wires its input, buttons and lifecycle. Opening the sheet
     * resets it to reply mode and loads comments.
     */
    private void setupCommentSheet() {

        View bottomSheetView = getLayoutInflater().inflate(R.layout.bottomsheet_comment, null);
        bottomSheetDialog = new BottomSheetDialog(getActivity());
        bottomSheetDialog.setContentView(bottomSheetView);

        commentsRecycler = (RecyclerView) bottomSheetView.findViewById(R.id.recyclerViewCommentBottomSheet);
        commentsProgress = (ProgressBar) bottomSheetView.findViewById(R.id.progressBarBottomSheet);
        commentInput = (EditText) bottomSheetView.findViewById(R.id.edtCommentDetails);
        submitButton = (Button) bottomSheetView.findViewById(R.id.btnAddComment);
        closeSheetButton = bottomSheetView.findViewById(R.id.imgCloseBottomSheetDetails);
        commentsTitle = (TextView) bottomSheetView.findViewById(R.id.txtBottomSheetTitle);
        emptyCommentsView = bottomSheetView.findViewById(R.id.imgNoCommentView);

        commentsProgress.setVisibility(View.GONE);
        emptyCommentsView.setVisibility(View.GONE);

        // The list takes two fifths of the screen height. For example, a 2000 px screen gives an
        // offset of 400 and a height of 800.
        int offset = AppUtils.getScreenHeight(getActivity()) / 5;
        commentsRecycler.getLayoutParams().height = offset * 2;


        LinearLayoutManager layoutManager = new LinearLayoutManager(getActivity());
        commentsRecycler.setLayoutManager(layoutManager);

        commentInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Submit is enabled only while the trimmed text is non-empty, so whitespace alone
                // cannot be sent.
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

                // Returns without sending when AppUtils.requireLogin reports false.
                if (!AppUtils.requireLogin(VideoDetailFragment.this.getActivity()))
                    return;

                String text = commentInput.getText().toString().trim();
                if (TextUtils.isEmpty(text)) {
                    commentInput.setError("Required");
                } else {
                    KeyboardWatcher.hideKeyboard(v);
                    // The text is split on runs of whitespace and rejected when
                    // AppUtils.areAllBanned returns true for those words. The input keeps its text
                    // in that case.
                    String[] words = text.split("\\s+");
                    if (AppUtils.areAllBanned(words)) {
                        AppUtils.showToast(VideoDetailFragment.this.getActivity(), "Comment contains abusive words");
                    } else {
                        // Cleared before dispatch, so the field is empty whether the request
                        // succeeds or fails.
                        commentInput.setText("");
                        // The button label sets the mode: startEdit sets it to Edit, and
                        // submitEditedComment and onShow set it back to Reply. The comparison
                        // ignores case.
                        if (submitButton.getText().toString().equalsIgnoreCase("edit")) {
                            submitEditedComment(text);
                        } else {
                            addComment(text);
                        }
                    }
                }
            }
        });

        closeSheetButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (bottomSheetDialog.isShowing())
                    bottomSheetDialog.dismiss();
            }
        });

        bottomSheetDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {

            }
        });

        bottomSheetDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {

            }
        });

        bottomSheetDialog.setOnShowListener(new DialogInterface.OnShowListener() {
            @Override
            public void onShow(DialogInterface dialog) {
                // The input and mode are reset each time the sheet opens, before comments are
                // shown.
                commentInput.setText("");
                submitButton.setText("Reply"); // an edit left open ends with the sheet
                loadComments();
            }
        });

    }

    @Override
    public void onResume() {
        super.onResume();
        // Casts the host to Sure, so the fragment must be hosted by that activity. Playback
        // resumes only when that activity reports the home tab as selected.
        if (((Sure) getActivity()).isHomeTabSelected()) {
            playVideoIfNeeded();
        }
    }

    /**
     * Writes the same formatted count to the sheet title and to the current page. It needs video
     * and commentsCountView to be set, which the settle handler does.
     */
    private void updateCounts() {
        String commentCount = AppUtils.formatCount(video.commentCount);
        commentsTitle.setText("Comments(" + commentCount + ")");
        commentsCountView.setText(commentCount);
    }

    /**
     * Each call creates and loads a new ad. The close listener calls this method again, so a
     * freshly loaded ad is ready for the next showAd.
     */
    private void loadAd() {
        interstitialAd = new InterstitialAd(getActivity());
        interstitialAd.setAdUnitId(getString(R.string.google_full_screen));
        interstitialAd.loadAd(AppUtils.buildLoadingAdRequest());
        interstitialAd.setAdListener(new AdListener() {
            @Override
            public void onAdClosed() {
                super.onAdClosed();
                loadAd();
            }
        });
    }

    /**
     * The request code is reused as the selected-app value, so the code used to ask for storage
     * permission must be that value. The download is retried only if permission is now granted.
     */
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (ContextCompat.checkSelfPermission(getActivity(),
                Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED) {
            downloadVideo(requestCode);
        }
    }

    /**
     * Works as a toggle: an unstarted player starts, a playing one pauses, and any other state
     * resumes. Calling it twice on a playing video pauses and then resumes it.
     */
    public void playVideoIfNeeded() {

        if (videoPlayer == null)
            return;

        // player state 0: not started yet, 3: playing
        if (videoPlayer.currentState == JZVideoPlayer.CURRENT_STATE_NORMAL)
            videoPlayer.startVideo();
        else if (videoPlayer.currentState == JZVideoPlayer.CURRENT_STATE_PLAYING)
            JZVideoPlayer.goOnPlayOnPause();
        else JZVideoPlayer.goOnPlayOnResume();
    }

    private void openUserProfile() {
        // Builds a partial user from the uploader fields of the current item. That is enough for
        // the profile screen to open before it loads more.
        UserModel model = new UserModel();
        model.userId = videos.get(currentPosition).uploaderId;
        model.avatarUrl = videos.get(currentPosition).getUploaderImage();
        model.name = videos.get(currentPosition).uploader;

        Intent intent = new Intent(getActivity(), AllUserProfileActivity.class);
        intent.putExtra("user_model", model);
        startActivity(intent);
        // Slides the new screen in from the right while this one stays in place.
        getActivity().overridePendingTransition(R.anim.right_to_left, R.anim.nothing);
    }

    /**
     * Stops all players, resets paging to the first page, shows the spinner and loads with
     * cleanPrevious. The old items stay until the new page arrives.
     */
    public void refreshVideos() {
        JZVideoPlayer.releaseAllVideos();
        loadingHelper.reset(); // from the first page again
        refreshLayout.setRefreshing(true);
        loadVideos(true);
    }


    /**
     * Drops the loaded comments so the next loadComments fetches for the new video. The list is
     * emptied and redrawn before being released, so the attached adapter shows nothing in between.
     * It does nothing when no adapter exists.
     */
    private void clearComments() {
        emptyCommentsView.setVisibility(View.GONE);
        if (commentAdapter != null) {
            comments.clear();
            commentAdapter.refresh();
            comments = null;
            commentAdapter = null;
        }
    }

    /**
     * Re-enables adapter functions, then scrolls by one pixel and by zero on the following frame.
     * The short scroll ends in an idle state, which re-runs the settle handler for whatever page
     * is snapped.
     */
    private void nudgeScroll() {
        videoAdapter.enableFunctions();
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

    private void showDeleteDialog() {
        final AlertDialog.Builder dialog = new AlertDialog.Builder(getActivity());
        dialog.setTitle("Delete");
        dialog.setMessage("Are you sure you want to delete this video?");
        dialog.setCancelable(true);
        // Only this button deletes; cancel or back just closes the dialog.
        dialog.setPositiveButton("Delete", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                deleteVideo();
            }
        });

        dialog.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });

        dialog.show();
    }

    /**
     * With no ad object this only starts loading, so that call shows nothing.
     */
    private void showAd() {
        if (interstitialAd == null) {
            loadAd();
        } else {
            interstitialAd.show();
        }
    }

    /**
     * Ads are shown on the 1st, 3rd, 6th, 9th and 12th finished download only. For example, the
     * 5th download shows nothing, the 6th shows an ad, and none are shown after the 12th.
     */
    public void onDownloadCounted() {
        adCounter++;
        Logger.logDebug("myAds", "ADS_COUNTER_DOWNLOAD : " + adCounter);
        if (adCounter == 1 || adCounter == 3 || adCounter == 6 || adCounter == 9 || adCounter == 12) {
            showAd();
        }
    }

    /**
     * Report form with a type choice, name, email and message. It is built with autoDismiss off so
     * that invalid input can keep it open, and the positive callback dismisses it itself after
     * validation.
     */
    private void showReportDialog() {

        MaterialDialog.Builder builder = new MaterialDialog.Builder(getActivity());
        builder.title("Report Video");
        builder.customView(R.layout.dialog_report, true);
        builder.autoDismiss(false);
        builder.positiveText("submit");
        builder.negativeText("cancel");

        final MaterialDialog dialog = builder.build();
        View dialogView = dialog.getCustomView();

        final RadioGroup reportGroup = (RadioGroup) dialogView.findViewById(R.id.radioGroupReport);
        final EditText messageInput = (EditText) dialogView.findViewById(R.id.edtMessageReport);
        final EditText nameInput = (EditText) dialogView.findViewById(R.id.edtNameReport);
        final EditText emailInput = (EditText) dialogView.findViewById(R.id.edtEmailReport);

        String[] titles = {"Copyrighted", "Sexual", "Other"};

        try {
            for (int index = 0; index < 3; index++) {
                RadioButton radioButton = new RadioButton(getActivity());
                // Ids start at 1 so no button shares the -1 that getCheckedRadioButtonId returns
                // when nothing is checked.
                radioButton.setId(index + 1);
                radioButton.setText(titles[index]);
                reportGroup.addView(radioButton);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }


        dialog.show();

        builder.onPositive(new MaterialDialog.SingleButtonCallback() {
            @Override
            public void onClick(final MaterialDialog dialog, DialogAction which) {

                int selectedId = reportGroup.getCheckedRadioButtonId();
                RadioButton selectedRadio = (RadioButton) reportGroup.findViewById(selectedId);

                String msg = messageInput.getText().toString().trim();
                String name = nameInput.getText().toString().trim();
                String email = emailInput.getText().toString().trim();

                // Checks run in order: report type, name, email present, email format, then
                // message. Only the first failing check is reported, with focus moved to its
                // field.
                if (selectedId == -1) {
                    AppUtils.showToast(VideoDetailFragment.this.getActivity(), "Please select any report type");
                } else if (TextUtils.isEmpty(name)) {
                    nameInput.requestFocus();
                    nameInput.setError("Required");
                } else if (TextUtils.isEmpty(email)) {
                    emailInput.requestFocus();
                    emailInput.setError("Required");
                } else if (!Patterns.EMAIL_ADDRESS.matcher(email).matches()) {
                    emailInput.requestFocus();
                    emailInput.setError("Enter valid email");
                } else if (TextUtils.isEmpty(msg)) {
                    messageInput.requestFocus();
                    messageInput.setError("Required");
                } else {

                    dialog.dismiss();

                    String reportType = selectedRadio.getText().toString();
                    String version = Build.VERSION.RELEASE;
                    // The type, the video id and the OS release are appended to the message, so
                    // they reach the server inside the single message parameter.
                    msg += " ==== VIDEO_ID: " + video.videoId + " ==== (REPORT_TYPE: " + reportType + ") ==== (APP_VER: 1.0 ::: OS: " + version + ")";
                    Logger.logDebug("MYREPORT", msg);
                    submitReport(name, email, msg);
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
     * Runs a chain of guards: storage permission, share app availability, an already saved file,
     * then network. Only then does it download with a progress dialog. selectedApp 1 means save
     * only; other values share through ShareHelper.
     */
    private void downloadVideo(final int selectedApp) {

        // If permission is missing the method stops here; onRequestPermissionsResult calls it
        // again with the same value once permission is granted.
        if (!AppUtils.checkStoragePermission(getActivity(), selectedApp))
            return;

        if (!ShareHelper.checkShareApps(getActivity(), selectedApp))
            return;

        File file = AppUtils.getVideoFile(video);
        // A zero-length file counts as not downloaded, so it is fetched again rather than shared
        // empty.
        if (file != null && file.exists() && file.length() > 0) {
            if (selectedApp == 1)
                AppUtils.showToast(getActivity(), "Already downloaded");
            else
                ShareHelper.shareVideo(getActivity(), video, selectedApp);
            return;
        }

        if (!AppUtils.isNetworkConnected(getActivity())) {
            AppUtils.showToast(getActivity(), "No internet connectivity");
            return;
        }

        // Start downloading
        VideoDownloader.startDownload(video, selectedApp, new VideoDownloader.DownloadListener() {

            // Created in onStart; onProgress uses it without a null check, so it relies on onStart
            // being called first.
            private DownloadProgressDialog progressDialog;

            @Override
            public void onStart() {
                progressDialog = new DownloadProgressDialog(VideoDetailFragment.this.getActivity());
                progressDialog.setCancelable(false);
                progressDialog.show();
            }

            @Override
            public void onFailed() {
                try {
                    if (progressDialog != null && progressDialog.isShowing())
                        progressDialog.dismiss();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onSaveFailed() {
                AppUtils.showToast(VideoDetailFragment.this.getActivity(), "Downloading failed");
            }

            @Override
            public void onProgress(int progress) {
                progressDialog.setProgress(progress);
            }

            // The video parameter hides the field of the same name, so the count update has to
            // name VideoDetailFragment.this.video explicitly.
            @Override
            public void onDownloaded(File file, ModelVideos video, int selectedApp) {
                ShareHelper.shareVideo(VideoDetailFragment.this.getActivity(), video, selectedApp);
                AppUtils.showToast(VideoDetailFragment.this.getActivity(), "Downloading complete");
                VideoDetailFragment.this.video.downloads++;
                downloadCountView.setText(AppUtils.formatCount(VideoDetailFragment.this.video.downloads));
                // Each finished download counts toward the interstitial thresholds.
                onDownloadCounted();
            }
        });

    }

    private void scheduleHideActionBarTask() {
        // Removing the pending task first restarts the 2.5 s countdown instead of letting an older
        // one hide the bar early.
        handler.removeCallbacks(hideActionBarTask);
        handler.postDelayed(hideActionBarTask, 2500);
    }

    private void submitReport(final String name, final String email, final String message) {

        AppUtils.showToast(getActivity(), "Submitting report");

        RequestParams parameter = new RequestParams();
        parameter.put("email", email);
        parameter.put("name", name);
        parameter.put("message", message);

        Logger.logDebug("myParams", parameter.toString());

        VideoApi.postRequest(VideoApi.supportAddUrl(), parameter, new TextHttpResponseHandler() {
            @Override
            public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                throwable.printStackTrace();
                AppUtils.showToast(VideoDetailFragment.this.getActivity(), "Failed to submit report");
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, String response) {
                try {
                    Logger.logDebug("myRes", response);
                    JSONObject mainObj = new JSONObject(response);
                    // The code is read as a string and compared with "200". With org.json a
                    // numeric code is coerced to its string form, so both forms of the reply are
                    // accepted.
                    String code = mainObj.getString("code");
                    if (code.equals("200")) {
                        AppUtils.showToast(VideoDetailFragment.this.getActivity(), "Report submitted successfully");
                    } else {
                        AppUtils.showToast(VideoDetailFragment.this.getActivity(), "Failed to submit report");
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    AppUtils.showToast(VideoDetailFragment.this.getActivity(), "Failed to submit report");
                }
            }
        });
    }

    /**
     * Sends the edited text for the row at editPosition and marks it pending. The local message
     * changes only after the server returns code 200; otherwise the old text stays and pending is
     * cleared.
     */
    private void submitEditedComment(final String text) {

        // Reset first, so the sheet is back in reply mode even when the method returns early for a
        // missing user.
        submitButton.setText("Reply");
        UserModel currentUser = AppUtils.getCurrentUser();
        if (currentUser == null)
            return;

        final ModelComment comment = comments.get(editPosition);
        comment.pending = true;
        commentAdapter.notifyItemChanged(editPosition);

        RequestParams parameter = new RequestParams();
        parameter.put("commentid", comment.id);
        parameter.put("user", currentUser.userId);
        parameter.put("comment", text);
        parameter.put("id", video.videoId);

        Logger.logDebug("MyParamsComments", parameter.toString());

        VideoApi.postRequest(VideoApi.commentUpdateUrl(), parameter, new TextHttpResponseHandler() {
            @Override
            public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                throwable.printStackTrace();
                AppUtils.showToast(VideoDetailFragment.this.getActivity(), "Failed to edit comment");
                comment.pending = false;
                commentAdapter.notifyItemChanged(editPosition);
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, String response) {
                try {
                    JSONObject obj = new JSONObject(response);
                    // A non-200 code is thrown so that it takes the same path as a parse error.
                    if (obj.getInt("code") != 200)
                        throw new JSONException("code " + obj.getInt("code"));
                    comment.message = text;
                    comment.pending = false;
                    commentAdapter.notifyItemChanged(editPosition);
                } catch (Exception e) {
                    e.printStackTrace();
                    AppUtils.showToast(VideoDetailFragment.this.getActivity(), "Failed to edit comment");
                    comment.pending = false;
                    commentAdapter.notifyItemChanged(editPosition);
                }
            }
        });

    }

    /**
     * Loads the row's text into the input and switches the button to Edit. After 200 ms a
     * synthetic touch down and up at (0, 0) is sent to the field and the cursor is moved to the
     * end.
     */
    private void startEdit(int position) {

        editPosition = position;
        ModelComment comment = comments.get(position);

        commentInput.setText(comment.message);
        submitButton.setText("Edit");
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {

                MotionEvent touch = MotionEvent.obtain(SystemClock.uptimeMillis(), SystemClock.uptimeMillis(), MotionEvent.ACTION_DOWN, 0, 0, 0);
                commentInput.dispatchTouchEvent(touch);

                touch = MotionEvent.obtain(SystemClock.uptimeMillis(), SystemClock.uptimeMillis(), MotionEvent.ACTION_UP, 0, 0, 0);
                commentInput.dispatchTouchEvent(touch);

                commentInput.setSelection(commentInput.getText().length());
            }
        }, 200);


    }

    /**
     * Bus subscriber. The condition holds for both values of enabled, so every EventMessage
     * reloads the feed from the first page.
     */
    @Subscribe
    public void onEventMessage(Events.EventMessage event) {
        if (event.enabled || !event.enabled) {
            refreshVideos();
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // Builds the feed view. Order matters: the recycler and adapter exist before nudgeScroll
        // and refreshVideos use them, and the comment sheet is built before the adapter listener
        // can open it.
        View fragmentView = inflater.inflate(R.layout.f_swipe, container, false);

        Events.register(this);
        favoriteStore = new FavoritesDb(getActivity());

        // Kept if already present, so paging continues where it was when the view is rebuilt.
        if (loadingHelper == null)
            loadingHelper = new ModelLoadingHelper();

        // Stops players left over from an earlier view before the new list is attached.
        JZVideoPlayer.releaseAllVideos();
        detailsRecycler = (RecyclerView) fragmentView.findViewById(R.id.recyclerViewDetails);
        refreshLayout = (SwipeRefreshLayout) fragmentView.findViewById(R.id.swipeToRefresh);

        final LinearLayoutManager layoutManager = new LinearLayoutManager(getActivity());
        detailsRecycler.setLayoutManager(layoutManager);

        // Snaps one item per fling, so findSnapView in the idle handler returns the single page on
        // screen.
        final SnapHelper snapHelper = new PagerSnapHelper();
        snapHelper.attachToRecyclerView(detailsRecycler);

        videoAdapter = new VideoDetailsAdapter(getActivity(), videos);
        detailsRecycler.setAdapter(videoAdapter);
        // Mode 9 matches the 9 passed to buildLoadingUrl and parseVideosWithAds in loadVideos.
        videoAdapter.setMode(9);
        nudgeScroll();

        bindUploadProgress(fragmentView);

        loadAd();

        // Seeds from the splash screen's list only when this fragment has none of its own yet. The
        // own list is kept across view rebuilds, so it is not seeded twice.
        if (!SplashScreenActivity.videos.isEmpty() && videos.isEmpty()) {
            refreshLayout.setRefreshing(false);
            videos.addAll(SplashScreenActivity.videos);
        }

        // With nothing to show, the first page is fetched at once.
        if (videos.isEmpty()) {
            refreshVideos();
        }


        refreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                refreshVideos();
            }
        });

        detailsRecycler.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
                // 0: scrolling has stopped
                if (newState == RecyclerView.SCROLL_STATE_IDLE) {

                    View snapView = snapHelper.findSnapView(layoutManager);
                    // Null when the list has no children, for example before the first page
                    // arrives.
                    if (snapView == null)
                        return;

                    currentPosition = layoutManager.getPosition(snapView);
                    // Called before the viewType check, so caching runs for every settled page.
                    VideoCacheHelper.cacheNextVideo(currentPosition, videos);
                    video = videos.get(currentPosition);
                    // Items whose viewType is not 1 get no player, comments or view count; all
                    // players stop and the previous bindings stay.
                    if (video.viewType != 1) {
                        JZVideoPlayer.releaseAllVideos();
                        return;
                    }


                    // The sheet must not show the previous video's comments, so they are dropped
                    // before rebinding.
                    clearComments();
                    // The page being left gets its action bar back, so it is visible if that page
                    // is shown again.
                    if (actionBarLayout != null)
                        actionBarLayout.setVisibility(View.VISIBLE);

                    actionBarLayout = snapView.findViewById(R.id.layoutActionBarDetails);
                    commentsCountView = (TextView) snapView.findViewById(R.id.txtCommentsCountDetails);
                    downloadCountView = (TextView) snapView.findViewById(R.id.txtDownloadCountDetails);

                    scheduleHideActionBarTask();

                    // The player of the new page. A missing player stops all playback, and an
                    // unstarted one starts, so a page that is already playing is not restarted.
                    videoPlayer = (JZVideoPlayerStandard) snapView.findViewById(R.id.jzVideoPlayerDetails);

                    if (videoPlayer == null)
                        JZVideoPlayer.releaseAllVideos();

                    if (videoPlayer != null && videoPlayer.currentState == JZVideoPlayer.CURRENT_STATE_NORMAL)
                        videoPlayer.startVideo();

                    if (videoPlayer != null) {
                        videoPlayer.setOnVideoCompletionListener(new JZVideoPlayerStandard.OnVideoCompletionListener() {
                            @Override
                            public void onVideoCompletion() {
                                // With auto-play on, a finished video scrolls to the next page if
                                // there is one. The last page stays put.
                                if (CustomApp.getInstance().getPrefsManager().isAutoPlayEnabled()) {
                                    int nextPosition = currentPosition + 1;
                                    if (nextPosition < videos.size()) {
                                        detailsRecycler.smoothScrollToPosition(nextPosition);
                                    }
                                }

                            }
                        });
                    }

                    // Counted on every settle of a playable page, including re-settles caused by
                    // nudgeScroll.
                    VideoApi.countView(video);
                }
            }

            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);

                final LinearLayoutManager manager = (LinearLayoutManager) recyclerView.getLayoutManager();
                if (manager == null)
                    return;

                // No paging while offline, so reachedEnd is not set by a request that could not
                // succeed.
                if (!AppUtils.isNetworkConnected(VideoDetailFragment.this.getActivity()))
                    return;

                if (loadingHelper == null)
                    return;

                loadingHelper.lastVisibleItem = layoutManager.findLastVisibleItemPosition();
                loadingHelper.totalItemCount = layoutManager.getItemCount();
                // Loads the next page when the last visible row comes within threshold of the end.
                // For example, with 20 items, last visible 17 and threshold 3, 20 <= 20 triggers a
                // load.
                if (!loadingHelper.loading && !loadingHelper.reachedEnd && loadingHelper.totalItemCount <= (loadingHelper.lastVisibleItem + loadingHelper.threshold)) {
                    // Set right away so the many onScrolled calls in one gesture queue only one
                    // page. The page is advanced and loaded on the next turn of the message loop.
                    loadingHelper.loading = true;
                    recyclerView.post(new Runnable() {
                        @Override
                        public void run() {
                            loadingHelper.page++;
                            loadVideos(false);
                        }
                    });
                }

            }
        });

        setupCommentSheet();

        videoAdapter.setListener(new VideoDetailsAdapter.DetailsListener() {
            @Override
            public void onPlayClick(int position) {
                // A tap on the player shows the current page's bar and restarts its hide
                // countdown.
                if (actionBarLayout != null) {
                    actionBarLayout.setVisibility(View.VISIBLE);
                    scheduleHideActionBarTask();
                }
            }

            @Override
            public void onCommentClick(int position) {
                // Toggles the sheet; showing it runs onShow, which loads comments.
                if (bottomSheetDialog != null && bottomSheetDialog.isShowing())
                    bottomSheetDialog.dismiss();
                else if (bottomSheetDialog != null)
                    bottomSheetDialog.show();
            }

            @Override
            public void onUserClick(int position) {
                openUserProfile();
            }

            @Override
            public void onLikeClick(int position, View view) {

                // Likes are toggled in the local favourites store. The server like and the count
                // increase happen only when adding, and only if likeVideo returns true; removing a
                // favourite changes neither the server nor the count.
                ModelVideos currentVideo = videos.get(position);
                ImageView likeImage = (ImageView) view.findViewById(R.id.imgLikeVideo);
                TextView likeCountView = (TextView) view.findViewById(R.id.txtLikeCountDetails);

                if (favoriteStore.isFavorite(currentVideo.videoId)) {
                    favoriteStore.removeFavorite(currentVideo.videoId);
                    likeImage.clearColorFilter();
                } else {
                    favoriteStore.addFavorite(currentVideo);
                    likeImage.setColorFilter(ContextCompat.getColor(VideoDetailFragment.this.getActivity(), R.color.selected_tab_color));
                    boolean liked = VideoApi.likeVideo(currentVideo);
                    if (liked)
                        likeCountView.setText(AppUtils.formatCount(++currentVideo.likeCount));
                }
            }

            @Override
            public void onBackClick(int position) {
            }

            @Override
            public void onDownloadClick(int position, int viewType) {
                // viewType 201 opens the share sheet for the current video's uploader. There 60312
                // leads to the delete dialog, 60212 to the report form, and any other choice goes
                // to downloadVideo as the selected app. Other viewTypes go to downloadVideo
                // directly.
                if (viewType == 201) {
                    int ownerUserId = video.uploaderId;
                    ShareBottomSheet sheet = new ShareBottomSheet(ownerUserId);
                    sheet.show(VideoDetailFragment.this.getChildFragmentManager(), "share_dialog_fragment", new ShareBottomSheet.ShareListener() {
                        @Override
                        public void onOptionSelected(int selected) {
                            if (selected == 60312) {
                                showDeleteDialog();
                            } else if (selected == 60212) {
                                showReportDialog();
                            } else {
                                downloadVideo(selected);
                            }
                        }
                    });
                } else
                    downloadVideo(viewType);
            }
        });


        return fragmentView;
    }

    @Override
    public void onDestroy() {
        // Stops playback and leaves the bus so no events reach a destroyed fragment.
        JZVideoPlayer.releaseAllVideos();
        Events.unregister(this);
        super.onDestroy();
    }
}

/*
 * Lets a user who passes the login check pick one MP4 from the gallery, preview it, write a
 * description with hashtags, choose a language and category, and post it with a JPEG thumbnail to
 * the video upload URL. The picker result sets videoPath and orientation, which the size check,
 * preview, file label, thumbnail and upload all read. The request handle in uploadRequest is
 * shared by the upload, cancel and back paths, so one request runs at a time and any of them can
 * stop it. Server responses go through showUploadResult, which either clears the form or keeps it
 * for a retry, and a stored upload count is checked against a maximum on entry and again before
 * each upload.
 */
package com.belrerix.core;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.LayerDrawable;
import android.media.MediaMetadataRetriever;
import android.media.ThumbnailUtils;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.provider.MediaStore;
import android.text.Spannable;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.ForegroundColorSpan;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatSpinner;
import androidx.core.content.ContextCompat;

import app.CustomApp;

import cn.jzvd.JZVideoPlayer;
import cn.jzvd.JZVideoPlayerStandard;

import com.apradanas.simplelinkabletext.Link;
import com.apradanas.simplelinkabletext.LinkableEditText;
import com.daimajia.numberprogressbar.NumberProgressBar;
import com.download.snake.video.R;
import com.loopj.android.http.RequestParams;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.loopj.android.http.RequestHandle;
import com.loopj.android.http.AsyncHttpResponseHandler;

import cz.msebera.android.httpclient.Header;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.regex.Pattern;

import adapter.LanguageSpinnerAdapter;

import net.alhazmy13.mediapicker.Video.VideoPicker;

import app.media.JsonParser;
import app.media.Logger;
import app.media.AppUtils;
import app.media.VideoApi;

import org.json.JSONArray;
import org.json.JSONObject;

import pojo.ModelLanguageAndCategory;
import pojo.UserModel;

public class UploadVideoActivity extends BaseAct {

    /**
     * Both spinners hold a placeholder at position 0 whose id is -1, so selecting position 0 means
     * "nothing chosen".
     */
    public AppCompatSpinner languageSpinner;
    public AppCompatSpinner categorySpinner;

    public View addVideoButton;
    public TextView addVideoText;
    public TextView warningText;
    public TextView loginTocText;
    public View uploadButton;
    public LinkableEditText descriptionEdit;
    public View selectBgLayout;
    public LayerDrawable selectBgLayer;
    public GradientDrawable selectBgDrawable;
    public View progressLayout;
    public NumberProgressBar progressBar;
    public ImageView cancelImage;
    public TextView uploadingTitle;
    public JZVideoPlayerStandard videoPlayer;
    public View playPauseLayout;
    public View joinButton;


    /**
     * Stays null until onCreateOptionsMenu runs, which is why every caller checks it before use.
     */
    public MenuItem clearMenuItem;

    /**
     * An empty string means no video is chosen; updateVideoLabel and the upload button both test
     * for it.
     */
    public String videoPath = "";

    /**
     * Handle of the running upload; the upload, cancel and back paths all test isFinished() on it
     * before acting.
     */
    public RequestHandle uploadRequest = null;
    // 1 = portrait, 2 = landscape
    public int orientation;

    /**
     * Set by the spinner listeners from the chosen item's id, so -1 is the placeholder.
     */
    public int languageId;
    public int categoryId;

    /**
     * The two angle-bracket markers must appear in this text exactly as termsText and privacyText;
     * onCreate finds them with indexOf and a missing marker gives -1, which makes setSpan throw.
     */
    public Spannable termsSpannable = Spannable.Factory.getInstance().newSpannable("By uploading video, you agree to\n<Terms of use> and <Privacy policy>");
    public String termsText = "<Terms of use>";
    public String privacyText = "<Privacy policy>";
    public int termsStart;
    public int privacyStart;

    // Marks the selection background red when the file is larger than 8 MB
    public final boolean validateVideoSize(String videoPath) {
        // A missing file reports length 0 and passes; e.g. 9,437,184 bytes is 9216 KB, which is 9
        // MB, over 8, so the check fails and the background turns red.
        double bytes = new File(videoPath).length();
        double kilobytes = (bytes / 1024);
        double megabytes = (kilobytes / 1024);
        if (megabytes > 8) {
            selectBgDrawable.setColor(ContextCompat.getColor(this, R.color.select_gb_error));
            return false;
        } else {
            selectBgDrawable.setColor(ContextCompat.getColor(this, R.color.select_gb));
            return true;
        }
    }


    /**
     * The chosen path comes back through onActivityResult under VideoPicker's request code.
     */
    public final void openVideoPicker() {
        new VideoPicker.Builder(activity()).mode(VideoPicker.Mode.GALLERY).extension(VideoPicker.Extension.MP4).enableDebuggingMode(true).build();
    }

    /**
     * Clears the whole form and preview and hides the progress area; the clear menu item calls it.
     * Spinner position 0 selects the placeholder, so languageId and categoryId go back to -1
     * through their listeners.
     */
    public final void resetUpload() {
        cancelImage.setImageResource(R.drawable.ic_download_complete);
        progressLayout.setVisibility(View.INVISIBLE);

        cancelImage.setImageResource(R.drawable.ic_close);
        uploadingTitle.setText("Uploading");

        if (clearMenuItem != null)
            clearMenuItem.setVisible(false);

        JZVideoPlayer.releaseAllVideos();
        videoPlayer.setVisibility(View.GONE);
        playPauseLayout.setVisibility(View.GONE);

        descriptionEdit.setText("");
        videoPath = "";
        languageSpinner.setSelection(0);
        categorySpinner.setSelection(0);
        updateVideoLabel();
    }

    /**
     * On success the form is cleared at once and the progress area hides after 2 s; on failure
     * videoPath and the other fields are kept so the user can retry, the clear item is shown, and
     * the bar is reset to 0 after the delay.
     */
    public final void showUploadResult(boolean success) {
        if (success) {

            cancelImage.setImageResource(R.drawable.ic_download_complete);
            uploadingTitle.setText("Uploading Complete");

            // Leaves the "Uploading Complete" state visible for 2 seconds before restoring the
            // idle title and icon.
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {

                    progressLayout.setVisibility(View.INVISIBLE);

                    cancelImage.setImageResource(R.drawable.ic_close);
                    uploadingTitle.setText("Uploading");
                }
            }, 2000L);

            descriptionEdit.setText("");
            videoPath = "";
            updateVideoLabel();
            languageSpinner.setSelection(0);
            categorySpinner.setSelection(0);

            if (clearMenuItem != null)
                clearMenuItem.setVisible(false);


            JZVideoPlayer.releaseAllVideos();
            videoPlayer.setVisibility(View.GONE);
            playPauseLayout.setVisibility(View.GONE);

        } else {

            if (clearMenuItem != null)
                clearMenuItem.setVisible(true);

            uploadingTitle.setText("Upload canceled");


            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {

                    progressLayout.setVisibility(View.INVISIBLE);

                    cancelImage.setImageResource(R.drawable.ic_close);
                    uploadingTitle.setText("Uploading");

                    progressBar.setProgress(0);
                }
            }, 2000L);
        }
    }

    public final String getFileName(String path) {
        // For "/storage/Movies/clip.mp4" this gives "clip.mp4"; a path with no slash is returned
        // whole, since lastIndexOf gives -1 and the substring starts at 0.
        return path.substring(path.lastIndexOf("/") + 1);
    }


    public ArrayList<ModelLanguageAndCategory> languages = new ArrayList<>();

    public LanguageSpinnerAdapter languageAdapter;

    public final void setupLanguageSpinner() {
        ModelLanguageAndCategory noLanguage = new ModelLanguageAndCategory();
        noLanguage.id = -1;
        noLanguage.name = "Select Language";

        // The placeholder and parsed items are added only while the list is empty, so calling this
        // again does not duplicate them; if parsing the stored JSON fails, only the placeholder
        // remains.
        if (languages.isEmpty()) {
            languages.add(noLanguage);
            try {
                String languagesStr = CustomApp.getInstance().getPrefsManager().getLanguageRes();
                JSONArray jsonArray = new JSONArray(languagesStr);
                JsonParser.parseLanguages(jsonArray, languages, false);

            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        languageAdapter = new LanguageSpinnerAdapter(activity(), languages, false);
        languageSpinner.setAdapter(languageAdapter);

        languageSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // The position indexes the same list the adapter shows, so the id matches the
                // visible item.
                languageId = languages.get(position).id;
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }
        });

    }

    public ArrayList<ModelLanguageAndCategory> categories = new ArrayList<>();

    public LanguageSpinnerAdapter categoryAdapter;

    public final void setupCategorySpinner() {
        ModelLanguageAndCategory noCategory = new ModelLanguageAndCategory();
        noCategory.id = -1;
        noCategory.name = "Select Category";

        // Same pattern as the language list: placeholder first, then stored categories, and only
        // the placeholder if the JSON cannot be parsed.
        if (categories.isEmpty()) {
            categories.add(noCategory);
            try {
                String categoryStr = CustomApp.getInstance().getPrefsManager().getCatRes();
                JSONArray jsonArray = new JSONArray(categoryStr);
                JsonParser.parseCategories(jsonArray, categories);

            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        categoryAdapter = new LanguageSpinnerAdapter(activity(), categories, true);

        categorySpinner.setAdapter(categoryAdapter);

        categorySpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // A categoryId of -1 blocks the upload in the upload button's checks.
                categoryId = categories.get(position).id;
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }
        });
    }

    public final boolean isMp4(String vidPath) {
        // The match is case-sensitive, so a path ending in ".MP4" is refused.
        return vidPath.endsWith(".mp4");
    }


    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // 53213 is the request code of the video picker
        if (requestCode == VideoPicker.VIDEO_PICKER_REQUEST_CODE &&
                resultCode == RESULT_OK && data != null) {

            try {

                ArrayList<String> mp4Paths = data.getStringArrayListExtra("EXTRA_VIDEO_PATH");
                // Only the first returned path is used; a null or empty list throws here and ends
                // in the "Please try again" toast.
                String vidPath = mp4Paths.get(0);
                if (isMp4(vidPath)) {
                    videoPath = vidPath;
                    Logger.logDebug("myVidPath", vidPath);

                    // Orientation is read only for files that pass the size check; otherwise
                    // videoPath still holds the new path but no preview is shown.
                    if (validateVideoSize(videoPath)) {
                        MediaMetadataRetriever retriever = new MediaMetadataRetriever();
                        retriever.setDataSource(activity(), Uri.fromFile(new File(videoPath)));
                        // Width greater than height means landscape, so 1920x1080 gives 2 while
                        // 1080x1920 or a square 720x720 gives 1. Missing metadata makes parseInt
                        // throw, which the catch below turns into a toast.
                        if (Integer.parseInt(retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_WIDTH)) > Integer.parseInt(retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_HEIGHT))) {
                            orientation = 2;
                        } else {
                            orientation = 1;
                        }
                        retriever.release();
                        showVideoPreview();
                        updateVideoLabel();
                    } else {
                        AppUtils.showToast(activity(), "Max file size allowed 8.0MB");
                    }
                } else {
                    AppUtils.showToast(activity(), "Select only mp4 video file");
                }

            } catch (Exception e) {
                e.printStackTrace();
                AppUtils.showToast(activity(), "Please try again");
            }
        }
    }

    @Override
    public void onBackPressed() {
        // When the player handles the back press itself, the activity stays open.
        if (JZVideoPlayer.backPress()) {
            return;
        }

        // Stops a running upload so it does not keep sending after the screen closes.
        if (uploadRequest != null && !uploadRequest.isFinished()) {
            uploadRequest.cancel(true);
        }
        finish();
        overridePendingTransition(R.anim.nothing, R.anim.bottom_down);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Both checks run before setContentView, so a rejected user never gets the layout
        // inflated.
        if (!AppUtils.requireLogin(activity())) {
            finish();
            return;
        }

        if (hasReachedUploadLimit()) {
            AppUtils.showToast(activity(), "Max video upload limit of this hour is finished");
            finish();
            return;
        }

        setContentView(R.layout.activity_upload_video);

        setupToolbar("Upload Video");
        enableHomeButton();

        addVideoButton = findViewById(R.id.layoutBtnAddVideo);
        addVideoText = findViewById(R.id.txtAddVideoUpload);
        warningText = findViewById(R.id.txtWarningMsgUpload);
        uploadButton = findViewById(R.id.layoutBtnUpload);
        descriptionEdit = findViewById(R.id.edtVideoDesc);
        selectBgLayout = findViewById(R.id.layoutSelectBg);
        progressLayout = findViewById(R.id.layoutProgressUpload);
        progressBar = findViewById(R.id.progressBarDownload);
        cancelImage = findViewById(R.id.imgCancelUpload);
        uploadingTitle = findViewById(R.id.txtUploadingTitle);
        videoPlayer = findView(R.id.jzVideoPlayerUpload);
        loginTocText = findView(R.id.txtLoginTOCAndUpload);
        playPauseLayout = findView(R.id.layoutPlayPauseUpload);
        joinButton = findView(R.id.txtBtnJoinInActivity);

        languageSpinner = findView(R.id.spinnerLanguageUpload);
        categorySpinner = findView(R.id.spinnerCategoryUpload);


        progressLayout.setVisibility(View.INVISIBLE);
        progressBar.setProgress(0);
        progressBar.setMax(100);

        videoPlayer.setVisibility(View.GONE);
        playPauseLayout.setVisibility(View.GONE);


        // Span offsets come from the markers' positions in the text, so each span covers exactly
        // its marker.
        termsStart = termsSpannable.toString().indexOf(termsText);
        privacyStart = termsSpannable.toString().indexOf(privacyText);

        termsSpannable.setSpan(new ClickableSpan() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(activity(), PrivacyPolicy.class);
                intent.putExtra(PrivacyPolicy.EXTRA_PAGE_TYPE, PrivacyPolicy.TERMS_OF_USE);
                startActivity(intent);
            }
        }, termsStart, termsStart + termsText.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

        termsSpannable.setSpan(new ClickableSpan() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(activity(), PrivacyPolicy.class);
                intent.putExtra(PrivacyPolicy.EXTRA_PAGE_TYPE, PrivacyPolicy.PRIVACY_POLICY);
                startActivity(intent);
            }
        }, privacyStart, privacyStart + privacyText.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

        termsSpannable.setSpan(new ForegroundColorSpan(ContextCompat.getColor(this, R.color.term_of_privacy)), termsStart, termsStart + termsText.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        termsSpannable.setSpan(new ForegroundColorSpan(ContextCompat.getColor(this, R.color.term_of_privacy)), privacyStart, privacyStart + privacyText.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

        loginTocText = findView(R.id.txtLoginTOCAndUpload);
        loginTocText.setText(termsSpannable);
        // Without LinkMovementMethod the ClickableSpans would draw but not respond to taps.
        loginTocText.setMovementMethod(LinkMovementMethod.getInstance());


        addVideoButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // If storage permission must still be granted, the picker is opened later from
                // onRequestPermissionsResult instead.
                if (AppUtils.checkStoragePermission(activity(), 101))
                    openVideoPicker();
            }
        });


        joinButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Appends a "#" and moves the cursor to the end so the user can type the tag
                // straight after it.
                descriptionEdit.setText(descriptionEdit.getText().toString()+"#");
                descriptionEdit.setSelection(descriptionEdit.getText().length());
            }
        });

        // Matches "#" followed by word characters, e.g. "#travel" in "fun #travel!", and styles
        // each match in the edit text.
        Link hashTagLink = new Link(Pattern.compile("(#\\w+)"));
        hashTagLink.setUnderlined(true);
        hashTagLink.setTextStyle(Link.TextStyle.ITALIC);
        hashTagLink.setTextColor(ContextCompat.getColor(this, R.color.term_of_privacy));
        descriptionEdit.addLink(hashTagLink);


        // The layout's background must be a LayerDrawable with a GradientDrawable layer of this
        // id, or the casts fail; validateVideoSize recolours that layer.
        selectBgLayer = (LayerDrawable) selectBgLayout.getBackground();
        selectBgDrawable = (GradientDrawable) selectBgLayer.findDrawableByLayerId(R.id.selectFileBg);

        selectBgDrawable.setColor(ContextCompat.getColor(this, R.color.select_gb));

        updateVideoLabel();

        cancelImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // Has an effect only while a request is in flight; the canceled state is then
                // shown directly.
                if (uploadRequest != null && !uploadRequest.isFinished()) {
                    uploadRequest.cancel(true);
                    showUploadResult(false);
                }
            }
        });

        uploadButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                if (!AppUtils.isNetworkConnected(activity())) {
                    AppUtils.showToast(activity(), "No Network");
                    return;
                }

                // This is the same guard the cancel button and back key use before calling
                // cancel(true), so a second tap does not start another request.
                if (uploadRequest != null && !uploadRequest.isFinished()) {
                    return;
                }

                // Checks run in order: network, running request, chosen video, size, non-empty
                // description, then category; the first one that fails stops the upload.
                String description = descriptionEdit.getText().toString().trim();

                if (videoPath.equals("")) {
                    AppUtils.showToast(activity(), "Please select video");
                } else if (!validateVideoSize(videoPath)) {
                    AppUtils.showToast(activity(), "Max length of video is 8.0MB");
                } else if (description.equals("")) {
                    descriptionEdit.requestFocus();
                    descriptionEdit.setError("Required");
                } else if (categoryId == -1) {
                    AppUtils.showToast(activity(), "Please select category");
                } else {
                    // Writes the trimmed text back so the field matches what is sent.
                    descriptionEdit.setText(description);

                    startUpload(description);
                }
            }
        });


        // The spinners are filled last, after the views and other listeners are set.
        setupLanguageSpinner();
        setupCategorySpinner();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_upload, menu);


        clearMenuItem = menu.findItem(R.id.menu_clear_upload);
        // The clear item starts hidden and is shown once a video is previewed or an upload fails.
        clearMenuItem.setVisible(false);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == R.id.menu_clear_upload) {
            resetUpload();
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onPause() {
        super.onPause();
        JZVideoPlayer.releaseAllVideos();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // The request code is not checked; the picker opens whenever write storage permission is
        // held after any permission result.
        if (ContextCompat.checkSelfPermission(activity(), Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED) {
            openVideoPicker();
        }
    }


    public final boolean hasReachedUploadLimit() {
        // For example, with a maximum of 5 and a stored count of 5 this returns true. The count
        // only rises in onSuccess when the server replies with code 200.
        return CustomApp.getInstance().getPrefsManager().getUploadCount() >= AppUtils.getMaxUploadCount();
    }


    public final void showVideoPreview() {
        if (clearMenuItem != null)
            clearMenuItem.setVisible(true);
        videoPlayer.setVisibility(View.VISIBLE);
        playPauseLayout.setVisibility(View.VISIBLE);

        // The preview plays from the local path, and Glide loads a frame from the same path into
        // the player's thumbnail view.
        videoPlayer.setUpGif(videoPath, 0, "");
        Glide.with(activity())
                .load(videoPath)
                .apply(new RequestOptions().centerCrop()).into(videoPlayer.thumbImageView);

        videoPlayer.startVideo();
        playPauseLayout.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // player state 0 = normal, 3 = playing
                if (videoPlayer.currentState == JZVideoPlayer.CURRENT_STATE_NORMAL) {
                    videoPlayer.startVideo();
                } else if (videoPlayer.currentState == JZVideoPlayer.CURRENT_STATE_PLAYING) {
                    JZVideoPlayer.goOnPlayOnPause();
                } else {
                    JZVideoPlayer.goOnPlayOnResume();
                }
            }
        });
    }


    public final void startUpload(String description) {

        UserModel user = AppUtils.getCurrentUser();
        // Without a current user the method returns with no message.
        if (user == null)
            return;

        RequestParams params = new RequestParams();
        try {
            params.put("uploaded_file", new File(videoPath));
        } catch (FileNotFoundException e) {
            e.printStackTrace();
            AppUtils.showToast(activity(), "Video file not exist");
            return;
        }


        try {
            // A null thumbnail makes scaleBitmap throw, which ends in the "Video file corrupted"
            // toast.
            Bitmap bitmap = ThumbnailUtils.createVideoThumbnail(videoPath, MediaStore.Video.Thumbnails.MINI_KIND);

            // Portrait thumbnails fit inside 270x480 and landscape ones inside 480x270; see
            // scaleBitmap for the arithmetic.
            if (orientation == 1)
                bitmap = scaleBitmap(bitmap, 270, 480);
            else
                bitmap = scaleBitmap(bitmap, 480, 270);

            ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();
            // The thumbnail is JPEG-encoded at quality 75 in memory and sent as a stream named
            // "image.jpg", so no temporary file is written.
            bitmap.compress(Bitmap.CompressFormat.JPEG, 75, byteArrayOutputStream);
            byte[] byteArray = byteArrayOutputStream.toByteArray();

            InputStream is = new ByteArrayInputStream(byteArray);
            params.put("uploaded_file_thum", is, "image.jpg");

        } catch (Exception e) {
            e.printStackTrace();
            AppUtils.showToast(activity(), "Video file corrupted");
            return;
        }

        // Checked again here because uploads finished while this screen was open can raise the
        // stored count.
        if (hasReachedUploadLimit()) {
            AppUtils.showToast(activity(), "Max upload video limit is finished ");
            return;
        }

        progressLayout.setVisibility(View.VISIBLE);
        uploadingTitle.setText("Uploading");

        // Pauses the preview so it does not keep playing while the file is sent.
        JZVideoPlayer.goOnPlayOnPause();
        String uploadUrl = VideoApi.videoUploadUrl();

        params.put("id", user.userId);
        params.put("key", user.token);
        params.put("title", description);
        params.put("description", description);
        // A languageId of -1 is sent as "_0".
        params.put("language", "_" + (languageId == -1 ? 0 : languageId));
        // Categories are sent with a "_" prefix, so id 5 becomes "_5". The chosen language is sent
        // the same way, "_0" when none is chosen.
        params.put("categories", "_" + categoryId);

        // Any orientation other than 1 is sent as landscape.
        params.put("displayType", (orientation == 1 ? "portrait" : "landscape"));
        params.put("oklol", CustomApp.getRequestKey());

        // The handle is kept so the cancel image, back key and upload button can test or cancel
        // this request.
        uploadRequest = VideoApi.client.post(uploadUrl, params, new AsyncHttpResponseHandler() {

            // Highest percentage shown so far, so the bar never moves backwards.
            int lastProgress = 0;

            @Override
            public void onCancel() {
                super.onCancel();
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] bytes, Throwable throwable) {
                throwable.printStackTrace();
                showUploadResult(false);
            }

            @Override
            public void onFinish() {
                super.onFinish();
            }

            @Override
            public void onProgress(long bytesWritten, long totalSize) {
                super.onProgress(bytesWritten, totalSize);
                // For 2,500,000 of 10,000,000 bytes this gives 25; multiplying before dividing
                // keeps whole percentages from rounding to 0.
                int progress = (int) ((bytesWritten * 100) / totalSize);
                if (lastProgress < progress) {
                    progressBar.setProgress(progress);
                    lastProgress = progress;
                }
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] bytes) {

                try {
                    String response = new String(bytes);

                    // An HTTP success still needs a JSON body whose "code" is 200; any other code
                    // or a body that fails to parse is shown as canceled.
                    JSONObject jsonObject = new JSONObject(response);
                    int responseCode = jsonObject.getInt("code");

                    if (responseCode == 200) {

                        // The stored count is raised before the result is shown, so
                        // hasReachedUploadLimit includes this upload.
                        CustomApp.getInstance().getPrefsManager().setUploadCount(CustomApp.getInstance().getPrefsManager().getUploadCount() + 1);
                        showUploadResult(true);
                        AppUtils.showToast(activity(), "Thank you for uploading video");
                        AppUtils.showInterstitialAd(activity());

                    } else {
                        showUploadResult(false);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    showUploadResult(false);
                }
            }
        });
    }

    // Scales the bitmap to fit inside the given size, keeping its aspect ratio
    public static Bitmap scaleBitmap(Bitmap bitmap, int wantedWidth, int wantedHeight) {
        // With a zero or negative size the bitmap is returned unchanged.
        if (wantedHeight > 0 && wantedWidth > 0) {
            float ratioBitmap = (float) bitmap.getWidth() / bitmap.getHeight();
            float maxWidth = wantedWidth;
            float maxHeight = wantedHeight;
            // The side that hits the box first is kept and the other is scaled down. 1920x1080
            // into 480x270 keeps both ratios at 1.78, so the height becomes 480/1.78 = 270. A
            // 640x480 frame into 270x480 has ratio 1.33, above 0.5625, so the height becomes
            // 270/1.33 = 202, giving 270x202.
            if (maxWidth / maxHeight > ratioBitmap) {
                wantedWidth = (int) (maxHeight * ratioBitmap);
            } else {
                wantedHeight = (int) (maxWidth / ratioBitmap);
            }
            bitmap = Bitmap.createScaledBitmap(bitmap, wantedWidth, wantedHeight, true);
        }
        return bitmap;
    }


    public final void updateVideoLabel() {
        // A chosen video replaces the prompt with its file name and hides the warning; an empty
        // path shows the warning and the "+ Select Video" prompt.
        if (!videoPath.equals("")) {
            warningText.setVisibility(View.GONE);
            addVideoText.setText(getFileName(videoPath));
            Logger.logDebug("myName", getFileName(videoPath));
        } else {
            warningText.setVisibility(View.VISIBLE);
            addVideoText.setText("+ Select Video");
        }
    }
}

/*
 * Shows one status item from the arguments built by newInstance, either as a video in the JZ
 * player or as an image loaded by Glide, with buttons to share it to WhatsApp, share it elsewhere
 * and save a copy. onCreateView hides every media view and then reveals only the video pair or
 * only the image, depending on statusModel.type. A download tap swaps the download layout for a
 * spinner and starts DownloadStatusTask. That task hands its File back through onDownloadFinished,
 * which restores the layout and recolors the label through updateDownloadButton. The parent pager
 * calls onPageSelected, which starts playback only for type 102.
 */
package dordenix;

import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.content.ContextCompat;

import app.profile.BaseFragment;

import cn.jzvd.JZVideoPlayer;
import cn.jzvd.JZVideoPlayerStandard;

import com.download.snake.video.R;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestBuilder;
import com.bumptech.glide.request.RequestOptions;

import java.io.File;
import java.lang.ref.WeakReference;

import statussaver.ModelWhatsAppStatus;

public class StatusDetailFragment extends BaseFragment {

    private int fromType;
    private ModelWhatsAppStatus statusModel;

    private JZVideoPlayerStandard videoPlayer;
    private ImageView imageView;

    private View playPauseLayout;
    private View downloadLayout;
    private ImageView downloadIcon;
    private TextView downloadText;
    private ProgressBar downloadProgress;
    private View shareWhatsAppButton;
    private View downloadButton;
    private View shareButton;

    /**
     * Packs the status model and the origin code into the arguments that onCreateView reads back,
     * so both survive the system recreating the fragment.
     */
    public static StatusDetailFragment newInstance(ModelWhatsAppStatus status, int from) {
        StatusDetailFragment fragment = new StatusDetailFragment();
        Bundle bundle = new Bundle();
        bundle.putSerializable("extra_model", status);
        // The int is boxed and stored as a Serializable under "from".
        bundle.putSerializable("from", from);
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public void onPageSelected() {
        super.onPageSelected();
        try {
            // videoPlayer stays null until onCreateView has run, so a page selected before its
            // view exists is skipped. Any exception from starting playback is printed and
            // swallowed.
            if (videoPlayer != null && statusModel != null && statusModel.type == 102) {
                videoPlayer.startVideo();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_status_saver_details, container, false);

        // Requires arguments from newInstance; a fragment created any other way has no arguments
        // here.
        statusModel = (ModelWhatsAppStatus) getArguments().getSerializable("extra_model");
        fromType = getArguments().getInt("from");

        videoPlayer = view.findViewById(R.id.jzVideoPlayerStatusSaverVideo);
        imageView = view.findViewById(R.id.imgStatusSaverImage);

        shareWhatsAppButton = view.findViewById(R.id.viewBtnShareStatusSaverOnWhatsApp);
        downloadButton = view.findViewById(R.id.viewBtnDownloadWhatsAppStatusSaver);
        shareButton = view.findViewById(R.id.viewBtnShareStatusSaver);

        downloadLayout = view.findViewById(R.id.layoutDownloadStatusSaver);
        downloadProgress = view.findViewById(R.id.progressBarDownloadingStatus);
        downloadIcon = view.findViewById(R.id.imgDownloadStatusSaver);
        downloadText = view.findViewById(R.id.txtDownloadStatusSaver);
        playPauseLayout = view.findViewById(R.id.layoutPlayPauseStatusSaver);

        // Every optional view starts hidden, so only the branch below decides which media view is
        // shown.
        downloadProgress.setVisibility(View.GONE);
        videoPlayer.setVisibility(View.GONE);
        playPauseLayout.setVisibility(View.GONE);
        imageView.setVisibility(View.GONE);

        // Opened from the saved statuses list
        if(fromType==1013){
            downloadButton.setVisibility(View.GONE);
        }else {
            downloadButton.setVisibility(View.VISIBLE);
        }

        // Type 102 is a video status
        if (statusModel.type == 102) {
            showVideo();
        } else {
            showImage();
        }

        // Listeners are attached before the first label refresh, and both need the views found
        // above.
        setupClickListeners();

        updateDownloadButton();
        return view;
    }

    /**
     * Colors and labels the download control from StatusUtils.isStatusSaved, so it is called once
     * at creation and again after each copy attempt. ContextCompat.getColor throws when
     * getActivity returns null; the catch prints that and leaves the label unchanged.
     */
    private void updateDownloadButton() {
        try {
            if (StatusUtils.isStatusSaved(statusModel)) {
                downloadIcon.setColorFilter(ContextCompat.getColor(getActivity(), R.color.selected_tab_color));
                downloadText.setTextColor(ContextCompat.getColor(getActivity(), R.color.selected_tab_color));
                downloadText.setText("Downloaded");
            } else {
                downloadIcon.setColorFilter(ContextCompat.getColor(getActivity(), R.color.black));
                downloadText.setTextColor(ContextCompat.getColor(getActivity(), R.color.black));
                downloadText.setText("Download");
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * A null file covers both a failed copy and a task whose fragment reference was cleared. Only
     * a real file is handed to the media scanner before the success toast.
     */
    private void onDownloadFinished(File file) {
        if (file != null) {
            StatusUtils.scanMediaFile(getActivity(), file);
            StatusUtils.showToast(getActivity(), "Status saved successfully");
        } else {
            StatusUtils.showToast(getActivity(), "Failed to Download");
        }

        // Undoes the swap made by the download click: the spinner hides and the control returns,
        // then its label is refreshed.
        downloadProgress.setVisibility(View.GONE);
        downloadLayout.setVisibility(View.VISIBLE);

        updateDownloadButton();
    }

    private void setupClickListeners() {
        shareWhatsAppButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                StatusUtils.shareToWhatsApp(getActivity(), statusModel);
            }
        });

        shareButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                StatusUtils.shareStatus(getActivity(), statusModel);
            }
        });

        downloadButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A second tap on an item already saved only shows a toast and starts no new copy.
                if (StatusUtils.isStatusSaved(statusModel)) {
                    Toast.makeText(getActivity(), "Already Saved", Toast.LENGTH_SHORT).show();
                } else {
                    downloadProgress.setVisibility(View.VISIBLE);
                    downloadLayout.setVisibility(View.GONE);
                    // The task holds the fragment only weakly, so a running copy does not keep a
                    // closed fragment alive.
                    new DownloadStatusTask(StatusDetailFragment.this, statusModel).execute();
                }
            }
        });
    }

    /**
     * Static nested class, so it carries no hidden reference to the fragment beyond fragmentRef.
     */
    private static class DownloadStatusTask extends AsyncTask<Void, Void, File> {

        private WeakReference<StatusDetailFragment> fragmentRef;
        private ModelWhatsAppStatus status;

        DownloadStatusTask(StatusDetailFragment fragment, ModelWhatsAppStatus status) {
            this.status = status;
            this.fragmentRef = new WeakReference<>(fragment);
        }

        @Override
        protected File doInBackground(Void... voids) {
            // When the fragment is already gone it copies nothing and returns null. Otherwise it
            // waits about a second before copying; an interrupt during that wait is printed and
            // the copy still runs.
            if (fragmentRef.get() != null) {
                try {
                    Thread.sleep(1000);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
                return StatusUtils.copyStatus(status);
            }
            return null;
        }

        @Override
        protected void onPostExecute(File file) {
            super.onPostExecute(file);

            // The callback runs on the main thread and only while the fragment and its model still
            // exist, because onDownloadFinished touches its views.
            if (fragmentRef.get() != null && fragmentRef.get().statusModel != null) {
                fragmentRef.get().onDownloadFinished(file);
            }
        }
    }

    /**
     * The image is scaled to fit inside the view; the placeholder color shows until Glide delivers
     * it.
     */
    private void showImage() {
        imageView.setVisibility(View.VISIBLE);
        RequestBuilder<Drawable> requestBuilder = Glide.with(this).load(statusModel.path);
        RequestOptions options = new RequestOptions().placeholder(R.color.placeholder_color_1).centerInside();
        requestBuilder.apply(options);
        requestBuilder.into(imageView);
    }

    private void showVideo() {
        videoPlayer.setVisibility(View.VISIBLE);
        playPauseLayout.setVisibility(View.VISIBLE);
        // VIDEO_IMAGE_DISPLAY_TYPE is a static field on JZVideoPlayer, so this assignment applies
        // beyond this one player.
        JZVideoPlayer.VIDEO_IMAGE_DISPLAY_TYPE = 1;
        // Glide fills the player's thumbnail with the same path, center-cropped, before the player
        // is given the source through setUpGif.
        RequestBuilder<Drawable> requestBuilder = Glide.with(this).load(statusModel.path);
        RequestOptions options = new RequestOptions().placeholder(R.color.placeholder_color_1).centerCrop();
        requestBuilder.apply(options);
        requestBuilder.into(videoPlayer.thumbImageView);
        videoPlayer.setUpGif(statusModel.path, 0, "");

        playPauseLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Branches on the player's currentState: normal goes to startVideo, playing to
                // goOnPlayOnPause, anything else to goOnPlayOnResume.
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
}

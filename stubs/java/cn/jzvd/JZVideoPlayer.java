// Replacement for JiaoZiVideoPlayer 6.x (cn.jzvd), in the modified fork the app uses, which no
// registry serves: a FrameLayout that plays through the platform's VideoView (MediaPlayer).
// One player plays at a time, the "current" one the static calls act on. A video that ends
// without looping tells the player (onAutoCompletion) and sends the broadcast
// "com.abi.core.video.ended". No controls, no full screen and no saved progress.
package cn.jzvd;

import android.content.Context;
import android.content.Intent;
import android.media.MediaPlayer;
import android.net.Uri;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.FrameLayout;
import android.widget.VideoView;

public class JZVideoPlayer extends FrameLayout {

    public static final int CURRENT_STATE_NORMAL = 0;
    public static final int CURRENT_STATE_PREPARING = 1;
    public static final int CURRENT_STATE_PLAYING = 3;
    public static final int CURRENT_STATE_PAUSE = 5;
    public static final int CURRENT_STATE_AUTO_COMPLETE = 6;
    public static final int CURRENT_STATE_ERROR = 7;

    // Taken and kept: the VideoView here always fits the video inside the player.
    public static int VIDEO_IMAGE_DISPLAY_TYPE = 0;

    private static JZVideoPlayer current;

    public int currentState = CURRENT_STATE_NORMAL;

    private final VideoView videoView;
    private Uri uri;
    private boolean looping;

    public JZVideoPlayer(Context context) {
        this(context, null);
    }

    public JZVideoPlayer(Context context, AttributeSet attrs) {
        super(context, attrs);
        videoView = new VideoView(context);
        addView(videoView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT, Gravity.CENTER));
        videoView.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
            @Override
            public void onPrepared(MediaPlayer mp) {
                if (currentState == CURRENT_STATE_PREPARING) {
                    setState(CURRENT_STATE_PLAYING);
                }
            }
        });
        videoView.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer mp) {
                if (looping) {
                    videoView.start();
                    return;
                }
                setState(CURRENT_STATE_AUTO_COMPLETE);
                onAutoCompletion();
                getContext().sendBroadcast(new Intent("com.abi.core.video.ended"));
            }
        });
        videoView.setOnErrorListener(new MediaPlayer.OnErrorListener() {
            @Override
            public boolean onError(MediaPlayer mp, int what, int extra) {
                setState(CURRENT_STATE_ERROR);
                return true;
            }
        });
    }

    void setUp(Uri uri, boolean looping) {
        this.looping = looping;
        if (uri.equals(this.uri)) {
            return;
        }
        if (current == this) {
            releaseAllVideos();
        }
        this.uri = uri;
        setState(CURRENT_STATE_NORMAL);
    }

    public void startVideo() {
        if (current != this) {
            releaseAllVideos();
        }
        current = this;
        setState(CURRENT_STATE_PREPARING);
        videoView.setVideoURI(uri);
        videoView.start();
    }

    void setState(int state) {
        currentState = state;
        onStateChanged();
    }

    void onStateChanged() {
    }

    void onAutoCompletion() {
    }

    public static void releaseAllVideos() {
        if (current != null) {
            current.videoView.stopPlayback();
            current.setState(CURRENT_STATE_NORMAL);
            current = null;
        }
    }

    public static void goOnPlayOnPause() {
        if (current != null && (current.currentState == CURRENT_STATE_PLAYING
                || current.currentState == CURRENT_STATE_PREPARING)) {
            current.videoView.pause();
            current.setState(CURRENT_STATE_PAUSE);
        }
    }

    public static void goOnPlayOnResume() {
        // Also replays a video that ended: this player has no replay button of its own.
        if (current != null && (current.currentState == CURRENT_STATE_PAUSE
                || current.currentState == CURRENT_STATE_AUTO_COMPLETE)) {
            current.videoView.start();
            current.setState(CURRENT_STATE_PLAYING);
        }
    }

    public static boolean backPress() {
        // No full-screen or tiny window to leave.
        return false;
    }

    public static void clearSavedProgress(Context context, String url) {
        // No progress is saved.
    }
}

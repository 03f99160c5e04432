// Replacement for JiaoZiVideoPlayer 6.x (cn.jzvd), in the modified fork the app uses, which no
// registry serves: the player with a thumbnail (shown until the video plays and after release)
// and the fork's setUpGif* calls: setUpGif and setUpGifFromFile loop, setUpGifNoRepeat plays once
// and then calls the OnVideoCompletionListener. The title is not shown.
package cn.jzvd;

import android.content.Context;
import android.net.Uri;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;

import java.io.File;

public class JZVideoPlayerStandard extends JZVideoPlayer {

    public ImageView thumbImageView;

    private OnVideoCompletionListener onVideoCompletionListener;

    public JZVideoPlayerStandard(Context context) {
        this(context, null);
    }

    public JZVideoPlayerStandard(Context context, AttributeSet attrs) {
        super(context, attrs);
        thumbImageView = new ImageView(context);
        addView(thumbImageView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
    }

    public void setUpGif(String url, int screen, Object... objects) {
        setUp(Uri.parse(url), true);
    }

    public void setUpGifNoRepeat(String url, int screen, Object... objects) {
        setUp(Uri.parse(url), false);
    }

    public void setUpGifFromFile(String path, int screen, Object... objects) {
        setUp(Uri.fromFile(new File(path)), true);
    }

    public void setOnVideoCompletionListener(OnVideoCompletionListener onVideoCompletionListener) {
        this.onVideoCompletionListener = onVideoCompletionListener;
    }

    @Override
    void onStateChanged() {
        boolean showThumb = currentState == CURRENT_STATE_NORMAL || currentState == CURRENT_STATE_PREPARING
                || currentState == CURRENT_STATE_ERROR;
        thumbImageView.setVisibility(showThumb ? View.VISIBLE : View.INVISIBLE);
    }

    @Override
    void onAutoCompletion() {
        if (onVideoCompletionListener != null) {
            onVideoCompletionListener.onVideoCompletion();
        }
    }

    public interface OnVideoCompletionListener {
        void onVideoCompletion();
    }
}

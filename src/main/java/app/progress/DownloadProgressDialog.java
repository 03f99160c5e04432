/*
 * Shows a title-less dialog with no dim behind it, holding a circular progress view that starts at
 * zero. Callers push values through setProgress, which forwards them to the view bound in
 * onCreate.
 */
package app.progress;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.Window;
import android.view.WindowManager;

import com.download.snake.video.R;
import com.white.progressview.CircleProgressView;

public class DownloadProgressDialog extends Dialog {
    public DownloadProgressDialog(Context context) {
        super(context);
    }

    /**
     * progressView is only assigned in onCreate, so calling this before the dialog has been
     * created throws a NullPointerException.
     */
    public void setProgress(int progress) {
        progressView.setProgress(progress);
    }

    public CircleProgressView progressView;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Window features must be requested before setContentView, which is why this comes first.
        this.requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().clearFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
        getWindow().setBackgroundDrawableResource(R.drawable.bg_black_trans_download_progress);
        setContentView(R.layout.dialog_download_progress);
        progressView = findViewById(R.id.circle_progress_normal);
        progressView.setProgress(0);
    }

}

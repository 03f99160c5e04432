/*
 * Provides an overlay that shows either a title alone, or a title with a message and a retry
 * button. initViews runs from every constructor. It binds the child views, turns two phrases of
 * the offline message into blue links that open system settings, and routes the retry button
 * through RetryClickListener. The set methods choose centred or top placement and pick their text
 * from the current connectivity. Retry taps reach the listener registered last and are ignored
 * until one exists.
 */
package views;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.provider.Settings;
import android.text.Spannable;
import android.text.Spanned;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.ForegroundColorSpan;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.download.snake.video.R;

import app.media.AppUtils;

/**
 * This view displays an error and allows to retry an action
 */
public class ErrorLayout extends FrameLayout {

    /**
     * A mutable Spannable is created per instance, so the spans added in initViews attach only to
     * this instance's text.
     */
    public Spannable noNetworkMessage = Spannable.Factory.getInstance().newSpannable("Make sure your mobile data or Wi-Fi is turned on");
    public Spannable retryMessage = Spannable.Factory.getInstance().newSpannable("Please try after some time, or you can retry");
    /**
     * Both phrases must appear verbatim in noNetworkMessage, because indexOf would return -1 and
     * setSpan would then throw.
     */
    public String mobileDataText = "mobile data";
    public String wifiText = "Wi-Fi";
    public String noInternetTitle = "No internet connection";
    public String genericErrorTitle = "Something went wrong";


    /**
     * Start offsets of the link phrases, found once in initViews: 15 for "mobile data" and 30 for
     * "Wi-Fi".
     */
    public int mobileDataIndex;
    public int wifiIndex;

    public View contentView;
    public TextView titleView;
    public TextView messageView;
    public Button retryButton;
    public OnClickListener retryListener;


    public ErrorLayout(Context context) {
        super(context);
        initViews(context);
    }

    public ErrorLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        initViews(context);
    }

    public ErrorLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initViews(context);
    }

    public final void initViews(Context context) {
        // Passing this as the root attaches the inflated views as children, which the findViewById
        // calls below rely on.
        inflate(context, R.layout.error_layout, this);

        // Being clickable makes the overlay consume touches so the views behind it do not receive
        // them.
        setClickable(true);
        titleView = findViewById(R.id.txtTitleError);
        messageView = findViewById(R.id.txtMessageError);
        retryButton = findViewById(R.id.btnRetryError);
        contentView = findViewById(R.id.layoutErrorViewHolder);

        mobileDataIndex = noNetworkMessage.toString().indexOf(mobileDataText);
        wifiIndex = noNetworkMessage.toString().indexOf(wifiText);

        // Each span covers the range from start to start plus length, so mobile data spans 15 to
        // 26 and Wi-Fi spans 30 to 35.
        noNetworkMessage.setSpan(new NetworkSettingsSpan(this), mobileDataIndex, mobileDataIndex + mobileDataText.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        noNetworkMessage.setSpan(new WifiSettingsSpan(this), wifiIndex, wifiIndex + wifiText.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

        noNetworkMessage.setSpan(new ForegroundColorSpan(Color.BLUE), mobileDataIndex, mobileDataIndex + mobileDataText.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        noNetworkMessage.setSpan(new ForegroundColorSpan(Color.BLUE), wifiIndex, wifiIndex + wifiText.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

        // The button delegates to a wrapper so the real listener can be set or replaced at any
        // later time.
        retryButton.setOnClickListener(new RetryClickListener(this));
    }


    public void hide() {
        setVisibility(GONE);
    }

    public void setError() {
        setVisibility(VISIBLE);
        ((LayoutParams) contentView.getLayoutParams()).gravity = Gravity.CENTER;
        titleView.setVisibility(VISIBLE);
        messageView.setVisibility(VISIBLE);
        retryButton.setVisibility(VISIBLE);
        // When offline, the linked message is shown. LinkMovementMethod is what lets taps on the
        // clickable spans fire.
        if (!AppUtils.isNetworkConnected(getContext())) {
            titleView.setText(noInternetTitle);
            messageView.setText(noNetworkMessage);
            messageView.setMovementMethod(LinkMovementMethod.getInstance());
        } else {
            titleView.setText(genericErrorTitle);
            messageView.setText(retryMessage);
        }
    }

    /**
     * Same as setError, but anchors the content at the top centre instead of the middle.
     */
    public void setErrorTop() {
        setVisibility(VISIBLE);
        ((LayoutParams) contentView.getLayoutParams()).gravity = Gravity.CENTER_HORIZONTAL | Gravity.TOP;
        titleView.setVisibility(VISIBLE);
        messageView.setVisibility(VISIBLE);
        retryButton.setVisibility(VISIBLE);
        if (!AppUtils.isNetworkConnected(getContext())) {
            titleView.setText(noInternetTitle);
            messageView.setText(noNetworkMessage);
            messageView.setMovementMethod(LinkMovementMethod.getInstance());
        } else {
            titleView.setText(genericErrorTitle);
            messageView.setText(retryMessage);
        }
    }

    /**
     * Hides the message and retry button, so this state offers no retry.
     */
    public void setErrorOnlyTitle(String message) {
        setVisibility(VISIBLE);
        ((LayoutParams) contentView.getLayoutParams()).gravity = Gravity.CENTER;
        messageView.setVisibility(GONE);
        retryButton.setVisibility(GONE);
        titleView.setVisibility(VISIBLE);
        titleView.setText(message);
    }

    /**
     * Same as setErrorOnlyTitle, but anchored at the top centre.
     */
    public void setErrorNoContentTop(String message) {
        setVisibility(VISIBLE);
        ((LayoutParams) contentView.getLayoutParams()).gravity = Gravity.CENTER_HORIZONTAL | Gravity.TOP;
        messageView.setVisibility(GONE);
        retryButton.setVisibility(GONE);
        titleView.setVisibility(VISIBLE);
        titleView.setText(message);
    }

    /**
     * Replaces any previous listener. Passing null makes retry taps do nothing.
     */
    public void setOnRetryButtonClickListener(OnClickListener onClickListener) {
        retryListener = onClickListener;
    }


    public class WifiSettingsSpan extends ClickableSpan {

        public final ErrorLayout errorLayout;

        public WifiSettingsSpan(ErrorLayout errorLayout) {
            this.errorLayout = errorLayout;
        }

        @Override
        public void onClick(View widget) {
            // Uses the tapped widget's context to open the system Wi-Fi settings screen.
            widget.getContext().startActivity(new Intent(Settings.ACTION_WIFI_SETTINGS));
        }
    }

    public class NetworkSettingsSpan extends ClickableSpan {

        public final ErrorLayout errorLayout;

        public NetworkSettingsSpan(ErrorLayout errorLayout) {
            this.errorLayout = errorLayout;
        }

        @Override
        public void onClick(View widget) {
            // Opens the system network operator settings screen from the tapped widget's context.
            widget.getContext().startActivity(new Intent(Settings.ACTION_NETWORK_OPERATOR_SETTINGS));
        }
    }

    public class RetryClickListener implements OnClickListener {

        public final ErrorLayout errorLayout;

        public RetryClickListener(ErrorLayout errorLayout) {
            this.errorLayout = errorLayout;
        }

        @Override
        public void onClick(View v) {
            // The listener is read at click time, so one registered after construction still takes
            // effect, and taps before any registration are ignored.
            if (errorLayout.retryListener != null) {
                errorLayout.retryListener.onClick(v);
            }

        }
    }
}

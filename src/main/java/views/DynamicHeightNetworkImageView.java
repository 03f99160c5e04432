/*
 * After the normal measure pass, a positive aspectRatio replaces the measured height with one
 * derived from the measured width. setAspectRatio requests a new layout, so a changed ratio takes
 * effect on the next pass.
 */
package views;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * ImageView whose height follows its width: height = width / aspectRatio (0 keeps the normal
 * measure).
 */
public class DynamicHeightNetworkImageView extends ImageView {
    private float aspectRatio;

    public DynamicHeightNetworkImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setAspectRatio(float aspectRatio) {
        this.aspectRatio = aspectRatio;
        requestLayout();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        // A negative ratio is skipped here as well; for example, width 600 with ratio 1.5 gives
        // height 400.
        if (aspectRatio > 0) {
            int width = getMeasuredWidth();
            // The cast truncates: width 601 with ratio 1.5 gives 400.666, which becomes 400.
            setMeasuredDimension(width, (int) (width / aspectRatio));
        }
    }
}

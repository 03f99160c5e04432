package ui.viewholder;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import com.download.snake.video.R;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;

import app.media.AppUtils;

public class AdViewHolder extends RecyclerView.ViewHolder {
    public AdView adView;
    public ViewGroup adContainer;

    public AdViewHolder(final View itemView) {
        super(itemView);
        Context context = itemView.getContext();
        adContainer = (ViewGroup) itemView.findViewById(R.id.layoutFbNativeContainer);
        // Starts invisible; the listener below makes it visible once the banner is added.
        adContainer.setVisibility(View.INVISIBLE);
        adView = new AdView(context);
        adView.setAdUnitId(context.getString(R.string.google_banner));
        adView.setAdSize(AdSize.BANNER);
        adView.loadAd(AppUtils.buildLoadingAdRequest());
        adView.setAdListener(new AdListener() {
            // Show the container only once the banner has loaded
            @Override
            public void onAdLoaded() {
                super.onAdLoaded();
                // The banner joins the container only here, so until then the holder shows an
                // empty, invisible container. A refreshed banner is already in it.
                if (adView.getParent() == null) {
                    adContainer.addView(adView);
                }
                adContainer.setVisibility(View.VISIBLE);
            }
        });
    }
}

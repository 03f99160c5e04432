/*
 * Fills a video feed from a list of ModelVideos whose viewType picks the row kind: 1 for a video
 * card, 2 for a native ad, 3 for a loading row. Video cards show a thumbnail sized by the view
 * mode and orientation, a view count, an in-review badge and the uploader's picture, and they send
 * taps to the inherited click listener. Ad rows take their ad from the app-wide pool in CustomApp
 * and remember, per holder, which ad they showed at each position. The adapter registers with
 * CustomApp on construction, so each newly loaded ad triggers a full rebind that lets empty ad
 * rows fill in.
 */
package adapter;

import android.app.Activity;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RatingBar;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import ui.viewholder.SimpleViewHolder;

import app.CustomApp;

import androidx.core.view.ViewCompat;

import com.download.snake.video.R;
import com.google.android.gms.ads.formats.MediaView;
import com.google.android.gms.ads.formats.NativeAd;
import com.google.android.gms.ads.formats.UnifiedNativeAd;
import com.google.android.gms.ads.formats.UnifiedNativeAdView;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;

import pojo.ModelVideos;

import app.media.AppUtils;

import views.DynamicHeightNetworkImageView;

public class VideoAdapter extends ListClickAdapter {
    public Activity activity;
    public ArrayList<ModelVideos> videos;
    /**
     * Read by VideoViewHolder's constructor and by its bindData. The constructor reads it only
     * once, so setViewMode must be called before rows are created for their picture and view-count
     * visibility to follow it.
     */
    public int viewMode;
    /** CustomApp holds its ad listeners weakly, so this one lives as long as the adapter. */
    public CustomApp.AdLoadListener adLoadListener;

    public VideoAdapter(Activity activity, ArrayList<ModelVideos> videos) {
        this.activity = activity;
        this.videos = videos;
        CustomApp.getInstance().addAdLoadListener(adLoadListener = new CustomApp.AdLoadListener() {
            @Override
            public void onAdLoaded() {
                // A full rebind is used because the adapter does not track which positions are ad
                // rows; every ad row gets another chance to pull an ad from the pool.
                notifyDataSetChanged();
            }
        });
    }

    public void setViewMode(int viewMode) {
        this.viewMode = viewMode;
    }

    @Override
    public int getItemCount() {
        return videos.size();
    }

    @Override
    public int getItemViewType(int position) {
        // The value returned here arrives as viewType in onCreateViewHolder and as
        // holder.getItemViewType in onBindViewHolder, so both must agree on 1, 2 and 3.
        return videos.get(position).viewType;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        int type = holder.getItemViewType();
        // Loading rows of type 3 get a SimpleViewHolder in onCreateViewHolder and are never bound
        // here.
        if (type == 1) {
            ((VideoViewHolder) holder).bindData(position);
        } else if (type == 2) {
            ((NativeAdViewHolder) holder).bindData(position);
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        RecyclerView.ViewHolder holder = null;
        if (viewType == 1) { // Normal Item
            View v = LayoutInflater.from(activity).inflate(R.layout.list_item_video, parent, false);
            holder = new VideoViewHolder(v);
        } else if (viewType == 2) { // Ads
            View v = LayoutInflater.from(activity).inflate(R.layout.list_item_ads_facebook_native_portrait, parent, false);
            holder = new NativeAdViewHolder(v);
        } else if (viewType == 3) { // Loading
            View v = LayoutInflater.from(activity).inflate(R.layout.item_loading, parent, false);
            holder = new SimpleViewHolder(v);
        }
        return holder;
    }

    public class VideoViewHolder extends RecyclerView.ViewHolder {
        public DynamicHeightNetworkImageView thumbnail;
        public ImageView userPicture;
        public TextView viewCount;
        public View viewCountLayout;
        public View inReviewLayout;

        public VideoViewHolder(View itemView) {
            super(itemView);
            thumbnail = (DynamicHeightNetworkImageView) itemView.findViewById(R.id.imgThumbList);
            userPicture = (ImageView) itemView.findViewById(R.id.imgUserPicList);
            viewCount = (TextView) itemView.findViewById(R.id.txtViewCountList);
            viewCountLayout = itemView.findViewById(R.id.layoutViewCount);
            inReviewLayout = itemView.findViewById(R.id.layoutInReview);
            // Visibility is settled once per holder here rather than in bindData, so it depends on
            // the viewMode in effect when the holder is created.
            if (AppUtils.isPremiumType(viewMode)) {
                userPicture.setVisibility(View.GONE);
            } else {
                userPicture.setVisibility(View.VISIBLE);
            }
            // Mode 5 overrides the premium check above: it always hides the view count and shows
            // the uploader picture, even if isPremiumType hid the picture a moment earlier.
            if (viewMode == 5) {
                viewCountLayout.setVisibility(View.GONE);
                userPicture.setVisibility(View.VISIBLE);
            } else {
                viewCountLayout.setVisibility(View.VISIBLE);
            }

            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (getAdapterPosition() != RecyclerView.NO_POSITION && clickListener != null) {
                        clickListener.onItemClick(getAdapterPosition(), v);
                    }
                }
            });
        }

        public final void bindData(int position) {
            ModelVideos video = videos.get(position);
            // Premium modes use one fixed ratio for every card. Other modes pick by the video's
            // orientation: 0.7 when orientation is 1 and 1.3 for any other value.
            if (AppUtils.isPremiumType(viewMode)) {
                thumbnail.setAspectRatio(0.80f);
            } else {
                if (video.orientation == 1) {
                    thumbnail.setAspectRatio(0.7f);
                } else {
                    thumbnail.setAspectRatio(1.3f);
                }
            }
            // Tags the thumbnail with the video's thumbnail URL as its shared-element transition
            // name, so a screen opened from this card can match the view by that same string.
            ViewCompat.setTransitionName(thumbnail, video.thumb);
            viewCount.setText(AppUtils.formatCount(video.viewCount));
            // Both branches are set explicitly because a recycled card may still show the badge
            // from a different video.
            if (video.inReview) {
                inReviewLayout.setVisibility(View.VISIBLE);
            } else {
                inReviewLayout.setVisibility(View.GONE);
            }
            // The placeholder colour is chosen by position through AppUtils and shows while the
            // thumbnail downloads.
            Picasso.with(activity).load(video.thumb).placeholder(AppUtils.getPlaceholderColor(position)).into(thumbnail);
            Picasso.with(activity).load(video.getUploaderImage()).placeholder(R.drawable.ic_avatar_list).fit().into(userPicture);
        }
    }

    public class NativeAdViewHolder extends RecyclerView.ViewHolder {
        public UnifiedNativeAdView adView;
        public MediaView mediaView;
        public ImageView iconView;
        public TextView headlineView, advertiserView, storeView, priceView;
        public RatingBar ratingBar;
        public Button callToActionView;

        /**
         * Belongs to this holder, not to the adapter, and maps an adapter position to the ad this
         * holder showed there. Rebinding the same holder at the same position reuses that ad
         * instead of taking a new one from the pool.
         */
        public SparseArray<UnifiedNativeAd> loadedAds = new SparseArray<>();

        public NativeAdViewHolder(View itemView) {
            super(itemView);

            adView = (UnifiedNativeAdView) itemView.findViewById(R.id.ad_view);
            mediaView = (MediaView) itemView.findViewById(R.id.ad_media);
            iconView = (ImageView) itemView.findViewById(R.id.ad_icon);
            headlineView = (TextView) itemView.findViewById(R.id.ad_headline);
            advertiserView = (TextView) itemView.findViewById(R.id.ad_advertiser);
            ratingBar = (RatingBar) itemView.findViewById(R.id.ad_stars);
            priceView = (TextView) itemView.findViewById(R.id.ad_price);
            storeView = (TextView) itemView.findViewById(R.id.ad_store);
            callToActionView = (Button) itemView.findViewById(R.id.ad_call_to_action);

            // Registering each child view with the ad view tells the ads SDK which view shows
            // which asset, including the call-to-action button.
            adView.setMediaView(mediaView);
            adView.setHeadlineView(headlineView);
            adView.setCallToActionView(callToActionView);
            adView.setIconView(iconView);
            adView.setPriceView(priceView);
            adView.setStarRatingView(ratingBar);
            adView.setStoreView(storeView);
            adView.setAdvertiserView(advertiserView);
            // Hide the view for first Initialization
            adView.setVisibility(View.INVISIBLE);
        }

        public final void bindData(int pos) {
            // The ad-free check comes first, so an ad-free user never takes ads from the pool,
            // even when the pool has some.
            if (CustomApp.getInstance().adFreeStatus.isAdFree()) {
                adView.setVisibility(View.INVISIBLE);
            } else if (!CustomApp.getInstance().nativeAds.isEmpty()) {
                UnifiedNativeAd current;
                // Example: the first bind of this holder at position 6 finds no entry, calls
                // getNativeAd and stores the result under key 6, and a later bind of the same
                // holder at 6 reuses it. A null result is stored too, and since get then returns
                // null, the next bind asks the pool again.
                if (loadedAds.size() > 0 && loadedAds.get(pos, null) != null) {
                    current = loadedAds.get(pos);
                } else {
                    current = CustomApp.getInstance().getNativeAd();
                    loadedAds.put(pos, current);
                }
                // With no ad to show, the holder is left as it was: a fresh holder stays invisible
                // and a recycled one keeps its previous ad.
                if (current == null) {
                    // Do Nothing
                } else {
                    headlineView.setText(current.getHeadline());
                    callToActionView.setText(current.getCallToAction());

                    // Set the secondary views to be visible or invisible, depending on the availability of the data
                    // for that view.
                    NativeAd.Image icon = current.getIcon();
                    if (icon == null) {
                        // INVISIBLE rather than GONE keeps the slot's space, so the ad layout does
                        // not shift when an asset is missing.
                        iconView.setVisibility(View.INVISIBLE);
                    } else {
                        iconView.setImageDrawable(icon.getDrawable());
                        iconView.setVisibility(View.VISIBLE);
                    }

                    if (current.getPrice() == null) {
                        priceView.setVisibility(View.INVISIBLE);
                    } else {
                        priceView.setVisibility(View.VISIBLE);
                        priceView.setText(current.getPrice());
                    }

                    if (current.getStore() == null) {
                        storeView.setVisibility(View.INVISIBLE);
                    } else {
                        storeView.setVisibility(View.VISIBLE);
                        storeView.setText(current.getStore());
                    }

                    if (current.getStarRating() == null) {
                        ratingBar.setVisibility(View.INVISIBLE);
                    } else {
                        ratingBar.setRating(current.getStarRating().floatValue());
                        ratingBar.setVisibility(View.VISIBLE);
                    }

                    if (current.getAdvertiser() == null) {
                        advertiserView.setVisibility(View.INVISIBLE);
                    } else {
                        advertiserView.setText(current.getAdvertiser());
                        advertiserView.setVisibility(View.VISIBLE);
                    }

                    // setNativeAd is called only after every text and image has been filled in,
                    // and the ad view is made visible after that.
                    adView.setNativeAd(current);
                    adView.setVisibility(View.VISIBLE);
                }
            } else {
                // The pool is empty, so the row stays blank until an onAdLoaded rebind finds an
                // ad.
                adView.setVisibility(View.INVISIBLE);
            }
        }
    }
}

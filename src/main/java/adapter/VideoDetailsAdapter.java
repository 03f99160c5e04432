/*
 * Backs a details list in which each item is either a video player row (view type 1) or a native
 * ad row (view type 2), chosen by ModelVideos.viewType. Video rows show the uploader, formatted
 * counts, a like icon from FavoritesDb and a description with clickable hashtags that open
 * VideoListByTagsAndCat, then set up the JZ player. Their button taps go to a DetailsListener by
 * adapter position. Ad rows take ads from CustomApp, keep them per position inside the holder, and
 * stay hidden when the app is ad-free or no ads are loaded. The adapter registers with CustomApp
 * when constructed and rebinds everything whenever an ad loads.
 */
package adapter;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RatingBar;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import app.CustomApp;
import app.media.AppUtils;
import app.media.FavoritesDb;
import app.media.Logger;

import androidx.core.view.ViewCompat;

import cn.jzvd.JZVideoPlayer;
import cn.jzvd.JZVideoPlayerStandard;

import com.belrerix.core.VideoListByTagsAndCat;
import com.apradanas.simplelinkabletext.Link;
import com.apradanas.simplelinkabletext.LinkableTextView;
import com.download.snake.video.R;
import com.google.android.gms.ads.formats.MediaView;
import com.google.android.gms.ads.formats.NativeAd;
import com.google.android.gms.ads.formats.UnifiedNativeAd;
import com.google.android.gms.ads.formats.UnifiedNativeAdView;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Pattern;

import pojo.ModelVideos;

public class VideoDetailsAdapter extends ListClickAdapter{
    public Context context;
    public ArrayList<ModelVideos> videos;
    /**
     * Used only on bind, to choose the liked or unliked icon by videoId.
     */
    public FavoritesDb likeStore;
    public DetailsListener listener;
    /**
     * Read in DetailsVideoViewHolder's constructor, so setMode must be called before holders are
     * created. Holders built earlier keep the mode they saw.
     */
    public int mode;
    /**
     * Starts false. enableFunctions sets it to true and rebinds, and each video bind shows or
     * hides functionHolder from it. Nothing in this class sets it back to false.
     */
    public boolean functionsVisible = false;
    /** CustomApp holds its ad listeners weakly, so this one lives as long as the adapter. */
    public CustomApp.AdLoadListener adLoadListener;

    public VideoDetailsAdapter(Context context, ArrayList<ModelVideos> videos){

        this.context = context;
        this.videos = videos;
        likeStore = new FavoritesDb(context);
        // Registered at construction and stored in adLoadListener. Each loaded ad triggers
        // notifyDataSetChanged, so ad rows rebind and renderAd can pick up the new ad.
        CustomApp.getInstance().addAdLoadListener(adLoadListener = new CustomApp.AdLoadListener() {
            @Override
            public void onAdLoaded() {
                notifyDataSetChanged();
            }
        });
    }

    /**
     * Removes the item, notifies its removal, then marks the range from position onward as changed
     * so the remaining holders rebind at their shifted positions. Example: with 5 items,
     * removeItem(2) leaves 4, then calls notifyItemRemoved(2) and notifyItemRangeChanged(2, 4).
     * position must be between 0 and size-1, or ArrayList.remove throws.
     */
    public void removeItem(int position){
        videos.remove(position);
        notifyItemRemoved(position);
        notifyItemRangeChanged(position,videos.size());
    }

    public void setMode(int mode){
        this.mode = mode;
    }

    public void setListener(DetailsListener listener){
        this.listener  = listener;
    }

    public void enableFunctions(){
        functionsVisible = true;
        notifyDataSetChanged();
    }


    @Override
    public int getItemCount() {
        return videos.size();
    }

    @Override
    public int getItemViewType(int position) {
        // The item's viewType chooses the row, 1 for a video and 2 for an ad. Any other value
        // makes onCreateViewHolder return null.
        return videos.get(position).viewType;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // Dispatches on holder.getItemViewType() values 1 and 2, matching the view types created below; a holder
        // with any other value is left unbound.
        if (holder.getItemViewType() == 2)
            ((DetailsAdViewHolder) holder).renderAd(position);
        else if(holder.getItemViewType() == 1)
            ((DetailsVideoViewHolder) holder).renderVideo(position);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        if(viewType == 1){
            View view = LayoutInflater.from(context).inflate(R.layout.list_item_details, parent, false);
            return new DetailsVideoViewHolder(view);
        }else if(viewType == 2){
            View view = LayoutInflater.from(context).inflate(R.layout.list_item_ads_facebook_native_details_screen, parent, false);
            return new DetailsAdViewHolder(view);
        }

        return null;
    }

    /**
     * Ad row: binds a UnifiedNativeAd into adView and has a back button that goes to the same
     * listener as the video rows.
     */
    public class DetailsAdViewHolder extends RecyclerView.ViewHolder {


        // Cache the ad per position so each bind shows the same ad
        public SparseArray<UnifiedNativeAd> adCache = new SparseArray<>();

        public UnifiedNativeAdView adView;
        public MediaView mediaView;
        public ImageView adIcon;
        public TextView adAdvertiser, adStore, adPrice,adHeadline;
        public Button adCallToAction;
        public RatingBar adStars;
        public View backButton;

        public DetailsAdViewHolder(View itemView) {
            super(itemView);
            adView = (UnifiedNativeAdView) itemView.findViewById(R.id.ad_view);
            mediaView = (MediaView) itemView.findViewById(R.id.ad_media);
            adIcon = (ImageView) itemView.findViewById(R.id.ad_icon);
            adHeadline = (TextView) itemView.findViewById(R.id.ad_headline);
            adAdvertiser = (TextView) itemView.findViewById(R.id.ad_advertiser);
            adStars = (RatingBar) itemView.findViewById(R.id.ad_stars);
            adPrice = (TextView) itemView.findViewById(R.id.ad_price);
            adStore = (TextView) itemView.findViewById(R.id.ad_store);
            adCallToAction = (Button) itemView.findViewById(R.id.ad_call_to_action);

            // Each asset view is registered with adView before any ad is set, so setNativeAd in
            // renderAd can associate them with the ad's fields.
            adView.setMediaView(mediaView);
            adView.setHeadlineView(adHeadline);
            adView.setCallToActionView(adCallToAction);
            adView.setIconView(adIcon);
            adView.setPriceView(adPrice);
            adView.setStarRatingView(adStars);
            adView.setStoreView(adStore);
            adView.setAdvertiserView(adAdvertiser);

            // Stays hidden until an ad is actually bound. INVISIBLE keeps the row's space in the
            // layout.
            adView.setVisibility(View.INVISIBLE);

            backButton = itemView.findViewById(R.id.imgBackDetails);
            backButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if(getAdapterPosition()==RecyclerView.NO_POSITION)
                        return ;
                    if(listener!=null){
                        listener.onBackClick(getAdapterPosition());
                    }
                }
            });
        }

        /**
         * Three cases: ad-free status hides the ad, an empty nativeAds pool hides it, and
         * otherwise an ad comes from the cache or from CustomApp. Example: the first bind at
         * position 3 misses the cache, calls getNativeAd and stores the result under 3; a later
         * bind at 3 by this same holder gets that ad back.
         */
        public final void renderAd(int position){
            if(CustomApp.getInstance().adFreeStatus.isAdFree()){
                adView.setVisibility(View.INVISIBLE);
            }else if(!CustomApp.getInstance().nativeAds.isEmpty()) {

                UnifiedNativeAd ad;
                // A null from getNativeAd is cached too, but get() then returns null again, so
                // the next bind at that position asks for a fresh ad.
                if (adCache.size() > 0 && adCache.get(position,null) != null)
                    ad = adCache.get(position);
                else {
                    ad = CustomApp.getInstance().getNativeAd();
                    adCache.put(position, ad);
                }

                // With no ad available the method returns without changing visibility, so adView
                // keeps the state it had from the constructor or an earlier bind.
                if (ad == null) {
                    return;
                } else {


                    // Headline and call to action are always set. Each optional field below is
                    // shown only when the ad supplies it, and is made INVISIBLE, keeping its
                    // space, when its getter returns null.
                    adHeadline.setText(ad.getHeadline());
                    adCallToAction.setText(ad.getCallToAction());

                    NativeAd.Image adImage = ad.getIcon();
                    if (adImage == null) {
                        adIcon.setVisibility(View.INVISIBLE);
                    } else {
                        adIcon.setImageDrawable(adImage.getDrawable());
                        adIcon.setVisibility(View.VISIBLE);
                    }

                    if (ad.getPrice() == null) {
                        adPrice.setVisibility(View.INVISIBLE);
                    } else {
                        adPrice.setVisibility(View.VISIBLE);
                        adPrice.setText(ad.getPrice());
                    }

                    if (ad.getStore() == null) {
                        adStore.setVisibility(View.INVISIBLE);
                    } else {
                        adStore.setVisibility(View.VISIBLE);
                        adStore.setText(ad.getStore());
                    }

                    if (ad.getStarRating() == null) {
                        adStars.setVisibility(View.INVISIBLE);
                    } else {
                        // The star rating comes as a Double and is converted to float for the
                        // RatingBar.
                        adStars.setRating(ad.getStarRating().floatValue());
                        adStars.setVisibility(View.VISIBLE);
                    }

                    if (ad.getAdvertiser() == null) {
                        adAdvertiser.setVisibility(View.INVISIBLE);
                    } else {
                        adAdvertiser.setText(ad.getAdvertiser());
                        adAdvertiser.setVisibility(View.VISIBLE);
                    }

                    // setNativeAd runs only after all asset views are filled, and only then is
                    // adView made visible.
                    adView.setNativeAd(ad);
                    adView.setVisibility(View.VISIBLE);
                }
            }else {
                adView.setVisibility(View.INVISIBLE);
            }
        }

    }

    /**
     * Video row: a player, the uploader, counts, like state, a linkable description and a function
     * row with download and share buttons.
     */
    public class DetailsVideoViewHolder extends  RecyclerView.ViewHolder{

        public JZVideoPlayerStandard player;
        public TextView userName,commentsCount,downloadCount;
        public ImageView userImage,likeImage;
        public View playPauseLayout, commentLayout,backView,actionBarLayout,downloadButton,
                shareButton,shareWhatsAppButton, functionHolder,likeLayout;
        public LinkableTextView titleAndDesc;
        /**
         * Holds the hashtag rule built in the constructor. This same list is added to titleAndDesc
         * on every bind that has a description.
         */
        public List<Link> links = new ArrayList<>();
        public TextView likeCount;

        public DetailsVideoViewHolder(View itemView) {
            super(itemView);

            player = (JZVideoPlayerStandard) itemView.findViewById(R.id.jzVideoPlayerDetails);
            playPauseLayout = itemView.findViewById(R.id.layoutPlayPause);
            functionHolder = itemView.findViewById(R.id.layoutFunctionHolder);
            userName = (TextView)itemView.findViewById(R.id.txtUserNameDetails);
            userImage = (ImageView)itemView.findViewById(R.id.imgUserDetails);
            commentLayout = itemView.findViewById(R.id.layoutCommentDetails);
            actionBarLayout= itemView.findViewById(R.id.layoutActionBarDetails);
            backView = itemView.findViewById(R.id.imgBackDetails);
            commentsCount = itemView.findViewById(R.id.txtCommentsCountDetails);
            downloadCount = (TextView) itemView.findViewById(R.id.txtDownloadCountDetails);

            downloadButton = itemView.findViewById(R.id.btnDownloadDetails);
            shareButton = itemView.findViewById(R.id.btnDownloadShareDetails);
            shareWhatsAppButton = itemView.findViewById(R.id.btnDownloadShareWhatsAppDetails);
            titleAndDesc = itemView.findViewById(R.id.txtTitleAndDesc);
            likeLayout = itemView.findViewById(R.id.layoutLikeVideo);
            likeImage = (ImageView) itemView.findViewById(R.id.imgLikeVideo);
            likeCount = (TextView) itemView.findViewById(R.id.txtLikeCountDetails);

            // Hidden at creation. renderVideo later shows or hides it according to
            // functionsVisible.
            functionHolder.setVisibility(View.GONE);

            // Same toggle as the simple details row: NORMAL starts the video, PLAYING pauses
            // through the static call, and any other state resumes.
            playPauseLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The listener is told first. The player is toggled whether or not getAdapterPosition() is -1
                    // or a listener is set.
                    if(getAdapterPosition()!=RecyclerView.NO_POSITION && listener!=null){
                        listener.onPlayClick(getAdapterPosition());

                    }

                    //Toggle Play Pause
                    if(player.currentState==JZVideoPlayer.CURRENT_STATE_NORMAL)
                        player.startVideo();
                    else if(player.currentState==JZVideoPlayer.CURRENT_STATE_PLAYING)
                        JZVideoPlayer.goOnPlayOnPause();
                    else
                        JZVideoPlayer.goOnPlayOnResume();
                }
            });


            commentLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if(getAdapterPosition()==RecyclerView.NO_POSITION)
                        return ;
                    if(listener!=null){
                        listener.onCommentClick(getAdapterPosition());


                    }
                }
            });

            // Mode 9 hides the back button and attaches no back listener. Every other mode shows
            // it with a listener.
            if(mode == 9){
                backView.setVisibility(View.GONE);
            }else{
                backView.setVisibility(View.VISIBLE);
                backView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        if(getAdapterPosition()==RecyclerView.NO_POSITION)
                            return ;
                        if(listener!=null){
                            listener.onBackClick(getAdapterPosition());

                        }
                    }
                });
            }

            // All three buttons call onDownloadClick and differ only in the type value: 1 from
            // downloadButton, 201 from shareButton and 2 from shareWhatsAppButton.
            downloadButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if(getAdapterPosition()==RecyclerView.NO_POSITION)
                        return ;
                    if(listener!=null){
                        listener.onDownloadClick(getAdapterPosition(),1);

                    }
                }
            });

            shareButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if(getAdapterPosition()==RecyclerView.NO_POSITION)
                        return ;
                    if(listener!=null){
                        listener.onDownloadClick(getAdapterPosition(),201);

                    }
                }
            });

            shareWhatsAppButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if(getAdapterPosition()==RecyclerView.NO_POSITION)
                        return ;
                    if(listener!=null){
                        listener.onDownloadClick(getAdapterPosition(),2);

                    }
                }
            });

            // onLikeClick receives the tapped view as well as the position.
            likeLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if(getAdapterPosition()==RecyclerView.NO_POSITION)
                        return ;
                    if(listener!=null){
                        listener.onLikeClick(getAdapterPosition(),view);

                    }
                }
            });

            // Matches # followed by one or more word characters. For example, "#cat_1" is matched
            // in "Nice #cat_1!", and the tag ends at the first non-word character.
            final Link hashTagRule = new Link(Pattern.compile("(#\\w+)"));
            hashTagRule.setUnderlined(true);
            hashTagRule.setTextStyle(Link.TextStyle.ITALIC);
            hashTagRule.setClickListener(new Link.OnClickListener() {
                @Override
                public void onClick(String hashTag) {
                    Intent intent = new Intent(context, VideoListByTagsAndCat.class);
                    intent.putExtra("from_tab", 8);
                    // The # is stripped from both extras, and the search value is also lowercased.
                    // Tapping "#Funny" sends extra_tag "Funny" and extra_tag_to_search "funny",
                    // with from_tab 8.
                    intent.putExtra("extra_tag", hashTag.replaceAll("#", ""));
                    intent.putExtra("extra_tag_to_search",
                            hashTag.replaceAll("#", "").toLowerCase());
                    context.startActivity(intent);
                }
            });
            links.add(hashTagRule);

            // For any mode that AppUtils.isPremiumType rejects, tapping the avatar reports
            // onUserClick.
            if(!AppUtils.isPremiumType(mode)){
                userImage.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if(getAdapterPosition()==RecyclerView.NO_POSITION)
                            return ;
                        if(listener!=null){
                            listener.onUserClick(getAdapterPosition());
                        }
                    }
                });
            }

            // Mode 5 hides the like, download and comment counts and attaches the avatar tap
            // listener regardless of the premium check.
            if(mode == 5){
                likeCount.setVisibility(View.GONE);
                downloadCount.setVisibility(View.GONE);
                commentsCount.setVisibility(View.GONE);
                userImage.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if(getAdapterPosition()==RecyclerView.NO_POSITION)
                            return ;

                        if(listener!=null){
                            listener.onUserClick(getAdapterPosition());
                        }
                    }
                });
            }
        }

        /**
         * Sets each view from the item at position on every bind, including the empty-description
         * and unliked cases. A recycled holder therefore does not keep its previous item's text or
         * like icon.
         */
        public final void renderVideo(int position){
            Logger.logDebug("MyScroll","Position : "+position);
            ModelVideos modelVideos = videos.get(position);
            if(functionsVisible)
                functionHolder.setVisibility(View.VISIBLE);
            else
                functionHolder.setVisibility(View.GONE);

            // The uploader is shown with an @ prefix, so uploader creator1 appears as "@creator1".
            userName.setText("@"+modelVideos.uploader);
            commentsCount.setText(AppUtils.formatCount(modelVideos.commentCount));
            downloadCount.setText(AppUtils.formatCount(modelVideos.downloads));
            likeCount.setText(AppUtils.formatCount(modelVideos.likeCount));

            // The icon reflects FavoritesDb at bind time, so after a like changes the row shows
            // the new state only once it is rebound.
            if(likeStore.isFavorite(modelVideos.videoId))
                likeImage.setImageResource(R.drawable.ic_liked);
            else
                likeImage.setImageResource(R.drawable.ic_like);

            // TextUtils.isEmpty covers both null and "", and either case clears the text so a
            // recycled row drops its old description. When there is text, the hashtag links are
            // added and build() applies them.
            if(!TextUtils.isEmpty(modelVideos.description)){
                titleAndDesc.setText(modelVideos.description);
                titleAndDesc.addLinks(links);
                titleAndDesc.build();
            }else{
                titleAndDesc.setText("");
            }


            // The auto-play preference selects the setup call: when disabled it uses setUpGif,
            // when enabled setUpGifNoRepeat, both with the video path, 0 and the title.
            if(!CustomApp.getInstance().getPrefsManager().isAutoPlayEnabled())
                player.setUpGif(modelVideos.videoPath, 0, modelVideos.title);
            else
                player.setUpGifNoRepeat(modelVideos.videoPath, 0,modelVideos.title);

            Picasso.with(context).load(modelVideos.thumb).into(player.thumbImageView);
            Picasso.with(context)
                    .load(modelVideos.getUploaderImage()).placeholder(R.drawable.ic_avatar_details_screen)
                    .fit().into(userImage);
            // The transition name is the thumbnail URL, the same value ExploreVideoAdapter gives
            // its thumbnail, so the two views carry matching names.
            ViewCompat.setTransitionName(player.thumbImageView,modelVideos.thumb);
        }
    }

    /**
     * Each callback receives the adapter position at tap time. onDownloadClick also gets the
     * button's type value, and onLikeClick gets the tapped view.
     */
    public interface DetailsListener {
        void onPlayClick(int position);
        void onBackClick(int position);
        void onCommentClick(int position);
        void onUserClick(int position);
        void onLikeClick(int position, View view);
        void onDownloadClick(int position,int type);
    }
}

/*
 * Feeds a horizontal strip of video thumbnails, each one third of the screen width wide. Taps are
 * forwarded to the click listener set by the owning row; ExploreAdapter sets it with
 * setClickListener. Items of view type 1 load their thumbnail with Picasso, and type 2 items
 * become empty placeholder views.
 */
package adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.recyclerview.widget.RecyclerView;

import ui.viewholder.SimpleViewHolder;

import app.media.AppUtils;

import androidx.core.view.ViewCompat;

import com.download.snake.video.R;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;

import pojo.ModelVideos;

public class ExploreVideoAdapter extends ListClickAdapter{
    public ArrayList<ModelVideos> videos;
    public Context context;
    /**
     * Computed once from the screen width. With a 1080 px screen, 1080/3.0f is 360.0 and the cast
     * gives 360 px; with 1081 px, 360.33 truncates to 360.
     */
    public int itemWidth;

    public ExploreVideoAdapter(Context context, ArrayList<ModelVideos> videos){
        this.context = context;
        this.videos = videos;
        itemWidth = (int) (AppUtils.getScreenWidth(context)/3.0f);
    }

    @Override
    public int getItemCount() {
        return videos.size();
    }

    @Override
    public int getItemViewType(int position) {
        return videos.get(position).viewType;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        if(holder.getItemViewType()==1)
            ((ExploreThumbViewHolder) holder).renderThumb(position);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        if(viewType == 1){
            View view = LayoutInflater.from(context).inflate(R.layout.list_item_explore_video_horizontal, parent, false);
            return new ExploreThumbViewHolder(view);
        }else if(viewType == 2){
            // View type 2 gets a blank View that shows nothing, and any other type yields null.
            return new SimpleViewHolder(new View(context));
        }
        return null;
    }


    public class ExploreThumbViewHolder extends RecyclerView.ViewHolder{

        public ImageView thumbImage;
        public View thumbContainer;

        public ExploreThumbViewHolder(View itemView) {
            super(itemView);

            thumbContainer = itemView.findViewById(R.id.layoutThumHolderHorizontal);
            thumbImage = (ImageView) itemView.findViewById(R.id.imgThumbExploreHori);

            // The width is applied once per holder here rather than on each bind. This works
            // because itemWidth is fixed for the adapter's lifetime.
            thumbContainer.getLayoutParams().width = itemWidth;

            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if(getAdapterPosition()==RecyclerView.NO_POSITION)
                        return ;

                    if(clickListener!=null){
                        // The listener receives the adapter position and the tapped item view.
                        clickListener.onItemClick(getAdapterPosition(), view);
                    }
                }
            });
        }

        public final void renderThumb(int position){
            ModelVideos video = videos.get(position);
            // The transition name is the thumbnail URL, the same value VideoDetailsAdapter gives
            // its player thumbnail, so the two views carry matching names. The placeholder colour
            // is chosen by position.
            ViewCompat.setTransitionName(thumbImage,video.thumb);
            Picasso.with(context).load(video.thumb).placeholder(AppUtils.getPlaceholderColor(position)).into(thumbImage);
        }
    }
}

/*
 * Shows a vertical list of explore rows, each either a hashtag row with its own horizontal video
 * strip (view type 1) or an ad row (view type 2), chosen by ExploreTag.viewType. Each tag row owns
 * a list that it passes by reference into its ExploreVideoAdapter, so binding refills that list in
 * place and then notifies the inner adapter. Tapping "more" opens the tag's video list, and
 * tapping a thumbnail opens the video details screen; both go through the shared context.
 */
package adapter;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import ui.viewholder.AdViewHolder;

import app.media.AppUtils;

import com.belrerix.core.VDODet;
import com.belrerix.core.VideoListByTagsAndCat;
import com.download.snake.video.R;

import java.util.ArrayList;

import model.ExploreTag;
import pojo.ModelVideos;

public class ExploreAdapter extends ListClickAdapter{
    public Context context;
    public ArrayList<ExploreTag> tags;

    public ExploreAdapter(Context context, ArrayList<ExploreTag> tags){
        this.context = context;
        this.tags = tags;
    }

    @Override
    public int getItemCount() {
        return tags.size();
    }

    @Override
    public int getItemViewType(int position) {
        return tags.get(position).viewType;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        if(holder.getItemViewType()==1)
            ((ExploreTagViewHolder) holder).renderTag(position);
    }

    /**
     * Any viewType other than 1 or 2 yields null. The ad row is a plain AdViewHolder that
     * onBindViewHolder leaves unbound.
     */
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        if(viewType == 1){
            View view = LayoutInflater.from(context).inflate(R.layout.list_item_explore, parent, false);
            return new ExploreTagViewHolder(view);
        }else if(viewType == 2){
            View view = LayoutInflater.from(context).inflate(R.layout.facebook_ad_status_saver_grid, parent, false);
            return new AdViewHolder(view);
        }
        return null;
    }

    public class ExploreTagViewHolder extends RecyclerView.ViewHolder{

        public TextView tagTitle;
        public View moreView;
        public RecyclerView videoRecycler;
        /**
         * ExploreVideoAdapter keeps this same ArrayList. Clearing and refilling it in renderTag
         * therefore changes what the strip shows without creating a new adapter.
         */
        public ArrayList<ModelVideos> tagVideos = new ArrayList<>();
        public ExploreVideoAdapter videoAdapter;

        public ExploreTagViewHolder(View itemView) {
            super(itemView);

            videoRecycler = (RecyclerView) itemView.findViewById(R.id.recyclerViewExploreListItem);
            tagTitle = (TextView) itemView.findViewById(R.id.txtTagNameExplore);
            moreView = itemView.findViewById(R.id.layoutMoreExplore);

            // The strip is horizontal with an initial prefetch of 4 items. Nested scrolling is
            // turned off for the inner RecyclerView.
            LinearLayoutManager llm = new LinearLayoutManager(context,LinearLayoutManager.HORIZONTAL,false);
            llm.setInitialPrefetchItemCount(4);
            videoRecycler.setLayoutManager(llm);
            videoRecycler.setHasFixedSize(true);
            videoRecycler.setNestedScrollingEnabled(false);
            videoAdapter = new ExploreVideoAdapter(context,tagVideos);
            videoRecycler.setAdapter(videoAdapter);
            moreView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // The row position is read again at click time because a recycled or removed
                    // row reports NO_POSITION, which would be an invalid index into tags.
                    if(getAdapterPosition()==RecyclerView.NO_POSITION)
                        return;

                    ExploreTag tag = tags.get(getAdapterPosition());

                    Intent intent = new Intent(context, VideoListByTagsAndCat.class);
                    // Sends from_tab 8 together with the tag's display name and its separate
                    // searchKey.
                    intent.putExtra("from_tab", 8);
                    intent.putExtra("extra_tag",tag.name);
                    intent.putExtra("extra_tag_to_search",
                            tag.searchKey);

                    context.startActivity(intent);
                }
            });


            videoAdapter.setClickListener(new ItemClickListener() {
                @Override
                public void onItemClick(int position, View view) {
                    // This guard checks the outer row's position, while position is the index
                    // inside tagVideos that the inner adapter supplies.
                    if(getAdapterPosition()==RecyclerView.NO_POSITION)
                        return;
                    ImageView videoThumb = (ImageView) view.findViewById(R.id.imgThumbExploreHori);
                    // The whole row list is cached under 8 before the details activity is started
                    // with the tapped index and from_tab 8.
                    AppUtils.cacheVideos(8,tagVideos);
                    Intent intent = new Intent(context, VDODet.class);
                    intent.putExtra("position", position);
                    intent.putExtra("from_tab", 8);

                    context.startActivity(intent);
                }
            });
        }

        public final void renderTag(int position){
            ExploreTag exploreTag = tags.get(position);

            tagTitle.setText("#"+exploreTag.name);

            // Clearing and then calling addAll replaces the strip's contents, so a recycled holder
            // keeps no videos from the tag it showed before.
            tagVideos.clear();
            tagVideos.addAll(exploreTag.videos);
            videoAdapter.notifyDataSetChanged();
        }
    }
}

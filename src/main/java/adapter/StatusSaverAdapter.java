/*
 * Shows saved status media in a grid whose entries are either normal items or ad slots, as set by
 * each entry's viewType. Normal items load a thumbnail with Glide and show a video badge and a
 * selection mark. Ad slots get an AdViewHolder that this adapter inflates but never binds. Two
 * listeners are kept apart: a tap on the item goes to the inherited click listener, and a tap on
 * the select icon goes to statusListener. The select icon is only wired up when the adapter is
 * built with mode 1013.
 */
package adapter;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.recyclerview.widget.RecyclerView;

import ui.viewholder.AdViewHolder;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestBuilder;
import com.bumptech.glide.request.RequestOptions;
import com.download.snake.video.R;
import com.makeramen.roundedimageview.RoundedImageView;

import java.util.ArrayList;

import statussaver.ModelWhatsAppStatus;

import app.media.AppUtils;

public class StatusSaverAdapter extends ListClickAdapter {
    public ArrayList<ModelWhatsAppStatus> statuses;
    public Context context;
    /**
     * Set only in the constructor. Each holder reads it once, in its own constructor, to decide
     * whether the select icon is shown and tappable.
     */
    public int mode;
    public StatusClickListener statusListener;

    public StatusSaverAdapter(Context context, ArrayList<ModelWhatsAppStatus> items, int mode) {
        this.context = context;
        this.statuses = items;
        this.mode = mode;
    }

    public void setStatusListener(StatusClickListener statusListener) {
        this.statusListener = statusListener;
    }

    @Override
    public int getItemCount() {
        return statuses.size();
    }

    @Override
    public int getItemViewType(int position) {
        // The model's viewType drives onCreateViewHolder: 1 inflates a status cell and 2 inflates
        // an ad cell.
        return statuses.get(position).viewType;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        int viewType = holder.getItemViewType();
        // Only status cells are bound; ad cells keep whatever their holder set up when it was
        // inflated.
        if (viewType == 1) {
            ((StatusViewHolder) holder).bindData(position);
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        RecyclerView.ViewHolder holder = null;
        if (viewType == 1) { // Normal Item
            View v = LayoutInflater.from(context).inflate(R.layout.list_item_status_saver_grid, parent, false);
            holder = new StatusViewHolder(v);
        } else if (viewType == 2) { // Ads
            View v = LayoutInflater.from(context).inflate(R.layout.facebook_ad_status_saver_grid, parent, false);
            holder = new AdViewHolder(v);
        }
        return holder;
    }

    public class StatusViewHolder extends RecyclerView.ViewHolder {
        public RoundedImageView thumbnail;
        public ImageView videoIcon;
        public ImageView selectIcon;

        public StatusViewHolder(View itemView) {
            super(itemView);
            thumbnail = (RoundedImageView) itemView.findViewById(R.id.imgStatusSaver);
            videoIcon = (ImageView) itemView.findViewById(R.id.imgIfVideo);
            selectIcon = (ImageView) itemView.findViewById(R.id.imgSelectStatusSaver);

            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (getAdapterPosition() != RecyclerView.NO_POSITION && clickListener != null) {
                        clickListener.onItemClick(getAdapterPosition(), v);
                    }
                }
            });

            // Selection mode shows a tappable select icon on every item
            if (mode == 1013) {
                selectIcon.setVisibility(View.VISIBLE);
                selectIcon.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (getAdapterPosition() != RecyclerView.NO_POSITION && statusListener != null) {
                            // The argument order here is view then position, the reverse of
                            // ItemClickListener.onItemClick.
                            statusListener.onStatusAction(v, getAdapterPosition());
                        }
                    }
                });
            } else {
                selectIcon.setVisibility(View.GONE);
                selectIcon.setOnClickListener(null);
            }
        }

        public final void bindData(final int pos) {
            final ModelWhatsAppStatus current = statuses.get(pos);
            // Entries of type 102 get the video badge, and every other type hides it. Setting both
            // cases also resets a recycled cell that last showed a video.
            if (current.type == 102) {
                videoIcon.setVisibility(View.VISIBLE);
            } else {
                videoIcon.setVisibility(View.GONE);
            }
            RequestBuilder<Drawable> thumb = Glide.with(context).load(current.path);
            // The placeholder is chosen from the position through AppUtils.getPlaceholderColor and
            // shows while Glide loads the file at current.path.
            thumb.apply(new RequestOptions().placeholder(AppUtils.getPlaceholderColor(pos)).centerCrop());
            thumb.into(thumbnail);

            // The icon only mirrors the model's selected flag. After toggling that flag, the
            // caller must notify the adapter for the cell to redraw.
            if (current.selected) {
                selectIcon.setImageResource(R.drawable.ic_download_complete);
            } else {
                selectIcon.setImageResource(R.drawable.ic_unchecked);
            }
        }
    }

    public interface StatusClickListener {
        void onStatusAction(View view, int position);
    }
}

/*
 * Lists videos for picking one. Each cell shows a Glide-loaded thumbnail, a text label and a
 * checked or unchecked mark. A single position counts as selected and is held in selectedIndex.
 * Taps only report the position to the inherited click listener, so the caller decides whether to
 * select that item by calling setSelectedIndex.
 */
package adapter;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestBuilder;
import com.bumptech.glide.request.RequestOptions;
import com.download.snake.video.R;

import java.util.ArrayList;

import pojo.ModelVideoPicker;

public class VideoPickerAdapter extends ListClickAdapter {
    public Context context;
    public ArrayList<ModelVideoPicker> pickers;
    /**
     * Starts at 0 by Java's default, so the first cell shows as checked until setSelectedIndex is
     * called. A value outside the list's range checks no cell.
     */
    public int selectedIndex;

    public VideoPickerAdapter(Context context, ArrayList<ModelVideoPicker> pickers) {
        this.context = context;
        this.pickers = pickers;
    }

    public void setSelectedIndex(int selectedIndex) {
        this.selectedIndex = selectedIndex;
        // A full rebind is needed because both the previously selected cell and the new one change
        // their mark, and the old index is not kept to notify just those two.
        notifyDataSetChanged();
    }

    @Override
    public int getItemCount() {
        return pickers.size();
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(context).inflate(R.layout.list_item_video_picker, parent, false);
        return new PickerViewHolder(v);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        ((PickerViewHolder) holder).bindData(position);
    }

    public class PickerViewHolder extends RecyclerView.ViewHolder {
        public ImageView thumbnail, selectedIcon;
        public TextView durationText;

        public PickerViewHolder(View itemView) {
            super(itemView);
            thumbnail = (ImageView) itemView.findViewById(R.id.imgThumbVideoItemPicker);
            durationText = (TextView) itemView.findViewById(R.id.txtDurationVideoItemPicker);
            selectedIcon = (ImageView) itemView.findViewById(R.id.imgSelectedVideo);

            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (clickListener != null && getAdapterPosition() != RecyclerView.NO_POSITION) {
                        clickListener.onItemClick(getAdapterPosition(), v);
                    }
                }
            });
        }

        public final void bindData(int position) {
            final ModelVideoPicker current = pickers.get(position);
            // The cell's text comes from the model's title field, whatever that holds.
            durationText.setText(current.title);
            // Only the position is compared, so after items are inserted or removed the mark stays
            // on the same index rather than following its video.
            if (position == selectedIndex) {
                selectedIcon.setImageResource(R.drawable.ic_video_picker_checked);
            } else {
                selectedIcon.setImageResource(R.drawable.ic_video_picker_unchecked);
            }
            // Glide loads straight from the model's path. Calling into on a recycled view replaces
            // any load still pending for the video it showed before.
            RequestBuilder<Drawable> thumb = Glide.with(context).load(current.path);
            thumb.apply(new RequestOptions().centerCrop());
            thumb.into(thumbnail);
        }
    }
}

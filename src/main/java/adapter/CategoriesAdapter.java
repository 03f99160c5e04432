/*
 * Binds the given Category list to list_item_category rows showing each category's name and, when
 * it has one, its image, center-cropped by Picasso to fit the view. Each holder sets its click
 * listener once, when it is created, and reads the category only when the row is tapped. It passes
 * the category's id and name to the opened screen as extras. The adapter reads the caller's list
 * in place, so anything that changes that list must also notify the adapter.
 */
package adapter;

import android.app.Activity;
import android.content.Intent;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.belrerix.core.VideoListByTagsAndCat;
import com.download.snake.video.R;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;

import model.Category;

/**
 * Horizontal strip of categories on the explore screen. A tap opens that category's grid
 * (VideoListByTagsAndCat, from_tab 7).
 */
public class CategoriesAdapter extends RecyclerView.Adapter<CategoriesAdapter.CategoryViewHolder> {
    public Activity activity;
    /**
     * The caller's list is kept as given, not copied; getItemCount, bindData and the click handler
     * all index into it.
     */
    public ArrayList<Category> categories;

    public CategoriesAdapter(Activity activity, ArrayList<Category> categories) {
        this.activity = activity;
        this.categories = categories;
    }

    @Override
    public int getItemCount() {
        return categories.size();
    }

    @Override
    public CategoryViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // attachToRoot is false because RecyclerView adds the row itself; parent is passed only so
        // the layout params of list_item_category take effect.
        View v = LayoutInflater.from(activity).inflate(R.layout.list_item_category, parent, false);
        return new CategoryViewHolder(v);
    }

    @Override
    public void onBindViewHolder(CategoryViewHolder holder, int position) {
        // The holder reads the category for this position from the shared list.
        holder.bindData(position);
    }

    public class CategoryViewHolder extends RecyclerView.ViewHolder {
        public ImageView image;
        public TextView nameText;

        public CategoryViewHolder(View itemView) {
            super(itemView);
            image = (ImageView) itemView.findViewById(R.id.imgCategory);
            nameText = (TextView) itemView.findViewById(R.id.txtCategory);

            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // getAdapterPosition gives NO_POSITION (-1) while the row is being removed or
                    // before a pending layout, and categories.get(-1) would throw.
                    if (getAdapterPosition() != RecyclerView.NO_POSITION) {
                        // The position is read at tap time, not at bind time, so a row that has
                        // moved since it was bound still opens the right category.
                        Category category = categories.get(getAdapterPosition());
                        Intent intent = new Intent(activity, VideoListByTagsAndCat.class);
                        intent.putExtra("from_tab", 7);
                        intent.putExtra("extra_cat_id", category.id);
                        intent.putExtra("extra_cat_name", category.name);
                        activity.startActivity(intent);
                    }
                }
            });
        }

        public final void bindData(int position) {
            Category current = categories.get(position);
            nameText.setText(current.name);
            // Picasso rejects an empty path, so nothing is loaded for a category without an image.
            if (!TextUtils.isEmpty(current.imageUrl)) {
                Picasso.with(activity).load(current.imageUrl).centerCrop().fit().into(image);
            } else {
                // Clears the picture a recycled holder may still show from the category it
                // displayed before.
                image.setImageDrawable(null);
            }
        }
    }
}

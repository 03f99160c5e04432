/*
 * Base class for the list adapters here, holding one optional item-click listener that subclass
 * rows call with the tapped position and view.
 */
package adapter;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

public abstract class ListClickAdapter extends RecyclerView.Adapter {
    public ItemClickListener clickListener;

    public void setClickListener(ItemClickListener clickListener) {
        this.clickListener = clickListener;
    }

    public interface ItemClickListener {
        void onItemClick(int pos, View view);
    }
}

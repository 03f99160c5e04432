/*
 * Shows a video's comments in list_item_comment rows, each with name, time, message, avatar, a
 * progress bar for comments still marked pending, and a "more" button. The button is shown only
 * when the signed-in user's id equals the comment's userId. Tapping it opens a fresh two-item
 * popup, and the chosen item reaches the listener together with the row's current position. The
 * owner keeps the list and changes it through removeItem or by editing it and calling refresh.
 * Both of these touch the same list that binding reads.
 */
package adapter;

import android.app.Activity;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.PopupMenu;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import app.media.AppUtils;

import com.download.snake.video.R;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;

import pojo.ModelComment;
import pojo.UserModel;

/**
 * Comments of one video. The signed-in user's own comments get a menu with "Edit" and "Delete",
 * passed to the listener as the action.
 */
public class CommentAdapter extends RecyclerView.Adapter<CommentAdapter.CommentViewHolder> {
    public Activity activity;
    public ArrayList<ModelComment> comments;
    /**
     * Null until setListener is called; menu choices made before then are dropped without any
     * effect.
     */
    public CommentListener listener;

    public CommentAdapter(Activity activity, ArrayList<ModelComment> comments) {
        this.activity = activity;
        this.comments = comments;
    }

    public interface CommentListener {
        void onAction(String action, int position);
    }

    public void setListener(CommentListener listener) {
        this.listener = listener;
    }

    /**
     * Rebinds every row, for changes the owner made to the list itself, such as a pending comment
     * that has been filled in.
     */
    public void refresh() {
        notifyDataSetChanged();
    }

    /**
     * Removes from the shared list first and then reports just that slot, so the other rows keep
     * their views. position must be between 0 and size - 1, or ArrayList throws
     * IndexOutOfBoundsException.
     */
    public void removeItem(int position) {
        comments.remove(position);
        notifyItemRemoved(position);
    }

    @Override
    public int getItemCount() {
        return comments.size();
    }

    @Override
    public CommentViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(activity).inflate(R.layout.list_item_comment, parent, false);
        return new CommentViewHolder(v);
    }

    @Override
    public void onBindViewHolder(CommentViewHolder holder, int position) {
        holder.bindData(position);
    }

    public class CommentViewHolder extends RecyclerView.ViewHolder {
        public ImageView avatar;
        public TextView nameText;
        public TextView timeText;
        public TextView messageText;
        public ProgressBar progressBar;
        public ImageView moreButton;

        public CommentViewHolder(View itemView) {
            super(itemView);
            avatar = (ImageView) itemView.findViewById(R.id.imgUserComment);
            nameText = (TextView) itemView.findViewById(R.id.txtNameComment);
            timeText = (TextView) itemView.findViewById(R.id.txtTimeComment);
            messageText = (TextView) itemView.findViewById(R.id.txtMessageComment);
            progressBar = (ProgressBar) itemView.findViewById(R.id.progressBarComment);
            moreButton = (ImageView) itemView.findViewById(R.id.imgMoreComment);

            moreButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // A new menu is built on each tap, anchored to the tapped button.
                    PopupMenu menu = new PopupMenu(activity, v);
                    menu.getMenu().add("Edit");
                    menu.getMenu().add("Delete");
                    menu.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
                        @Override
                        public boolean onMenuItemClick(MenuItem item) {
                            // The position is read again once an item is picked, since the list
                            // may have changed while the menu was open.
                            if (getAdapterPosition() != RecyclerView.NO_POSITION && listener != null) {
                                // The action is the item's title text, so the listener compares
                                // against "Edit" and "Delete"; renaming a menu item changes the
                                // action the listener gets.
                                listener.onAction(item.getTitle().toString(), getAdapterPosition());
                            }
                            // Returning true marks the click as handled, even when it was ignored.
                            return true;
                        }
                    });
                    menu.show();
                }
            });
        }

        public final void bindData(int position) {
            ModelComment current = comments.get(position);
            nameText.setText(current.name);
            timeText.setText(current.time);
            messageText.setText(current.message);
            // Picasso rejects an empty path, so a missing avatar gets the default image directly.
            if (!TextUtils.isEmpty(current.avatarUrl)) {
                // The placeholder shows while the avatar loads and stays on screen if loading
                // fails.
                Picasso.with(activity).load(current.avatarUrl).placeholder(R.drawable.ic_avatar_details_screen).centerCrop().fit().into(avatar);
            } else {
                avatar.setImageResource(R.drawable.ic_avatar_details_screen);
            }
            // Set in both cases because holders are recycled; a confirmed comment would otherwise
            // keep a spinner from an earlier pending row.
            progressBar.setVisibility(current.pending ? View.VISIBLE : View.GONE);
            UserModel user = AppUtils.getCurrentUser();
            // The ids are ints, so == compares their values. With nobody signed in (user is null),
            // the button is hidden on every row.
            if (user != null && user.userId == current.userId) {
                moreButton.setVisibility(View.VISIBLE);
            } else {
                moreButton.setVisibility(View.GONE);
            }
        }
    }
}

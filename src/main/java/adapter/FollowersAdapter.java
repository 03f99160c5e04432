/*
 * Shows a list of users as rows with a name and an avatar, read by position from the list passed
 * to the constructor. RecyclerView asks for the count, inflates rows through onCreateViewHolder
 * and fills them in onBindViewHolder, which hands off to the holder's bindData. Row taps go to the
 * click listener inherited from ListClickAdapter.
 */
package adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.download.snake.video.R;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;

import pojo.UserModel;

public class FollowersAdapter extends ListClickAdapter {
    public ArrayList<UserModel> items;
    public Context context;

    public FollowersAdapter(Context context, ArrayList<UserModel> items) {
        this.context = context;
        // The list is kept by reference, so changes the caller makes to it show up on the next
        // bind.
        this.items = items;
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(context).inflate(R.layout.list_item_followers_following_list, parent, false);
        return new FollowerViewHolder(v);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        ((FollowerViewHolder) holder).bindData(position);
    }

    public class FollowerViewHolder extends RecyclerView.ViewHolder {
        public ImageView avatar;
        public TextView nameText;

        public FollowerViewHolder(View itemView) {
            super(itemView);
            avatar = (ImageView) itemView.findViewById(R.id.imgUserFollowersFollowing);
            nameText = (TextView) itemView.findViewById(R.id.txtNameUserFollowersFollowing);

            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // getAdapterPosition returns NO_POSITION while a row is being removed or a
                    // change is still pending layout, so such taps are dropped. Taps are also
                    // dropped until setClickListener has been called.
                    if (getAdapterPosition() != RecyclerView.NO_POSITION && clickListener != null) {
                        clickListener.onItemClick(getAdapterPosition(), v);
                    }
                }
            });
        }

        public final void bindData(int position) {
            final UserModel current = items.get(position);
            nameText.setText(current.name);
            // TextUtils.isEmpty is true for both null and "", so either case falls back to the
            // default avatar instead of asking Picasso to load it.
            if (!TextUtils.isEmpty(current.avatarUrl)) {
                Picasso.with(context).load(current.avatarUrl).placeholder(R.drawable.ic_avatar_details_screen).centerCrop().fit().into(avatar);
            } else {
                // Setting the image explicitly replaces whatever picture a recycled row showed for
                // its previous user.
                avatar.setImageResource(R.drawable.ic_avatar_details_screen);
            }
        }
    }
}

/*
 * Shows users in a row of avatar-and-name cards built from the list passed in, using the same
 * create-then-bind path as the other RecyclerView adapters here. A tap does not go through the
 * inherited click listener. Instead it opens AllUserProfileActivity directly and passes the tapped
 * user along as an intent extra.
 */
package adapter;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.belrerix.core.AllUserProfileActivity;
import com.download.snake.video.R;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;

import pojo.UserModel;

public class HorizontalFollowingsAdapter extends ListClickAdapter {
    public Context context;
    public ArrayList<UserModel> items;


    public HorizontalFollowingsAdapter(Context context, ArrayList<UserModel> items) {
        this.context = context;
        this.items = items;
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(context).inflate(R.layout.list_item_followings_horizontal, parent, false);
        return new FollowingViewHolder(v);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        ((FollowingViewHolder) holder).bindData(position);
    }

    public class FollowingViewHolder extends RecyclerView.ViewHolder {
        public ImageView avatar;
        public TextView nameText;

        public FollowingViewHolder(View itemView) {
            super(itemView);
            avatar = (ImageView) itemView.findViewById(R.id.imgUserFollowingHorizontal);
            nameText = (TextView) itemView.findViewById(R.id.txtUserNameFollowingHorizontal);

            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Skips taps on rows that are being removed or whose position is pending
                    // layout, since items.get would otherwise be handed an invalid index.
                    if (getAdapterPosition() != RecyclerView.NO_POSITION) {
                        Intent intent = new Intent(context, AllUserProfileActivity.class);
                        // The UserModel object itself is stored under the key "user_model", and
                        // the opened screen must read it back with that key. This putExtra
                        // overload requires UserModel to be Serializable or Parcelable.
                        intent.putExtra("user_model", items.get(getAdapterPosition()));
                        context.startActivity(intent);
                    }
                }
            });
        }

        public final void bindData(final int pos) {
            final UserModel current = items.get(pos);
            nameText.setText(current.name);
            // fit plus centerCrop scales the image to fill the avatar view's measured size and
            // crops the overflow. The placeholder shows until the download arrives.
            Picasso.with(context).load(current.getAvatarUrl()).fit().placeholder(R.drawable.ic_avatar_details_screen).centerCrop().into(avatar);
        }
    }
}

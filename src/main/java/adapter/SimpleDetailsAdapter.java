/*
 * Binds a list of videos as full details rows, each with a JZ video player, an uploader avatar, a
 * title and a comment count. Every item uses the same layout and holder, so binding casts without
 * checking. Taps on play/pause, comments and back are reported to a SimpleDetailsListener by
 * adapter position, and play/pause also toggles the player itself.
 */
package adapter;

import android.content.Context;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import app.media.AppUtils;

import cn.jzvd.JZVideoPlayer;
import cn.jzvd.JZVideoPlayerStandard;

import com.download.snake.video.R;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;

import pojo.ModelVideos;

public class SimpleDetailsAdapter extends ListClickAdapter{
    public Context context;
    public ArrayList<ModelVideos> videos;
    /**
     * The listener is optional, and every handler checks it for null. Until setListener is called,
     * all taps are dropped except the player toggle.
     */
    public SimpleDetailsListener listener;

    public SimpleDetailsAdapter(Context context, ArrayList<ModelVideos> videos){
        this.context = context;
        this.videos = videos;
    }

    public void setListener(SimpleDetailsListener listener){
        this.listener = listener;
    }

    @Override
    public int getItemCount() {
        return videos.size();
    }

    /**
     * There is no view-type check here. onCreateViewHolder always returns a
     * SimpleDetailsViewHolder, so the cast holds for every holder.
     */
    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        ((SimpleDetailsViewHolder) holder).renderVideo(position);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(context).inflate(R.layout.list_item_details, parent, false);
        return new SimpleDetailsViewHolder(view);
    }

    public class SimpleDetailsViewHolder extends RecyclerView.ViewHolder{

        public JZVideoPlayerStandard player;
        public TextView userName,commentsCount,titleAndDesc;
        public View playPauseLayout, commentLayout,backView,actionBarLayout, functionHolder;
        public ImageView userImage;

        public SimpleDetailsViewHolder(View itemView) {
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

            titleAndDesc = itemView.findViewById(R.id.txtTitleAndDesc);

            // functionHolder is hidden here and shown again at the end of the constructor, so
            // every holder ends up with the function row visible.
            functionHolder.setVisibility(View.GONE);


            // The toggle goes by player state: NORMAL starts the video, PLAYING calls the static
            // pause, and any other state calls the static resume, so a paused player resumes on
            // the next tap.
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
                    // Comment and back taps are dropped when the row has no adapter position,
                    // unlike play/pause, which still toggles the player.
                    if(getAdapterPosition()==RecyclerView.NO_POSITION)
                        return ;
                    if(listener!=null){
                        listener.onCommentClick(getAdapterPosition());


                    }
                }
            });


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

            functionHolder.setVisibility(View.VISIBLE);
            // Sets the title text to 15 sp, replacing whatever size the layout gives.
            titleAndDesc.setTextSize(TypedValue.COMPLEX_UNIT_SP,15);
        }

        public final void renderVideo(int position){
            ModelVideos modelVideos = videos.get(position);

            // The user-name field shows the video ID; for example, videoId 42 displays "Video ID :
            // 42".
            userName.setText("Video ID : "+modelVideos.videoId);
            titleAndDesc.setText(modelVideos.title);
            commentsCount.setText(AppUtils.formatCount(modelVideos.commentCount));


            // On every bind the player is set up with the video path, 0 and the title. The
            // thumbnail is loaded into the player's own thumbImageView, and the avatar uses a
            // placeholder and fit() so it scales into the view bounds.
            player.setUpGifNoRepeat(modelVideos.videoPath, 0,modelVideos.title);
            Picasso.with(context).load(modelVideos.thumb).into(player.thumbImageView);
            Picasso.with(context)
                    .load(modelVideos.getUploaderImage()).placeholder(R.drawable.ic_avatar_details_screen)
                    .fit().into(userImage);
        }
    }

    /**
     * Each callback receives the adapter position at tap time, which indexes the same videos list
     * the adapter binds from.
     */
    public interface SimpleDetailsListener{
        void onPlayClick(int position);
        void onBackClick(int position);
        void onCommentClick(int position);
    }
}

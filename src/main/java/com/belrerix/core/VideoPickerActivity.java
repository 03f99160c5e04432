/*
 * Lets the user pick one short video from device storage and hand it to the upload screen.
 * loadDeviceVideos queries the media store for videos under one minute, newest first, into the
 * list the three-column grid shows. selectVideo marks an item and plays it in the preview player,
 * and selectedVideo carries that choice to UploadVideoActivityNew. The picker closes itself when
 * the upload-start broadcast arrives, and finishes at once when no videos are found.
 */
package com.belrerix.core;

import android.annotation.SuppressLint;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.os.Build;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.View;
import android.view.Window;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import cn.jzvd.JZVideoPlayer;
import cn.jzvd.JZVideoPlayerStandard;

import com.download.snake.video.R;

import java.util.ArrayList;
import java.util.Locale;
import java.util.concurrent.TimeUnit;

import adapter.ListClickAdapter;
import adapter.VideoPickerAdapter;

import app.media.AppUtils;
import app.media.Logger;
import app.media.VideoUploader;

import pojo.ModelVideoPicker;

public class VideoPickerActivity extends BaseAct {

    /**
     * Filled once in onCreate; positions passed to selectVideo index into this list.
     */
    public ArrayList<ModelVideoPicker> videos = new ArrayList<>();
    public RecyclerView pickerRecycler;
    public VideoPickerAdapter adapter;
    public JZVideoPlayerStandard playerView;
    public View playPauseView;
    public ModelVideoPicker selectedVideo;

    /**
     * Registered in onCreate for VideoUploader.uploadStartAction and unregistered in onDestroy, so
     * the picker closes once an upload begins.
     */
    public BroadcastReceiver closeReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            onBackPressed();
        }
    };

    @Override
    public void onBackPressed() {
        JZVideoPlayer.releaseAllVideos();
        super.onBackPressed();
    }

    /**
     * Saves nothing: super is not called, so the bundle receives no view or fragment state from
     * this activity.
     */
    @Override
    @SuppressLint("MissingSuperCall")
    public void onSaveInstanceState(Bundle outState) {
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_video_picker);

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            Window window = getWindow();
            window.setNavigationBarColor(ContextCompat.getColor(this, R.color.black));
            window.setStatusBarColor(ContextCompat.getColor(this, R.color.black));
        }

        registerReceiver(closeReceiver, new IntentFilter(VideoUploader.uploadStartAction));

        pickerRecycler = findView(R.id.recyclerViewVideoPicker);
        playerView = findView(R.id.jzVideoPlayerVideoPicker);
        playPauseView = findView(R.id.layoutPlayPauseVideoPicker);

        // Kept invisible until selectVideo shows them, so they stay hidden when there is nothing
        // to play.
        playerView.setVisibility(View.INVISIBLE);
        playPauseView.setVisibility(View.INVISIBLE);

        videos.addAll(loadDeviceVideos());

        adapter = new VideoPickerAdapter(this, videos);

        pickerRecycler.setAdapter(adapter);

        pickerRecycler.setLayoutManager(new GridLayoutManager(this, 3));

        if (!videos.isEmpty()) {
            // if not empty, load 1st video
            selectVideo(0);
        } else {
            AppUtils.showToast(VideoPickerActivity.this, "No Videos in your device");
            finish();
        }

        adapter.setClickListener(new ListClickAdapter.ItemClickListener() {
            @Override
            public void onItemClick(int pos, View root) {
                // select video
                selectVideo(pos);
            }
        });

        playPauseView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // 0: not started, 3: playing
                if (playerView.currentState == JZVideoPlayer.CURRENT_STATE_NORMAL) {
                    playerView.startVideo(); // for preparing
                } else if (playerView.currentState == JZVideoPlayer.CURRENT_STATE_PLAYING) {
                    JZVideoPlayer.goOnPlayOnPause();
                } else {
                    JZVideoPlayer.goOnPlayOnResume();
                }
            }
        });

        findView(R.id.imgBackVideoPicker).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onBackPressed();
            }
        });

        findView(R.id.txtBtnNextVideoPicker).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                Intent intent;

                intent = new Intent(VideoPickerActivity.this, UploadVideoActivityNew.class);

                // selectVideo has already set this for item 0 whenever the list is non-empty.
                intent.putExtra(UploadVideoActivityNew.EXTRA_VIDEO_PICKER_MODEL, selectedVideo);
                startActivity(intent);
            }
        });
    }

    /**
     * Reads the file path and duration of external videos shorter than 60,000 ms, newest first by
     * DATE_ADDED, into one item per row with an mm:ss title. When the query yields no rows or no
     * cursor, the first read throws, the exception is caught and an empty list is returned.
     */
    public ArrayList<ModelVideoPicker> loadDeviceVideos() {

        ModelVideoPicker video;
        ArrayList<ModelVideoPicker> videos = new ArrayList<>();

        // the maximum duration in millis
        String maxLengthInMillis = Integer.toString(60000);

        String[] projection = {
                MediaStore.Video.Media.DATA,
                MediaStore.Video.Media.DURATION,
        };

        String sortOrder = MediaStore.Video.Media.DATE_ADDED + " DESC";

        // The filter is strict, so a video of exactly 60,000 ms is left out.
        String selection = MediaStore.Video.Media.DURATION + " < ?";
        String[] args = new String[]{maxLengthInMillis};

        Cursor cursor = getContentResolver().query(MediaStore.Video.Media.EXTERNAL_CONTENT_URI,
                projection,
                selection,
                args,
                sortOrder);

        try {
            cursor.moveToFirst();

            do {
                video = new ModelVideoPicker();
                video.path = cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.Video.Media.DATA));

                long duration = cursor.getLong(cursor.getColumnIndexOrThrow(MediaStore.Video.Media.DURATION));

                // Whole minutes plus leftover seconds: 42,500 ms gives 0 minutes and 42 - 0 = 42
                // seconds, so "00:42". Under the one-minute filter the minutes part comes out 00
                // for these rows.
                String title = String.format(Locale.getDefault(), "%02d:%02d",
                        TimeUnit.MILLISECONDS.toMinutes(duration),
                        TimeUnit.MILLISECONDS.toSeconds(duration) -
                                TimeUnit.MINUTES.toSeconds(TimeUnit.MILLISECONDS.toMinutes(duration))
                );

                video.title = title;

                videos.add(video);
                Logger.logDebug("MY_VIDS", cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.Video.Media.DATA)));
            } while (cursor.moveToNext());

            cursor.close();
        } catch (Exception e) {
            e.printStackTrace();
            if (cursor != null) {
                cursor.close();
            }
        }

        return videos;
    }

    /**
     * Stops any playing video, highlights pos in the adapter, records the choice and starts the
     * preview from its file path; pos must be a valid index into videos.
     */
    public final void selectVideo(int pos) {

        JZVideoPlayer.releaseAllVideos();
        adapter.setSelectedIndex(pos);
        selectedVideo = videos.get(pos);
        playerView.setVisibility(View.VISIBLE);
        playPauseView.setVisibility(View.VISIBLE);
        playerView.setUpGifFromFile(selectedVideo.path, 0, "");
        playerView.startVideo();
    }

    @Override
    public void onDestroy() {
        unregisterReceiver(closeReceiver);
        super.onDestroy();
    }

    @Override
    public void onPause() {
        super.onPause();
        JZVideoPlayer.goOnPlayOnPause();
    }

    @Override
    public void onResume() {
        super.onResume();

        if (playerView != null) {
            // 0: not started, 3: playing
            if (playerView.currentState == JZVideoPlayer.CURRENT_STATE_NORMAL) {
                playerView.startVideo(); // for preparing
            } else if (playerView.currentState == JZVideoPlayer.CURRENT_STATE_PLAYING) {
                JZVideoPlayer.goOnPlayOnPause();
            } else {
                JZVideoPlayer.goOnPlayOnResume();
            }
        }
    }
}

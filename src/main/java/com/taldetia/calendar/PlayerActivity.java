/*
 * Shows a post passed in as JSON: its title and description, and for video posts a
 * SharifPlayerView loaded with the post's video and thumbnail URLs. onCreate reads the JSON extra
 * under ProjectInfo.key_data and parses it into a PostObj with Gson. init then binds the views and
 * initView fills them according to the post's type. Audio-story posts get a MediaPlayer that the
 * lifecycle callbacks pause and release; for video posts those callbacks do nothing.
 */
package com.taldetia.calendar;

import android.content.Context;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.Handler;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.view.View;
import android.widget.TextView;

import com.google.gson.Gson;
import com.taldetia.calendar.calendar.byagowi.persiancalendar.util.Utils;
import com.taldetia.calendar.common.PostObj;
import com.taldetia.calendar.common.ProjectInfo;
import com.taldetia.sharifvideoplayer.SharifPlayerView;

public class PlayerActivity extends BaseActivity {

    private TextView tvTitle , tvDescription;
    private Toolbar toolbar;
    private Context mContext;
    private Utils utils;
    private SharifPlayerView videoPlayer;
    private MediaPlayer mediaPlayer;
    /**
     * Replaced in onCreate by the parsed post. Every lifecycle method calls post.getType().equals,
     * so the JSON must carry a type.
     */
    private PostObj post = new PostObj();

    private int mediaFileLengthInMilliseconds;

    private final Handler handler = new Handler();
    /**
     * Stays empty when the intent has no extras.
     */
    String json = "";


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_player);

        mContext = this;
        toolbar = (Toolbar) findViewById(R.id.toolbar);
        if (toolbar != null) {
            setSupportActionBar(toolbar);
        }
        getSupportActionBar().setDisplayShowTitleEnabled(false);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        utils = Utils.getInstance(mContext);


        Bundle extras = getIntent().getExtras();

        if (extras != null) {
            json = extras.getString(ProjectInfo.key_data);

        }

        // MyFirebaseMessagingService builds this JSON for video notifications, with the type set
        // to ProjectInfo.type_video.
        post = new Gson().fromJson(json , PostObj.class);

        init();
        initView();

    }

    public void init()
    {

        videoPlayer = (SharifPlayerView) findViewById(R.id.videoPlayer);
        tvTitle = (TextView) findViewById(R.id.tvTitle);
        tvTitle.setTypeface(DEFAULT_FONT);
        tvDescription = (TextView) findViewById(R.id.tvDescription);
        tvDescription.setTypeface(DEFAULT_FONT);

    }

    private void initView()
    {

        // Only the video and audio-story types fill the views; any other type leaves the layout as
        // inflated.
        if (post.getType().equals(ProjectInfo.type_video)){

            videoPlayer.setVisibility(View.VISIBLE);
            videoPlayer.setVideoUrl(post.getVideoUrl());
            videoPlayer.setThumbnailImage(post.getImageUrl());

            tvTitle.setText(utils.shape(post.getTitle()));
            tvDescription.setText(utils.shape(post.getDescription()));

        }else if (post.getType().equals(ProjectInfo.type_audio_story)){

            tvTitle.setText(utils.shape(post.getTitle()));
            tvDescription.setText(utils.shape(post.getDescription()));

            // Created only for audio stories. onPause, onBackPressed and onDestroy use it under
            // the same type check, so they never touch it for video posts.
            mediaPlayer = new MediaPlayer();

        }

    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                finish();
                return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onBackPressed() {

        if (post.getType().equals(ProjectInfo.type_video)){
        }else if (post.getType().equals(ProjectInfo.type_audio_story)){

            // Stops and releases only while playing. A paused player is left to onDestroy.
            if (mediaPlayer.isPlaying()){
                mediaPlayer.stop();
                mediaPlayer.release();
            }

        }
        super.onBackPressed();

    }


    @Override
    protected void onPause() {
        super.onPause();
        if (post.getType().equals(ProjectInfo.type_video)){
        }else if (post.getType().equals(ProjectInfo.type_audio_story)){

            // Pauses the audio whenever the screen leaves the foreground; video posts take no
            // action here.
            mediaPlayer.pause();

        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // However the screen is left, an audio story's player is released here.
        if (post.getType().equals(ProjectInfo.type_audio_story)){
            mediaPlayer.release();
        }
    }
}

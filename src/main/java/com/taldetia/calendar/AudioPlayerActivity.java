/*
 * Plays the audio of one post, received as a JSON extra that Gson parses into a PostObj with the
 * title, image and audio URL. The MediaPlayer is created in initView and prepared lazily: the
 * first play click sets the source and prepares it, and the prepared callback records the duration
 * and starts playback. The seek bar works in percent of that duration and is advanced by an
 * updater that reposts itself each second while playing. onPause pauses playback, and onDestroy
 * cancels the updater and releases the player.
 */
package com.taldetia.calendar;

import android.arch.lifecycle.Lifecycle;
import android.content.Context;
import android.graphics.Color;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.Handler;
import android.support.v7.widget.AppCompatImageView;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.SeekBar;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.resource.drawable.GlideDrawable;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.Target;
import com.google.gson.Gson;
import com.taldetia.calendar.calendar.byagowi.persiancalendar.util.Utils;
import com.taldetia.calendar.common.PostObj;
import com.taldetia.calendar.common.ProjectInfo;

import jp.wasabeef.blurry.Blurry;

public class AudioPlayerActivity extends BaseActivity {

    private Utils utils;
    private String json = "";
    private Toolbar toolbar;
    private Context mContext;
    private ProgressBar progressBar;
    private ImageView img;
    private ImageView imgBg;
    private TextView tvTitle;
    private AppCompatImageView btnPlayPause;
    private SeekBar seekBar;
    private MediaPlayer mediaPlayer;
    /**
     * Duration taken from the prepared player; both the touch seek and the progress updater scale
     * by it.
     */
    private int mediaFileLengthInMilliseconds;
    /**
     * Set only by the prepared callback. Until then, play clicks start preparation instead of
     * toggling playback.
     */
    private boolean prepared;
    /**
     * Created with the activity on the main thread; it runs the progress updater, and onDestroy
     * clears its queue.
     */
    private final Handler handler = new Handler();
    private PostObj post = new PostObj();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_audio_player);

        mContext = this;

        toolbar = (Toolbar) findViewById(R.id.toolbar);
        if (toolbar != null) {
            setSupportActionBar(toolbar);
        }

        getSupportActionBar().setDisplayShowTitleEnabled(false);
        progressBar = (ProgressBar) toolbar.findViewById(R.id.progress_spinner);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        utils = Utils.getInstance(getApplicationContext());

        Bundle extras = getIntent().getExtras();
        if (extras != null) {
            json = extras.getString(ProjectInfo.key_data);
        }

        post = new Gson().fromJson(json, PostObj.class);

        // init must come before initView and initData, which use the views it finds.
        init();
        initView();
        initData();
    }

    private void init() {
        img = (ImageView) findViewById(R.id.img);
        imgBg = (ImageView) findViewById(R.id.imgBg);
        btnPlayPause = (AppCompatImageView) findViewById(R.id.btnPlayPause);
        seekBar = (SeekBar) findViewById(R.id.seekBar);
        tvTitle = (TextView) findViewById(R.id.tvTitle);
        tvTitle.setTypeface(DEFAULT_FONT);
    }

    private void initView() {

        mediaPlayer = new MediaPlayer();
        // Progress is kept in percent, from 0 to 99, on the same scale as the buffering percent
        // shown as secondary progress.
        seekBar.setMax(99);

        btnPlayPause.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Until the player is prepared, a click sets the source and prepares it off the
                // main thread; the prepared listener below starts playback. A source that cannot be
                // set is printed and nothing starts.
                if (!prepared) {
                    try {
                        mediaPlayer.setDataSource(post.getAudioUrl());
                        mediaPlayer.prepareAsync();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    return;
                }

                if (!mediaPlayer.isPlaying()) {
                    mediaPlayer.start();
                    btnPlayPause.setImageResource(R.drawable.ic_pause);
                } else {
                    mediaPlayer.pause();
                    btnPlayPause.setImageResource(R.drawable.ic_play);
                }

                primarySeekBarProgressUpdater();
            }
        });

        seekBar.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {
                if (mediaPlayer.isPlaying()) {
                    SeekBar sb = (SeekBar) view;
                    // The length is divided by 100 first in integer math: 245,678 ms at progress
                    // 50 gives 2,456 × 50 = 122,800 ms. Touches only seek while playing, and
                    // returning false lets the SeekBar still handle the touch.
                    int playPositionInMilliseconds = (mediaFileLengthInMilliseconds / 100) * sb.getProgress();
                    mediaPlayer.seekTo(playPositionInMilliseconds);
                }
                return false;
            }
        });

        mediaPlayer.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
            @Override
            public void onPrepared(MediaPlayer mediaPlayer) {
                prepared = true;
                mediaFileLengthInMilliseconds = mediaPlayer.getDuration(); // gets the song length in milliseconds from URL
                // A screen left while the source was buffering does not start playing behind.
                if (getLifecycle().getCurrentState().isAtLeast(Lifecycle.State.RESUMED)) {
                    mediaPlayer.start();
                    btnPlayPause.setImageResource(R.drawable.ic_pause);
                    primarySeekBarProgressUpdater();
                }
            }
        });

        mediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer mediaPlayer) {
                // Playback ended, so the icon and bar reset. prepared stays true, so the next
                // click calls start, and the player begins again from the start.
                btnPlayPause.setImageResource(R.drawable.ic_play);
                seekBar.setProgress(0);
            }
        });

        mediaPlayer.setOnBufferingUpdateListener(new MediaPlayer.OnBufferingUpdateListener() {
            @Override
            public void onBufferingUpdate(MediaPlayer mediaPlayer, int percent) {
                seekBar.setSecondaryProgress(percent);
            }
        });

    }

    private void initData() {

        tvTitle.setText(post.getTitle());

        // The cover is loaded twice: plainly into img, and into imgBg through a listener that
        // blurs it.
        Glide.with(mContext).load(post.getImageUrl()).into(img);

        Glide.with(mContext).load(post.getImageUrl())
                .listener(new RequestListener<String, GlideDrawable>() {
                    @Override
                    public boolean onException(Exception e, String model, Target<GlideDrawable> target, boolean isFirstResource) {
                        // Returning true marks the failure as handled, so Glide does nothing
                        // further to imgBg.
                        return true;
                    }
                    @Override
                    public boolean onResourceReady(GlideDrawable resource, String model, Target<GlideDrawable> target, boolean isFromMemoryCache, boolean isFirstResource) {
                        // The listener sets the drawable itself and returns true so Glide does not
                        // set it again. Blurry then captures imgBg and writes a blurred copy back
                        // into it, with radius 10 and sampling 8.
                        imgBg.setImageDrawable(resource);
                        Blurry.with(mContext).radius(10).sampling(8).color(Color.TRANSPARENT).capture(imgBg).into(imgBg);
                        return true;
                    }
                }).into(imgBg);
    }

    /**
     * Sets progress as position over duration in percent (30,000 of 120,000 ms gives 25). It then
     * reschedules itself one second later only while playing, so the chain ends at the first tick
     * after a pause or completion.
     */
    private void primarySeekBarProgressUpdater() {
        seekBar.setProgress((int) (((float) mediaPlayer.getCurrentPosition() / mediaFileLengthInMilliseconds) * 100));
        if (mediaPlayer.isPlaying()) {
            handler.postDelayed(new Runnable() {
                public void run() {
                    primarySeekBarProgressUpdater();
                }
            }, 1000);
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
    protected void onDestroy() {
        super.onDestroy();
        // The player is stopped if it is still playing at destroy time, and released either way;
        // the progress updater must not read it afterwards.
        handler.removeCallbacksAndMessages(null);
        if (mediaPlayer.isPlaying()) {
            mediaPlayer.stop();
        }
        mediaPlayer.release();
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Leaving the screen pauses playback and shows the play icon. The updater then stops at
        // its next tick, since the player is no longer playing.
        if (mediaPlayer.isPlaying()) {
            mediaPlayer.pause();
            btnPlayPause.setImageResource(R.drawable.ic_play);
        }
    }
}

/*
 * Wraps a VideoView with a custom control overlay and a thumbnail, and keeps a playing flag that
 * decides which of the play and pause buttons is shown. onCreateView inflates the layout, finds
 * the views in init and wires the listeners in initView. Only after that does it replay any URL or
 * thumbnail that setVideoUrl or setThumbnailImage stored before the views existed. Every path that
 * changes the flag (play, pause, completion, onPause) ends in controlView.show(). The control
 * view's visibility callback then refreshes the buttons and, while playing, posts a delayed hide
 * on the root view.
 */
package com.taldetia.sharifvideoplayer;

import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.VideoView;

import com.bumptech.glide.Glide;

/**
 * Plays a video URL in a VideoView under MyPlayBackControlView. The thumbnail covers the video
 * until playback starts. The URL and the thumbnail may arrive before the view exists; they are
 * kept and applied in onCreateView.
 */
public class VideoPlayerFragment extends Fragment {

    /**
     * Milliseconds the controls stay up while playing before hideControls runs: a show at t=0
     * hides them at t=3 s unless another visibility change cancels the pending hide first.
     */
    private static final int HIDE_DELAY = 3000;

    private View view;
    private VideoView videoView;
    private ImageView imgThumbnail;
    private MyPlayBackControlView controlView;
    private View btnPlay, btnPause;

    /**
     * An empty string means no value was given, since onCreateView replays only non-empty values;
     * the setters always store their argument, so a view created later can still apply it.
     */
    private String videoUrl = "";
    private String thumbnailImage = "";
    /**
     * True from a tap on play until pause, the end of the video or the fragment's pause. The
     * VideoView reports no playing state before it is prepared, so the buttons follow this flag.
     */
    private boolean playing = false;

    /**
     * Posted on the root view and removed on every visibility change, so at most one hide is
     * pending at a time.
     */
    private final Runnable hideControls = new Runnable() {
        @Override
        public void run() {
            controlView.hide();
        }
    };

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.fragment_video_player, container, false);

        // init must run before initView, which uses the views it finds, and both must run before
        // the setters are replayed, because the setters check the views for null to decide whether
        // to apply a value now.
        init();
        initView();

        if (!videoUrl.equals(""))
            setVideoUrl(videoUrl);
        if (!thumbnailImage.equals(""))
            setThumbnailImage(thumbnailImage);

        return view;
    }

    private void init() {
        videoView = (VideoView) view.findViewById(R.id.videoView);
        imgThumbnail = (ImageView) view.findViewById(R.id.imgThumbnail);
        controlView = (MyPlayBackControlView) view.findViewById(R.id.controlView);
        // The play and pause buttons are found inside the control view, so its layout must contain
        // exo_play and exo_pause.
        btnPlay = controlView.findViewById(R.id.exo_play);
        btnPause = controlView.findViewById(R.id.exo_pause);
    }

    private void initView() {
        controlView.progressLoading.setVisibility(View.GONE);

        btnPlay.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Before the video is prepared the VideoView keeps the request and starts then.
                videoView.start();
                playing = true;
                imgThumbnail.setVisibility(View.GONE);
                controlView.show();
            }
        });

        btnPause.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                videoView.pause();
                playing = false;
                controlView.show();
            }
        });

        // A tap on the video shows or hides the controls.
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (controlView.isVisible())
                    controlView.hide();
                else
                    controlView.show();
            }
        });

        // Shown controls get the right button, and they hide again by themselves while the video
        // plays.
        controlView.setChangeVisibility(new MyPlayBackControlView.ChangeVisibility() {
            @Override
            public void onChangeVisibility(boolean visible) {
                // Removing first means every visibility change cancels the pending hide, and a
                // show while playing restarts the full HIDE_DELAY.
                view.removeCallbacks(hideControls);
                if (visible) {
                    updateButtons();
                    if (playing)
                        view.postDelayed(hideControls, HIDE_DELAY);
                }
            }
        });

        videoView.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
            @Override
            public void onPrepared(MediaPlayer mp) {
                controlView.progressLoading.setVisibility(View.GONE);
            }
        });

        videoView.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer mp) {
                playing = false;
                controlView.show();
            }
        });

        // This first show sets the initial buttons through the callback registered above: with
        // playing false the play button shows, the pause button hides and no hide is scheduled.
        controlView.show();
    }

    private void updateButtons() {
        btnPlay.setVisibility(playing ? View.GONE : View.VISIBLE);
        btnPause.setVisibility(playing ? View.VISIBLE : View.GONE);
    }

    @Override
    public void onPause() {
        super.onPause();
        videoView.pause();
        // The flag is reset before show, so the callback shows the play button and schedules no
        // hide.
        playing = false;
        controlView.show();
    }

    public void setVideoUrl(String videoUrl) {
        this.videoUrl = videoUrl;
        // Before onCreateView the views are null, so the URL is only stored here and applied once
        // the view is created.
        if (videoView != null) {
            // The progress shows while the video prepares.
            controlView.progressLoading.setVisibility(View.VISIBLE);
            videoView.setVideoURI(Uri.parse(videoUrl));
        }
    }

    public void setThumbnailImage(String thumbnailImage) {
        this.thumbnailImage = thumbnailImage;
        if (imgThumbnail != null)
            Glide.with(this).load(thumbnailImage).into(imgThumbnail);
    }
}

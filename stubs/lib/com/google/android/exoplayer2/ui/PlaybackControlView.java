/*
 * show() only makes the controller visible; it never hides it again on a timer, unlike ExoPlayer,
 * and no player is attached.
 */
package com.google.android.exoplayer2.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.FrameLayout;

import com.taldetia.calendar.R;

/**
 * Stand-in for ExoPlayer's PlaybackControlView (gone after ExoPlayer 2.8): a FrameLayout that
 * inflates the controller layout R.layout.exo_playback_control_view (ImageButtons exo_play and
 * exo_pause, ProgressBar progressBar) and is shown and hidden through its visibility. The player
 * that owns it wires the buttons.
 */
public class PlaybackControlView extends FrameLayout {

    public PlaybackControlView(Context context) {
        this(context, null);
    }

    public PlaybackControlView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public PlaybackControlView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        LayoutInflater.from(context).inflate(R.layout.exo_playback_control_view, this);
    }

    public void show() {
        setVisibility(VISIBLE);
    }

    public void hide() {
        setVisibility(GONE);
    }

    public boolean isVisible() {
        return getVisibility() == VISIBLE;
    }
}

/*
 * Extends the ExoPlayer playback control view so that each call to show or hide is reported to an
 * optional ChangeVisibility listener as true or false. The work of the base class runs first. All
 * three constructors route to init, which looks up the play, pause and loading views by id in the
 * layout built by the base constructor.
 */
package com.taldetia.sharifvideoplayer;

import android.content.Context;
import android.util.AttributeSet;
import android.util.Log;
import android.widget.ImageButton;
import android.widget.ProgressBar;

import com.google.android.exoplayer2.ui.PlaybackControlView;

public class MyPlayBackControlView extends PlaybackControlView {
    private ImageButton btnPlay, btnPause;
    ProgressBar progressLoading;

    /**
     * When this is null, show and hide only do what the base class does.
     */
    private ChangeVisibility changeVisibility;


    public MyPlayBackControlView(Context context) {
        super(context);
        init(context, null);
    }

    public MyPlayBackControlView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context, attrs);
    }

    public MyPlayBackControlView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context, attrs);
    }

    private void init(Context context, AttributeSet attributeSet) {
        Log.d("@Message", "OK");
        btnPlay = findViewById(R.id.exo_play);
        btnPause = findViewById(R.id.exo_pause);
        progressLoading = findViewById(R.id.progressBar);
    }

    public ChangeVisibility getChangeVisibility() {
        return changeVisibility;
    }

    public void setChangeVisibility(ChangeVisibility changeVisibility) {
        this.changeVisibility = changeVisibility;
    }

    @Override
    public void show() {
        super.show();
        // The listener is called after super.show, so it is told once the controls have been
        // shown.
        if (changeVisibility != null)
            changeVisibility.onChangeVisibility(true);

    }

    @Override
    public void hide() {
        super.hide();
        // Mirrors show: the listener gets false only after the base class has hidden the controls.
        if (changeVisibility != null)
            changeVisibility.onChangeVisibility(false);
    }

    interface ChangeVisibility {
        void onChangeVisibility(boolean visible);

    }
}

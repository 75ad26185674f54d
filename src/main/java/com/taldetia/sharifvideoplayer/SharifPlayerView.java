/*
 * Hosts a VideoPlayerFragment inside a view. Construction inflates layout_player_view into this
 * layout and commits a transaction that puts a new fragment in the mostafavi_playerView_mainFrame
 * container of the hosting FragmentActivity. The URL and thumbnail setters store their values and
 * also pass them to the fragment when one is held. After a configuration change, the fragment
 * reference is looked up again by container id.
 */
package com.taldetia.sharifvideoplayer;

import android.content.Context;
import android.content.res.Configuration;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.RelativeLayout;

public class SharifPlayerView extends RelativeLayout {
    private String videoUrl;
    private String thumbnailImage;
    private Context mContext;

    private VideoPlayerFragment fragment;

    public SharifPlayerView(Context context) {
        super(context);
        init(context, null);
    }

    public SharifPlayerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context, attrs);
    }

    public SharifPlayerView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context, attrs);
    }


    @Override
    protected void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // The cast relies on the FragmentActivity check in init. The lookup returns whatever
        // fragment the manager now holds in the container, which may not be the one created in
        // init.
        fragment = (VideoPlayerFragment) ((FragmentActivity) mContext).getSupportFragmentManager().findFragmentById(R.id.mostafavi_playerView_mainFrame);
    }


    private void init(Context context, AttributeSet attributeSet) {
        mContext = context;
        LayoutInflater inflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        inflater.inflate(R.layout.layout_player_view, this, true);


        // This check must come before the casts below, because the support fragment manager is
        // only reachable through a FragmentActivity. Any other context makes construction throw.
        if (!(mContext instanceof FragmentActivity))
            throw new NullPointerException("You most use FragmentActivity except Activity");
        if (fragment == null) {
            FragmentManager fm = ((FragmentActivity) mContext).getSupportFragmentManager();
            fragment = new VideoPlayerFragment();
            FragmentTransaction ft = fm.beginTransaction();
            ft.replace(R.id.mostafavi_playerView_mainFrame, fragment);
            // commit schedules the transaction rather than running it at once, so the fragment may
            // not be attached yet when the constructor returns.
            ft.commit();
        }

    }

    public VideoPlayerFragment getFragment() {
        return fragment;
    }

    public void setFragment(VideoPlayerFragment fragment) {
        this.fragment = fragment;
    }

    public String getVideoUrl() {
        return videoUrl;
    }

    public void setVideoUrl(String videoUrl) {
        this.videoUrl = videoUrl;
        if (fragment != null)
            fragment.setVideoUrl(videoUrl);
    }

    public String getThumbnailImage() {
        return thumbnailImage;
    }

    public void setThumbnailImage(String thumbnailImage) {
        this.thumbnailImage = thumbnailImage;
        if (fragment != null)
            fragment.setThumbnailImage(thumbnailImage);
    }
}

/*
 * Shows a swipeable day-by-day pager of Persian dates over wallpaper images, and plays looping
 * audio tracks, both taken from the shared HomeActivity.walls list. onCreateView inflates the
 * layout, looks up the views, reads today's date and then calls initView, which makes a fresh
 * MediaPlayer and wires the play and next buttons. Playback is prepared asynchronously: onPrepared
 * starts the track and shows the next button again after 5 seconds. changeMusic swaps in a new
 * player after a 500 ms delay. Tracks and images are picked by an index taken modulo the list
 * size.
 */
package com.taldetia.calendar.fragment;

import android.content.Context;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.Nullable;
import android.support.design.widget.FloatingActionButton;
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.util.Log;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.github.jorgecastilloprz.FABProgressCircle;
import com.taldetia.calendar.BaseActivity;
import com.taldetia.calendar.HomeActivity;
import com.taldetia.calendar.R;
import com.taldetia.calendar.calendar.byagowi.persiancalendar.util.Utils;
import com.taldetia.calendar.jalali.CivilDate;
import com.taldetia.calendar.jalali.DateConverter;
import com.taldetia.calendar.jalali.PersianDate;
import com.taldetia.calendar.libs.ServiceTools;

/**
 * A simple {@link Fragment} subclass.
 */
public class WallViewFragment extends Fragment {


    /**
     * Fragments are re-created by the framework through this no-argument constructor.
     */
    public WallViewFragment() {
    }

    /**
     * Replaced rather than reused on each track change, so every new instance gets its own
     * prepared listener.
     */
    private MediaPlayer mediaPlayer;
    // True from prepareAsync until onPrepared; the player may be neither started nor paused then.
    private boolean preparing;
    // Holds the delayed track change, so onDestroy can drop it while still pending.
    private Handler handler = new Handler();
    private FABProgressCircle fabProgressCircle;
    private FloatingActionButton fabPlay;
    private Utils utils;
    private TextView tvDay, tvDateTitle, tvDateSubTitle;
    private Button btnNext;
    private PersianDate persianDate;
    /**
     * Static, so the chosen track survives across fragment instances. It only grows and is reduced
     * modulo walls size when used; for example, index 7 with 3 walls plays entry 1.
     */
    private static int music_index = 0;
    private ViewPager pager;
    private View view;
    /**
     * Filled from the theme's colorTextHoliday attribute in onCreateView; the adapter uses its
     * resourceId for holiday text.
     */
    private TypedValue colorHoliday = new TypedValue();

    @Nullable
    @Override
    public View onCreateView(final LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {

        // Start time for the duration logged just before returning.
        long s = System.currentTimeMillis();

        view = inflater.inflate(R.layout.fragment_wall_view, container, false);

        utils = Utils.getInstance(getContext());

        getContext().getTheme().resolveAttribute(R.attr.colorTextHoliday, colorHoliday, true);

        init();

        // Must be set before the adapter builds pages, since each page clones it.
        persianDate = utils.getToday();

        initView();

        Log.d("@Time_WallView", "" + (System.currentTimeMillis() - s));

        return view;
    }

    /**
     * Only valid after inflation, because every lookup goes through view.
     */
    private void init() {
        pager = (ViewPager) view.findViewById(R.id.pager);
        fabPlay = (FloatingActionButton) view.findViewById(R.id.fabPlay);
        fabProgressCircle = (FABProgressCircle) view.findViewById(R.id.fabProgressCircle);
        btnNext = ((Button) view.findViewById(R.id.btnNext));
        btnNext.setTypeface(BaseActivity.DEFAULT_FONT);
    }

    private void initView() {

        // Releasing an earlier player keeps a re-created view from leaking the old one.
        if (mediaPlayer != null)
            mediaPlayer.release();
        preparing = false;
        mediaPlayer = new MediaPlayer();
        mediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);

        pager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {

            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });

        btnNext.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Next acts only while playing. The button is then hidden until the next player is
                // prepared and 5 more seconds pass, which blocks repeated taps.
                if (mediaPlayer.isPlaying()) {
                    btnNext.setVisibility(View.INVISIBLE);
                    changeMusic(music_index + 1);
                }
            }
        });

        fabPlay.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // With no connection or an empty walls list the tap does nothing.
                if (ServiceTools.isOnline(getContext())) {

                    if (HomeActivity.walls.size() > 0) {

                        try {
                            // This succeeds only on the first tap, while the player is idle. Later
                            // taps throw IllegalStateException here, which is caught with
                            // preparing left false, so control falls through to the play/pause
                            // toggle. A tap during preparation also throws, but preparing is still
                            // true, so nothing happens.
                            mediaPlayer.setDataSource(HomeActivity.walls.get(music_index % HomeActivity.walls.size()).getAudioUrl());
                            mediaPlayer.setLooping(true);
                            mediaPlayer.prepareAsync();
                            preparing = true;
                            fabProgressCircle.show();
                        } catch (Exception e) {
                            e.printStackTrace();
                        }

                        // Three cases: still preparing (wait), paused or stopped (resume), or
                        // playing (pause), each with the matching icon.
                        if (preparing) {
                            // onPrepared below starts it.
                        } else if (!mediaPlayer.isPlaying()) {
                            mediaPlayer.start();
                            fabPlay.setImageResource(R.drawable.ic_pause);
                        } else {
                            mediaPlayer.pause();
                            fabPlay.setImageResource(R.drawable.ic_play);
                        }

                        // The prepared callback runs later on this thread's looper, so attaching
                        // the listener after prepareAsync still catches it.
                        mediaPlayer.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
                            @Override
                            public void onPrepared(MediaPlayer mediaPlayer) {
                                preparing = false;
                                mediaPlayer.start();
                                fabPlay.setImageResource(R.drawable.ic_pause);
                                fabProgressCircle.hide();
                                // The next button reappears 5 seconds after playback starts.
                                new Handler().postDelayed(new Runnable() {
                                    @Override
                                    public void run() {
                                        btnNext.setVisibility(View.VISIBLE);
                                    }
                                }, 5000);
                            }
                        });
                    }

                }
            }
        });
    }

    /**
     * Stores the index at once but acts 500 ms later through the field handler, so onDestroy can
     * cancel a pending change.
     */
    public void changeMusic(final int index) {

        music_index = index;

        handler.postDelayed(new Runnable() {
            @Override
            public void run() {

                if (HomeActivity.walls.size() > 0 && ServiceTools.isOnline(getContext())) {

                    // When not playing, only the index changes and the current player is kept.
                    if (mediaPlayer.isPlaying()) {
                        try {
                            // The old player is released before its replacement is made, so only
                            // one holds the audio at a time.
                            mediaPlayer.release();
                            mediaPlayer = new MediaPlayer();
                            mediaPlayer.setDataSource(HomeActivity.walls.get(music_index % HomeActivity.walls.size()).getAudioUrl());
                            mediaPlayer.prepareAsync();
                            preparing = true;
                            mediaPlayer.setLooping(true);
                            fabProgressCircle.show();
                            // Shows pause right away, since the new track starts as soon as it is
                            // prepared.
                            fabPlay.setImageResource(R.drawable.ic_pause);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }

                        mediaPlayer.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
                            @Override
                            public void onPrepared(MediaPlayer mediaPlayer) {
                                preparing = false;
                                mediaPlayer.start();
                                fabProgressCircle.hide();
                                new Handler().postDelayed(new Runnable() {
                                    @Override
                                    public void run() {
                                        btnNext.setVisibility(View.VISIBLE);
                                    }
                                }, 5000);
                            }
                        });
                    }
                }
            }
        }, 500);
    }

    /**
     * Exceptions are swallowed, for example stop on a player in a state that cannot stop. The
     * field still refers to the released player afterwards.
     */
    public void releasePlayer() {
        try {
            mediaPlayer.stop();
            mediaPlayer.release();
        } catch (Exception e) {
        }
    }

    /**
     * Switches the icon to play so the next tap on the button resumes playback; failures are
     * ignored.
     */
    public void pause(){
        try {
            mediaPlayer.pause();
            fabPlay.setImageResource(R.drawable.ic_play);
        } catch (Exception e) {
        }
    }

    /**
     * Jumps the pager to a page position; with MyPagerAdapter, 2500 is today.
     */
    public void setOffset(int offset) {
        pager.setCurrentItem(offset);
    }


    @Override
    public void onDestroy() {
        // Drops any pending changeMusic runnable so it cannot run against the released player.
        handler.removeCallbacksAndMessages(null);
        if (mediaPlayer.isPlaying()) {
            mediaPlayer.stop();
        }
        mediaPlayer.release();
        super.onDestroy();
    }

    @Override
    public void onPause() {
        // Pauses only while playing and shows the play icon, so the next tap resumes from the same
        // point.
        if (mediaPlayer.isPlaying()) {
            mediaPlayer.pause();
            fabPlay.setImageResource(R.drawable.ic_play);
        }
        super.onPause();
    }

    /**
     * Builds 5000 date pages centred on position 2500, which shows today. Each page is offset by
     * (position − 2500) days from persianDate and shows the day, the month, year and weekday, plus
     * the Gregorian and Islamic dates.
     */
    public class MyPagerAdapter extends PagerAdapter {

        private Context context;
        private LayoutInflater layoutInflater;


        public MyPagerAdapter(Context context) {
            this.context = context;
        }

        @Override
        public int getCount() {
            return 5000;
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            // Each page root is a RelativeLayout and is matched by identity.
            return view == ((RelativeLayout) object);
        }

        @Override
        public View instantiateItem(View container, int position) {

            // For example, position 2503 gives offset 3, which is passed to changeDay as −3.
            int offset = position - 2500;
            layoutInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            View view = layoutInflater.inflate(R.layout.item_pager_wall_view, (ViewGroup) container, false);

            TextView tvDay = (TextView) view.findViewById(R.id.tvDay);
            tvDay.setTypeface(BaseActivity.DEFAULT_FONT);
            TextView tvDateTitle = (TextView) view.findViewById(R.id.tvDateTitle);
            tvDateTitle.setTypeface(BaseActivity.DEFAULT_FONT);
            TextView tvDateSubTitle = (TextView) view.findViewById(R.id.tvDateSubTitle);
            tvDateSubTitle.setTypeface(BaseActivity.DEFAULT_FONT);
            ImageView img = (ImageView) view.findViewById(R.id.img);
            LinearLayout btnToday = ((LinearLayout) view.findViewById(R.id.btnToday));

            // Image chosen by position modulo the walls count; for example, 2501 with 4 walls
            // loads entry 1. With an empty list the layout's own image stays.
            if (HomeActivity.walls.size() > 0) {
                Glide.with(context)
                        .load(HomeActivity.walls.get(position % HomeActivity.walls.size()).getImageUrl())
                        .placeholder(R.drawable.img_wall_5)
                        .into(img);
             }

            // Cloned so changing the page date leaves the shared today value untouched.
            PersianDate pDate = persianDate.clone();
            pDate.changeDay(offset * -1);
            // White unless the holiday check below overrides it.
            int textColor = getResources().getColor(R.color.white);
            // Friday (weekday 7), or any event title for the date, uses the holiday colour.
            if (pDate.getDayOfWeek() == 7 || !TextUtils.isEmpty(utils.getEventsTitle(pDate, true))) {
                textColor = ContextCompat.getColor(context, colorHoliday.resourceId);
            }

                tvDay.setText(utils.formatNumber(pDate.getDayOfMonth()));
                tvDay.setTextColor(textColor);
                tvDateTitle.setText(pDate.getMonthName() + " " + utils.formatNumber(pDate.getYear()) + " " + utils.shape(utils.getWeekDayName(pDate)));
                tvDateTitle.setTextColor(textColor);

                // The subtitle shows the civil date and the Islamic date, the latter shifted by
                // utils.getIslamicOffset(), joined by a bar.
                CivilDate civilDate = DateConverter.persianToCivil(pDate);
                tvDateSubTitle.setText(utils.shape(utils.dateToString(civilDate)) + " │ " + utils.shape(utils.dateToString(DateConverter.civilToIslamic(civilDate,utils.getIslamicOffset()))));

            btnToday.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Returns to position 2500, today's page, with animation.
                    pager.setCurrentItem(2500, true);
                }
            });

            ((ViewGroup) container).addView(view);

            return view;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            // Removes the page root that instantiateItem added.
            container.removeView((RelativeLayout) object);
        }
    }

}

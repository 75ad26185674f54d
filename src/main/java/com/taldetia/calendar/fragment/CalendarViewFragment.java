/*
 * Runs a calendar screen that holds a month pager, a week pager, date titles and a two-tab pager
 * of media and event lists below them. Page 2500 stands for today in both calendar pagers, and a
 * page's distance from 2500 is the month or week offset. Picking a day, by paging or from outside
 * through selectDay, selectDayInWeek or bringDateInMonth, stores it in the static selectedDate and
 * rewrites the titles. It also sends local broadcasts that tell the month and week page fragments
 * which offset and day to mark. After a delay it passes the date to HomeActivity and reloads both
 * tab fragments. onCreateView must run init before initView and initCalendar, since both look up
 * the views and the day-name colour that init loads.
 */
package com.taldetia.calendar.fragment;

import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.media.MediaPlayer;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.Nullable;
import android.support.design.widget.FloatingActionButton;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.content.ContextCompat;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v4.view.ViewPager;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.ActionBarDrawerToggle;
import android.support.v7.app.AppCompatDelegate;
import android.support.v7.widget.AppCompatImageView;
import android.support.v7.widget.LinearLayoutCompat;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.flyco.tablayout.CommonTabLayout;
import com.flyco.tablayout.listener.CustomTabEntity;
import com.flyco.tablayout.listener.OnTabSelectListener;
import com.taldetia.calendar.BaseActivity;
import com.taldetia.calendar.EventActivity;
import com.taldetia.calendar.HomeActivity;
import com.taldetia.calendar.R;
import com.taldetia.calendar.calendar.byagowi.persiancalendar.Constants;
import com.taldetia.calendar.calendar.byagowi.persiancalendar.adapter.CalendarAdapter;
import com.taldetia.calendar.calendar.byagowi.persiancalendar.adapter.DrawerAdapter;
import com.taldetia.calendar.calendar.byagowi.persiancalendar.adapter.WeekCalendarAdapter;
import com.taldetia.calendar.calendar.byagowi.persiancalendar.util.UpdateUtils;
import com.taldetia.calendar.calendar.byagowi.persiancalendar.util.Utils;
import com.taldetia.calendar.common.CalendarObj;
import com.taldetia.calendar.common.CalendarUtils;
import com.taldetia.calendar.common.ChannelObj;
import com.taldetia.calendar.common.ProjectInfo;
import com.taldetia.calendar.common.TabEntity;
import com.taldetia.calendar.jalali.CivilDate;
import com.taldetia.calendar.jalali.DateConverter;
import com.taldetia.calendar.jalali.PersianDate;

import java.util.ArrayList;

import net.cachapa.expandablelayout.ExpandableLayout;

/**
 * Pages are turned both by the user and by this class. A shared handler and
 * lastCalendarPagerPosition delay each page change and keep only the last one, so a quick run of
 * swipes applies one date.
 */
public class CalendarViewFragment extends Fragment {
    private View view;
    private ViewPager monthViewPager, weekViewPager, tabViewPager;
    public CalendarAdapter calendarAdapter;
    private FloatingActionButton fab, fabPlay;
    private DrawerLayout drawerLayout;
    private DrawerAdapter drawerAdapter;
    private ActionBarDrawerToggle drawerToggle;
    private Toolbar toolbar;
    private ProgressBar progressBar;
    private TextView tvMonthName, tvCityName, tvDayName, tvDate, tvDay, tvIslamicDate, tvCivilDate, tvDateTitle, tvDateSubTitle;
    private LinearLayout drawerLeft;
    private ScrollView mainScrollView;
    private CommonTabLayout tabBar;
    private LinearLayout btnToday, btnExpandHandler;
    /**
     * Static, so every instance and any class reading it sees the last day picked. onCreateView
     * resets it to today.
     */
    public static PersianDate selectedDate;
    private UpdateUtils updateUtils;
    private Utils utils;
    private MediaPlayer mediaPlayer;
    // Holds every delayed task of this screen, so onDestroy can drop those still pending.
    private Handler handler = new Handler();
    private ArrayList<Fragment> mTabFragments = new ArrayList<>();
    private ArrayList<CustomTabEntity> mTabEntities = new ArrayList<>();
    /**
     * Month offset of the shown month page from today's page 2500. A positive value means an
     * earlier month, by the formula in bringDateInMonth. It is static so getViewPagerPosition can
     * hand it out.
     */
    private static int viewPagerPosition = 0;
    private static int weekViewPagerPosition = 0;
    /**
     * Shared by the month and week listeners. Each delayed page task applies only if its position
     * still equals this value when it runs.
     */
    private int lastCalendarPagerPosition;
    /**
     * Filled in init from the theme attribute; initCalendar reads its resourceId for the weekday
     * header colour.
     */
    private TypedValue colorDayName = new TypedValue();
    private Context mContext;
    private ArrayList<ChannelObj> channels = new ArrayList<>();
    private ArrayList<ChannelObj> temp_channels = new ArrayList<>();
    private AppCompatImageView imgHandler;
    private ExpandableLayout expandablePanel;
    private LinearLayoutCompat contentPanel;
    /**
     * Index 0 is the media tab and index 1 the events tab, matching mTabTitles and the fragment
     * order in initView. All three arrays must stay the same length.
     */
    private int[] mIconUnselectedIds = {
            R.drawable.ic_videos_normal,
            R.drawable.ic_events_normal};
    private int[] mIconSelectedIds = {
            R.drawable.ic_videos_selected,
            R.drawable.ic_events_selected};
    private int[] mTabTitles = {R.string.tab_media, R.string.tab_events};


    /**
     * Keeps the context for the HomeActivity cast in refreshFragmentsContent and for the calendar
     * lookup and toast in addEventByApp.
     */
    @Override
    public void onAttach(Context context) {
        mContext = context;
        super.onAttach(context);
    }

    /**
     * Builds the screen in a fixed order: find views, wire the tabs and buttons, build the
     * calendar pagers, then select today. The static positions are zeroed first so a new view
     * starts on today's pages. The elapsed build time is logged.
     */
    @Override
    @Nullable
    public View onCreateView(LayoutInflater inflater, @android.support.annotation.Nullable ViewGroup container, @android.support.annotation.Nullable Bundle savedInstanceState) {

        long s = System.currentTimeMillis();
        view = inflater.inflate(R.layout.fragment_calendar_view, container, false);
        AppCompatDelegate.setCompatVectorFromResourcesEnabled(true);
        utils = Utils.getInstance(getContext());
        viewPagerPosition = 0;
        weekViewPagerPosition = 0;
        selectedDate = utils.getToday();
        init();
        initView();
        initCalendar();
        selectDay(utils.getToday());
        Log.d("@Time_CalView", "" + (System.currentTimeMillis() - s));
        return view;
    }

    /**
     * Looks up the views and sets the shared font on the date texts. It also collapses the panel
     * with a down chevron and resolves the day-name colour that initCalendar uses.
     */
    private void init() {
        // init component
        tabViewPager = view.findViewById(R.id.tabViewPager);
        monthViewPager = view.findViewById(R.id.monthViewPager);
        weekViewPager = view.findViewById(R.id.weekViewPager);
        tabBar = view.findViewById(R.id.tabBar);
        fab = view.findViewById(R.id.fab);
        fabPlay = view.findViewById(R.id.fabPlay);
        tvIslamicDate = view.findViewById(R.id.tvIslamicDate);
        tvIslamicDate.setTypeface(BaseActivity.DEFAULT_FONT);
        tvCivilDate = view.findViewById(R.id.tvCivilDate);
        tvCivilDate.setTypeface(BaseActivity.DEFAULT_FONT);
        tvDay = view.findViewById(R.id.tvDay);
        tvDay.setTypeface(BaseActivity.DEFAULT_FONT);
        tvDateTitle = view.findViewById(R.id.tvDateTitle);
        tvDateTitle.setTypeface(BaseActivity.DEFAULT_FONT);
        tvDateSubTitle = view.findViewById(R.id.tvDateSubTitle);
        tvDateSubTitle.setTypeface(BaseActivity.DEFAULT_FONT);
        btnExpandHandler = view.findViewById(R.id.btnExpandHandler);
        imgHandler = view.findViewById(R.id.imgHandler);
        expandablePanel = view.findViewById(R.id.expandablePanel);
        expandablePanel.collapse();
        imgHandler.setImageResource(R.drawable.ic_chevron_down);
        // resolveAttribute fills colorDayName; initCalendar would get no usable resourceId if this
        // ran later.
        getContext().getTheme().resolveAttribute(R.attr.colorTextDayName, colorDayName, true);
        btnToday = view.findViewById(R.id.btnToday);
        contentPanel = view.findViewById(R.id.contentPanel);

    }


    /**
     * Creates a fresh media player and builds the two tab fragments. It links the tab bar and tab
     * pager both ways and wires the buttons. It also starts the blinking chevron animation.
     */
    private void initView() {
        fabPlay.setVisibility(View.GONE);
        // onCreateView can run again for a new view, so any earlier player is freed before a new
        // one is made.
        if (mediaPlayer != null)
            mediaPlayer.release();
        mediaPlayer = new MediaPlayer();

        //region init tab
        mTabFragments = new ArrayList<>();
        mTabFragments.add(new VideosFragment());
        mTabFragments.add(new EventsFragment());
        mTabEntities = new ArrayList<>();
        for (int i = 0; i < mTabTitles.length; i++) {
            mTabEntities.add(new TabEntity(getString(mTabTitles[i]), mIconSelectedIds[i], mIconUnselectedIds[i]));
        }
        // The adapter returns these same fragment instances, so refreshFragmentsContent can cast
        // getItem(0) and getItem(1) to call initData.
        tabViewPager.setAdapter(new tabPagerAdapter(getChildFragmentManager()));

        // The add-event button only belongs to the events tab (index 1). It is set here, in the
        // pager listener and in the tab bar listener so both ways of switching keep it in step.
        fab.hide();
        if (tabViewPager.getCurrentItem() == 1)
            fab.show();
        else
            fab.hide();
        // Swiping the pager moves the tab bar; the tab bar listener below moves the pager the
        // other way.
        tabViewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int i, float v, int i1) {
            }

            @Override
            public void onPageSelected(int position) {
                tabBar.setCurrentTab(position);
                if (position == 1)
                    fab.show();
                else
                    fab.hide();
            }

            @Override
            public void onPageScrollStateChanged(int i) {
            }
        });

        tabBar.setTabData(mTabEntities);
        for (int i = 0; i < mTabTitles.length; i++) {
            tabBar.getTitleView(i).setTypeface(BaseActivity.DEFAULT_FONT);
        }
        tabBar.setOnTabSelectListener(new OnTabSelectListener() {
            @Override
            public void onTabSelect(int position) {
                tabViewPager.setCurrentItem(position);
                if (position == 1)
                    fab.show();
                else
                    fab.hide();
            }

            @Override
            public void onTabReselect(int position) {
            }
        });
        // Adds an event for whatever day was last selected, not necessarily today.
        fab.setOnClickListener(new View.OnClickListener()

        {
            @Override
            public void onClick(View view) {
                addEventOnCalendar(selectedDate);

            }
        });
        fabPlay.setOnClickListener(new View.OnClickListener()

        {
            @Override
            public void onClick(View view) {
                // The source is set on every click. Once the player has left its idle state,
                // setDataSource throws IllegalStateException, which is caught here, so later
                // clicks only toggle between start and pause.
                try {
                    mediaPlayer.setDataSource(HomeActivity.walls.get(0).getAudioUrl());
                    mediaPlayer.prepare();
                } catch (Exception e) {
                    e.printStackTrace();
                }
                if (!mediaPlayer.isPlaying()) {
                    mediaPlayer.start();
                    fabPlay.setImageResource(R.drawable.ic_pause);
                } else {
                    mediaPlayer.pause();
                    fabPlay.setImageResource(R.drawable.ic_play);
                }

            }
        });
        btnExpandHandler.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (expandablePanel.isExpanded()) {
                    expandablePanel.collapse();
                    imgHandler.setImageResource(R.drawable.ic_chevron_down);
                } else {
                    expandablePanel.expand();
                    imgHandler.setImageResource(R.drawable.ic_chevron_up);
                }
            }
        });
        // Each animation's end starts the other, so the chevron fades in and out without end. Each
        // half takes 1000 ms of delay plus 300 ms of fade, so a full cycle is 2.6 s.
        final Animation fadeIn = new AlphaAnimation(0, 1);
        fadeIn.setDuration(300);
        fadeIn.setStartOffset(1000);

        final Animation fadeOut = new AlphaAnimation(1, 0);
        fadeOut.setDuration(300);
        fadeOut.setStartOffset(1000);

        fadeIn.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {
                imgHandler.startAnimation(fadeOut);
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });

        fadeOut.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {
                imgHandler.startAnimation(fadeIn);
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });
        // Starts the loop; it runs until the view goes away.
        imgHandler.startAnimation(fadeIn);

        btnToday.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                bringTodayYearMonth();
            }
        });

    }

    /**
     * Fills the seven weekday headers from DAYS_OF_WEEK_NAME, with index 0 first. It then sets
     * both calendar pagers to page 2500 and adds their delayed, debounced page listeners.
     */
    private void initCalendar() {

        TextView sat = view.findViewById(R.id.sat);
        sat.setTypeface(BaseActivity.DEFAULT_FONT);
        // setTextSize(float) reads this as scaled pixels, so the headers are 9sp.
        int headerTitleSize = 9;
        sat.setTextSize(headerTitleSize);
        // Depends on init having resolved colorDayName first.
        sat.setTextColor(ContextCompat.getColor(getContext(), colorDayName.resourceId));
        sat.setText(Constants.DAYS_OF_WEEK_NAME[0]);

        TextView sun = view.findViewById(R.id.sun);
        sun.setTextSize(headerTitleSize);
        sun.setTypeface(BaseActivity.DEFAULT_FONT);
        sun.setTextColor(ContextCompat.getColor(getContext(), colorDayName.resourceId));
        sun.setText(Constants.DAYS_OF_WEEK_NAME[1]);

        TextView mon = view.findViewById(R.id.mon);
        mon.setTypeface(BaseActivity.DEFAULT_FONT);
        mon.setTextSize(headerTitleSize);
        mon.setTextColor(ContextCompat.getColor(getContext(), colorDayName.resourceId));
        mon.setText(Constants.DAYS_OF_WEEK_NAME[2]);

        TextView tue = view.findViewById(R.id.tue);
        tue.setTypeface(BaseActivity.DEFAULT_FONT);
        tue.setTextSize(headerTitleSize);
        tue.setTextColor(ContextCompat.getColor(getContext(), colorDayName.resourceId));
        tue.setText(Constants.DAYS_OF_WEEK_NAME[3]);

        TextView wed = view.findViewById(R.id.wed);
        wed.setTypeface(BaseActivity.DEFAULT_FONT);
        wed.setTextSize(headerTitleSize);
        wed.setTextColor(ContextCompat.getColor(getContext(), colorDayName.resourceId));
        wed.setText(Constants.DAYS_OF_WEEK_NAME[4]);

        TextView thu = view.findViewById(R.id.thu);
        thu.setTypeface(BaseActivity.DEFAULT_FONT);
        thu.setTextSize(headerTitleSize);
        thu.setTextColor(ContextCompat.getColor(getContext(), colorDayName.resourceId));
        thu.setText(Constants.DAYS_OF_WEEK_NAME[5]);

        TextView fri = view.findViewById(R.id.fri);
        fri.setTypeface(BaseActivity.DEFAULT_FONT);
        fri.setTextSize(headerTitleSize);
        fri.setTextColor(ContextCompat.getColor(getContext(), colorDayName.resourceId));
        fri.setText(Constants.DAYS_OF_WEEK_NAME[6]);


        //region calendar card view pager

        calendarAdapter = new CalendarAdapter(getChildFragmentManager());
        // Starting at 2500 leaves room to swipe to earlier and later months from today.
        monthViewPager.setAdapter(calendarAdapter);
        monthViewPager.setCurrentItem(2500);
        monthViewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int i, float v, int i1) {

            }

            // Month swipes only take effect while the panel is expanded. When a page is applied,
            // its first day is selected. For example, page 2498 gives viewPagerPosition -2 and
            // changeMonth(2), which is the month bringDateInMonth maps back to page 2498.
            @Override
            public void onPageSelected(final int position) {
                if (expandablePanel.isExpanded()) {
                    // apply the page only if no other page was selected during the delay
                    handler.postDelayed(new Runnable() {
                        public void run() {
                            if (position == lastCalendarPagerPosition) {
                                viewPagerPosition = position - 2500;

                                PersianDate newPDate = utils.getToday();
                                newPDate.changeMonth(viewPagerPosition * -1);
                                newPDate.setDayOfMonth(1);
                                selectDay(newPDate);
                            }
                        }
                    }, 500);


                    // Recorded after posting, so a later swipe within 500 ms changes it and the
                    // earlier task finds no match.
                    lastCalendarPagerPosition = position;
                }
            }

            @Override
            public void onPageScrollStateChanged(int i) {

            }
        });
        //endregion

        //region week view pager
        WeekCalendarAdapter weekCalendarAdapter = new WeekCalendarAdapter(getChildFragmentManager());
        weekViewPager.setAdapter(weekCalendarAdapter);
        weekViewPager.setCurrentItem(2500);
        weekViewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int i, float v, int i1) {

            }

            // Week swipes only take effect while the panel is collapsed, which also keeps
            // selectDay's own week page move from landing here. The applied week's first day
            // becomes selectedDate, and the month pager is moved to match.
            @Override
            public void onPageSelected(final int position) {
                if (!expandablePanel.isExpanded()) {
                    handler.postDelayed(new Runnable() {
                        public void run() {
                            if (lastCalendarPagerPosition == position) {
                                PersianDate newPDate = utils.getToday();
                                // Page 2497 gives changeWeek(3), the same sign rule as the month
                                // pager.
                                newPDate.changeWeek((position - 2500) * -1);
                                // Moves back by dayOfWeek - 1 days. A day numbered 4 gets
                                // changeDay(-3), reaching the day numbered 1 that the week
                                // broadcast below also marks.
                                newPDate.changeDay((newPDate.getDayOfWeek() - 1) * -1);

                                Intent intent = new Intent("BROADCAST_INTENT_TO_WEEK_FRAGMENT");
                                intent.putExtra("BROADCAST_FIELD_TO_WEEK_FRAGMENT", (position - 2500));
                                intent.putExtra("BROADCAST_FIELD_SELECT_DAY", 1);
                                LocalBroadcastManager.getInstance(getContext()).sendBroadcast(intent);

                                selectedDate = newPDate;
                                PersianDate today = utils.getToday();
                                // Counts months back from today. If today is in month 2 of a year
                                // and the date is in month 12 of the year before, the result is 12
                                // + 2 - 12 = 2, so the month pager goes to page 2502.
                                viewPagerPosition = (today.getYear() - selectedDate.getYear()) * 12 + today.getMonth() - selectedDate.getMonth();
                                // The month listener skips this page change while the panel is
                                // collapsed, so it cannot select the first of the month over this
                                // date.
                                monthViewPager.setCurrentItem(viewPagerPosition + 2500);
                                Intent intent2 = new Intent("BROADCAST_INTENT_TO_MONTH_FRAGMENT");
                                intent2.putExtra("BROADCAST_FIELD_TO_MONTH_FRAGMENT", viewPagerPosition);
                                intent2.putExtra("BROADCAST_FIELD_SELECT_DAY", selectedDate.getDayOfMonth());
                                LocalBroadcastManager.getInstance(getContext()).sendBroadcast(intent2);
                                changeDateTitles(newPDate);
                                refreshFragmentsContent();

                            }
                        }
                    }, 500);
                    lastCalendarPagerPosition = position;
                }
            }

            @Override
            public void onPageScrollStateChanged(int i) {

            }

        });
        //endregion

    }


    //change date title
    private void changeDateTitles(PersianDate persianDate) {
        // Writes the day number, a title of month name, year and weekday, and a subtitle of the
        // civil and Islamic dates. The Islamic date is converted from the civil one with the
        // user's offset.
        CivilDate civilDate = DateConverter.persianToCivil(persianDate);
        tvDay.setText(utils.formatNumber(persianDate.getDayOfMonth()));
        tvDateTitle.setText(persianDate.getMonthName()
                + " " + utils.formatNumber(persianDate.getYear()) + " " + utils.shape(utils.getWeekDayName(persianDate)));
        tvDateSubTitle.setText(utils.shape(utils.dateToString(civilDate)) + " │ "
                + utils.shape(utils.dateToString(DateConverter.civilToIslamic(civilDate, utils.getIslamicOffset()))));
        if (utils.getToday().equals(persianDate) && utils.iranTime) {
        }

    }

    //select day in month
    public void selectDay(final PersianDate persianDate) {
        // Stores the day, updates the titles and tells the month fragment the current
        // viewPagerPosition and day. Callers must set viewPagerPosition first. If the panel is
        // expanded, it moves the week pager after 300 ms; then it refreshes the tabs.
        selectedDate = persianDate;
        changeDateTitles(persianDate);
        Intent intent = new Intent("BROADCAST_INTENT_TO_MONTH_FRAGMENT");
        intent.putExtra("BROADCAST_FIELD_TO_MONTH_FRAGMENT", viewPagerPosition);
        intent.putExtra("BROADCAST_FIELD_SELECT_DAY", selectedDate.getDayOfMonth());
        LocalBroadcastManager.getInstance(getContext()).sendBroadcast(intent);
        if (expandablePanel.isExpanded()) {
            handler.postDelayed(new Runnable() {
                public void run() {
                    PersianDate pToday = utils.getToday();
                    // The week page is today's page plus this offset, so the week row shows the
                    // week that holds the chosen day.
                    int shift = utils.getWeekOffset(pToday, persianDate);


                    weekViewPagerPosition = shift + 2500;
                    weekViewPager.setCurrentItem(weekViewPagerPosition);

                    final int week_pos = weekViewPagerPosition - 2500;
                    Intent intent = new Intent("BROADCAST_INTENT_TO_WEEK_FRAGMENT");
                    intent.putExtra("BROADCAST_FIELD_TO_WEEK_FRAGMENT", week_pos);
                    // The week fragment is told the weekday number to mark, not the day of month
                    // as in the month broadcast.
                    intent.putExtra("BROADCAST_FIELD_SELECT_DAY", persianDate.getDayOfWeek());
                    LocalBroadcastManager.getInstance(getContext()).sendBroadcast(intent);
                }
            }, 300);
        }

        refreshFragmentsContent();
    }


    /**
     * Used when a day is picked in the week row. It moves the month pager to that day's month, and
     * bringDateInMonth then runs selectDay.
     */
    public void selectDayInWeek(PersianDate persianDate) {
        selectedDate = persianDate;
        changeDateTitles(persianDate);
        bringDateInMonth(persianDate);
    }

    /**
     * Turns the date into a month offset with the same formula as the week listener. It moves the
     * month pager there, tells the month fragment, and then selects the day.
     */
    public void bringDateInMonth(PersianDate date) {
        PersianDate today = utils.getToday();
        viewPagerPosition = (today.getYear() - date.getYear()) * 12 + today.getMonth() - date.getMonth();
        monthViewPager.setCurrentItem(viewPagerPosition + 2500);
        Intent intent = new Intent("BROADCAST_INTENT_TO_MONTH_FRAGMENT");
        intent.putExtra("BROADCAST_FIELD_TO_MONTH_FRAGMENT", viewPagerPosition);
        intent.putExtra("BROADCAST_FIELD_SELECT_DAY", date.getDayOfMonth());
        LocalBroadcastManager.getInstance(getContext()).sendBroadcast(intent);
        selectDay(date);

    }

    /**
     * POSITION_NONE in getItemPosition makes notifyDataSetChanged rebind every tab page.
     * HomeActivity gets selectedDate after 500 ms, and both tab fragments reload after 1000 ms.
     * Each task reads selectedDate when it runs, so a later pick made within the delay wins.
     * Errors thrown before posting are swallowed.
     */
    private void refreshFragmentsContent() {
        try {
            final tabPagerAdapter tpAdapter = (tabPagerAdapter) tabViewPager.getAdapter();
            if (tpAdapter != null) {
                tpAdapter.notifyDataSetChanged();
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        ((HomeActivity) mContext).setSelectedDate(selectedDate);
                    }
                }, 500);

                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        VideosFragment videosFragment = (VideosFragment) tpAdapter.getItem(0);
                        videosFragment.initData();
                        EventsFragment eventsFragment = (EventsFragment) tpAdapter.getItem(1);
                        eventsFragment.initData();

                    }
                }, 1000);

            }
        } catch (Exception ignore) {
        }
    }

    //bring today in month
    public void bringTodayYearMonth() {
        // Page 2500 is today in both pagers. Today is selected here, so the page listeners'
        // delayed first-day selection is cancelled.
        if (monthViewPager.getCurrentItem() != 2500)
            monthViewPager.setCurrentItem(2500);
        if (weekViewPager.getCurrentItem() != 2500)
            weekViewPager.setCurrentItem(2500);
        lastCalendarPagerPosition = -1;
        // Sets the month offset to 0 so the month broadcast inside selectDay marks today's month
        // page.
        viewPagerPosition = 0;
        PersianDate today = utils.getToday();
        selectDay(today);
        // selectDay tells the week row only while the panel is expanded; today's week page needs
        // its mark back when the row was flipped.
        Intent intent = new Intent("BROADCAST_INTENT_TO_WEEK_FRAGMENT");
        intent.putExtra("BROADCAST_FIELD_TO_WEEK_FRAGMENT", 0);
        intent.putExtra("BROADCAST_FIELD_SELECT_DAY", today.getDayOfWeek());
        LocalBroadcastManager.getInstance(getContext()).sendBroadcast(intent);
    }

    /**
     * Public entry for the add button; it only hands the date to addEventByApp.
     */
    @TargetApi(Build.VERSION_CODES.ICE_CREAM_SANDWICH)
    public void addEventOnCalendar(PersianDate persianDate) {
        addEventByApp(persianDate);
    }

    /**
     * Opens EventActivity in new-event mode with the date in milliseconds, but only if
     * CalendarUtils finds at least one calendar. With none it shows a long toast instead.
     * onActivityResult refreshes the tabs when that activity returns OK.
     */
    private void addEventByApp(PersianDate persianDate) {
        ArrayList<CalendarObj> calendars = CalendarUtils.getCalendars(mContext, true);
        if (calendars.size() > 0) {
            Intent intent = new Intent(getContext(), EventActivity.class);
            intent.putExtra(ProjectInfo.key_mode, ProjectInfo.mode_new);
            intent.putExtra(ProjectInfo.key_date, persianDate.getTimeInMillis());
            startActivityForResult(intent, ProjectInfo.request_id_event_activity);
        } else {
            Toast.makeText(mContext, getString(R.string.msg_no_calendar), Toast.LENGTH_LONG).show();
        }
    }


    /**
     * Gives other classes the month offset of the current page from today.
     */
    public static int getViewPagerPosition() {
        return viewPagerPosition;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only a successful result from EventActivity triggers a refresh.
        if (requestCode == ProjectInfo.request_id_event_activity && resultCode == Activity.RESULT_OK) {
            refreshFragmentsContent();
        }
    }

    /**
     * Drops pending tasks so none touch this screen after it is destroyed, then stops the player
     * if it is playing and frees it.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        handler.removeCallbacksAndMessages(null);
        if (mediaPlayer.isPlaying()) {
            mediaPlayer.stop();
        }
        mediaPlayer.release();
    }

    /**
     * Pauses playback when the screen leaves the foreground and puts the play icon back, so the
     * next click resumes it.
     */
    @Override
    public void onPause() {
        super.onPause();
        if (mediaPlayer.isPlaying()) {
            mediaPlayer.pause();
            fabPlay.setImageResource(R.drawable.ic_play);
        }
    }

    /**
     * Serves the tab fragments from mTabFragments in list order, with titles from mTabTitles at
     * the same index.
     */
    private class tabPagerAdapter extends FragmentPagerAdapter {

        public tabPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public int getCount() {
            return mTabFragments.size();
        }

        @Override
        public CharSequence getPageTitle(int position) {
            return getString(mTabTitles[position]);
        }

        @Override
        public Fragment getItem(int position) {
            return mTabFragments.get(position);
        }

        /**
         * Always answering POSITION_NONE makes the pager treat every page as changed, which
         * refreshFragmentsContent relies on.
         */
        @Override
        public int getItemPosition(Object object) {
            return POSITION_NONE;
        }
    }


}

/*
 * Feeds CalendarViewFragment's week pager 5000 WeekFragment pages, made on demand and released by
 * FragmentStatePagerAdapter once off screen.
 */
package com.taldetia.calendar.calendar.byagowi.persiancalendar.adapter;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;

/**
 * The week pages of CalendarViewFragment: page 2500 is this week, page p the week (p - 2500)
 * weeks back.
 */
public class WeekCalendarAdapter extends FragmentStatePagerAdapter {

    public WeekCalendarAdapter(FragmentManager fm) {
        super(fm);
    }

    @Override
    public Fragment getItem(int position) {
        // Page 2501 gives offset 1, which is last week, and page 2499 is next week.
        return WeekFragment.newInstance(position - 2500);
    }

    @Override
    public int getCount() {
        return 5000;
    }
}

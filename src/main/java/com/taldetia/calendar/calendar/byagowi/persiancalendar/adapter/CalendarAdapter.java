/*
 * Feeds CalendarViewFragment's month pager 5000 MonthFragment pages, made on demand and released
 * by FragmentStatePagerAdapter once off screen.
 */
package com.taldetia.calendar.calendar.byagowi.persiancalendar.adapter;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;

/**
 * The month pages of CalendarViewFragment: page 2500 is this month, page p the month (p - 2500)
 * months back.
 */
public class CalendarAdapter extends FragmentStatePagerAdapter {

    public CalendarAdapter(FragmentManager fm) {
        super(fm);
    }

    @Override
    public Fragment getItem(int position) {
        // Page 2499 gives offset -1, which is next month, and page 0 is 2500 months ahead.
        return MonthFragment.newInstance(position - 2500);
    }

    @Override
    public int getCount() {
        return 5000;
    }
}

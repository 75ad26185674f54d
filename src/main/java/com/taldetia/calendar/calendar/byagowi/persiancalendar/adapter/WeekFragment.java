/*
 * Builds one week page of seven consecutive dates starting on Saturday, offset weeks before
 * today's, and routes taps to the week-view handler.
 */
package com.taldetia.calendar.calendar.byagowi.persiancalendar.adapter;

import com.taldetia.calendar.calendar.byagowi.persiancalendar.util.Utils;
import com.taldetia.calendar.fragment.CalendarViewFragment;
import com.taldetia.calendar.jalali.PersianDate;

import java.util.ArrayList;

/**
 * One page of the week pager: the seven days of a week from Saturday. A tapped day goes to
 * CalendarViewFragment.selectDayInWeek.
 */
public class WeekFragment extends DaysFragment {

    public static WeekFragment newInstance(int offset) {
        return withOffset(new WeekFragment(), offset);
    }

    @Override
    String action() {
        return "BROADCAST_INTENT_TO_WEEK_FRAGMENT";
    }

    @Override
    String offsetField() {
        return "BROADCAST_FIELD_TO_WEEK_FRAGMENT";
    }

    @Override
    ArrayList<PersianDate> makeDays() {
        PersianDate day = Utils.getInstance(getContext()).getToday();
        // Negated so that a positive offset goes back.
        day.changeWeek(offset * -1);
        // Steps back to Saturday: a Tuesday, day 4, moves back 3 days.
        day.changeDay((day.getDayOfWeek() - 1) * -1);

        ArrayList<PersianDate> days = new ArrayList<>();
        // Always seven cells, so a week page fills exactly one grid row.
        for (int i = 0; i < 7; i++) {
            // Cloned before advancing, because day keeps changing.
            days.add(day.clone());
            day.changeDay(1);
        }
        return days;
    }

    @Override
    int cellOfSelectedDay(int dayOfWeek) {
        // The selected day comes as the day of the week, 1 = Saturday, which is its cell + 1.
        return dayOfWeek - 1;
    }

    @Override
    void onDayClick(CalendarViewFragment parent, PersianDate day) {
        parent.selectDayInWeek(day);
    }
}

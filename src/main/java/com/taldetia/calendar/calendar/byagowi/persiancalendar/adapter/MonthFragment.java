/*
 * Builds one month page: leading empty cells up to the weekday of the month's first day, then one
 * PersianDate per day. makeDays also records firstDayPosition, which cellOfSelectedDay needs, so
 * makeDays must run first. DaysFragment calls it in onCreateView, before registering the receiver.
 */
package com.taldetia.calendar.calendar.byagowi.persiancalendar.adapter;

import com.taldetia.calendar.calendar.byagowi.persiancalendar.util.Utils;
import com.taldetia.calendar.fragment.CalendarViewFragment;
import com.taldetia.calendar.jalali.PersianDate;

import java.util.ArrayList;

/**
 * One page of the month pager: the grid of a month, weeks from Saturday. A tapped day goes to
 * CalendarViewFragment.selectDay.
 */
public class MonthFragment extends DaysFragment {

    /**
     * Empty cells before day 1, which is also the position of day 1 in the grid.
     */
    private int firstDayPosition;

    public static MonthFragment newInstance(int offset) {
        return withOffset(new MonthFragment(), offset);
    }

    @Override
    String action() {
        return "BROADCAST_INTENT_TO_MONTH_FRAGMENT";
    }

    @Override
    String offsetField() {
        return "BROADCAST_FIELD_TO_MONTH_FRAGMENT";
    }

    @Override
    ArrayList<PersianDate> makeDays() {
        PersianDate firstDay = Utils.getInstance(getContext()).getToday();
        // Negated so that a positive offset goes back in time.
        firstDay.changeMonth(offset * -1);
        firstDay.setDayOfMonth(1);
        // Saturday is 1, so a month starting on a Tuesday (4) gets 3 empty cells.
        firstDayPosition = firstDay.getDayOfWeek() - 1;

        ArrayList<PersianDate> days = new ArrayList<>();
        for (int i = 0; i < firstDayPosition; i++) {
            days.add(null);
        }
        int daysInMonth = PersianDate.getDaysInMonth(firstDay.getYear(), firstDay.getMonth());
        for (int i = 1; i <= daysInMonth; i++) {
            // Each cell gets its own copy, so setting its day leaves firstDay untouched.
            PersianDate day = firstDay.clone();
            day.setDayOfMonth(i);
            days.add(day);
        }
        return days;
    }

    @Override
    int cellOfSelectedDay(int dayOfMonth) {
        // With 3 empty cells, day 5 lands in cell 7, the first cell of the second row.
        return firstDayPosition + dayOfMonth - 1;
    }

    @Override
    void onDayClick(CalendarViewFragment parent, PersianDate day) {
        parent.selectDay(day);
    }
}

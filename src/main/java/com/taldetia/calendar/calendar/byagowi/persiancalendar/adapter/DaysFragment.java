/*
 * Base for the month and week pages. withOffset stores the page offset in the arguments.
 * onCreateView reads it, asks the subclass for the cells, builds a DaysAdapter that forwards taps
 * to the parent CalendarViewFragment, and registers for the subclass's local broadcast. Every live
 * page gets each broadcast: the page whose offset matches marks the chosen cell, and the rest
 * clear their mark.
 */
package com.taldetia.calendar.calendar.byagowi.persiancalendar.adapter;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.taldetia.calendar.R;
import com.taldetia.calendar.fragment.CalendarViewFragment;
import com.taldetia.calendar.jalali.PersianDate;

import java.util.ArrayList;

/**
 * One page of the month or the week pager: a grid of day cells, seven a row from Saturday. It
 * marks the selected day that CalendarViewFragment broadcasts for its own offset, and hands a
 * tapped day to CalendarViewFragment.
 */
abstract class DaysFragment extends Fragment {

    private static final String KEY_OFFSET = "offset";

    /**
     * Months or weeks back from today's, as CalendarViewFragment counts its pages.
     */
    int offset;
    /**
     * Created in onCreateView; the receiver uses it only while the view exists.
     */
    private DaysAdapter adapter;

    private BroadcastReceiver receiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // A missing offset extra reads as 0, the current page, and a missing day reads as 1.
            if (intent.getIntExtra(offsetField(), 0) == offset) {
                adapter.setSelected(cellOfSelectedDay(intent.getIntExtra("BROADCAST_FIELD_SELECT_DAY", 1)));
            } else {
                adapter.setSelected(-1);
            }
        }
    };

    /**
     * Generic so each subclass factory gets its own type back; the offset sits in the arguments,
     * so it survives the fragment being recreated.
     */
    static <T extends DaysFragment> T withOffset(T fragment, int offset) {
        Bundle args = new Bundle();
        args.putInt(KEY_OFFSET, offset);
        fragment.setArguments(args);
        return fragment;
    }

    /** The broadcast this page listens for, and the extra that carries its offset. */
    abstract String action();

    abstract String offsetField();

    /** The page's cells; null for an empty one. */
    abstract ArrayList<PersianDate> makeDays();

    /** The cell of the day the broadcast selects (day of month, or day of week 1 = Saturday). */
    abstract int cellOfSelectedDay(int selectDay);

    abstract void onDayClick(CalendarViewFragment parent, PersianDate day);

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // offset is set here, not in onCreate, so it is valid only once the view is made.
        offset = getArguments().getInt(KEY_OFFSET);
        RecyclerView view = (RecyclerView) inflater.inflate(R.layout.fragment_calendar_days, container, false);

        ArrayList<PersianDate> days = makeDays();
        adapter = new DaysAdapter(getContext(), days) {
            @Override
            void onDayClick(PersianDate day) {
                // The parent must be a CalendarViewFragment, or this cast fails.
                DaysFragment.this.onDayClick((CalendarViewFragment) getParentFragment(), day);
            }
        };
        // A page made after the selection was broadcast marks the selected day itself.
        adapter.setSelected(days.indexOf(CalendarViewFragment.selectedDate));

        // Seven columns give one row per week, with Saturday in the first column.
        view.setLayoutManager(new GridLayoutManager(getContext(), 7));
        view.setAdapter(adapter);

        LocalBroadcastManager.getInstance(getContext()).registerReceiver(receiver, new IntentFilter(action()));
        return view;
    }

    @Override
    public void onDestroyView() {
        // Paired with the registration in onCreateView, so a page whose view is gone gets no more
        // broadcasts.
        LocalBroadcastManager.getInstance(getContext()).unregisterReceiver(receiver);
        super.onDestroyView();
    }
}

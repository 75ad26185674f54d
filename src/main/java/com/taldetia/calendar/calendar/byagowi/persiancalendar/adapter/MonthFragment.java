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
import com.taldetia.calendar.calendar.byagowi.persiancalendar.util.Utils;
import com.taldetia.calendar.fragment.CalendarViewFragment;
import com.taldetia.calendar.jalali.PersianDate;

import java.util.ArrayList;

/**
 * One page of the month pager: the grid of a month, weeks from Saturday. A tapped day goes to
 * CalendarViewFragment.selectDay.
 */
public class MonthFragment extends Fragment {

    private static final String KEY_OFFSET = "offset";

    /**
     * Months back from today's month, as CalendarViewFragment counts its month pages.
     */
    private int offset;
    /**
     * Empty cells before day 1, which is also the position of day 1 in the grid.
     */
    private int firstDayPosition;
    private DaysAdapter adapter;

    private BroadcastReceiver receiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent.getIntExtra("BROADCAST_FIELD_TO_MONTH_FRAGMENT", 0) == offset) {
                adapter.setSelected(firstDayPosition + intent.getIntExtra("BROADCAST_FIELD_SELECT_DAY", 1) - 1);
            } else {
                adapter.setSelected(-1);
            }
        }
    };

    public static MonthFragment newInstance(int offset) {
        MonthFragment fragment = new MonthFragment();
        Bundle args = new Bundle();
        args.putInt(KEY_OFFSET, offset);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        offset = getArguments().getInt(KEY_OFFSET);
        RecyclerView view = (RecyclerView) inflater.inflate(R.layout.fragment_calendar_days, container, false);

        PersianDate firstDay = Utils.getInstance(getContext()).getToday();
        firstDay.changeMonth(offset * -1);
        firstDay.setDayOfMonth(1);
        firstDayPosition = firstDay.getDayOfWeek() - 1;

        ArrayList<PersianDate> days = new ArrayList<>();
        for (int i = 0; i < firstDayPosition; i++) {
            days.add(null);
        }
        int daysInMonth = PersianDate.getDaysInMonth(firstDay.getYear(), firstDay.getMonth());
        for (int i = 1; i <= daysInMonth; i++) {
            PersianDate day = firstDay.clone();
            day.setDayOfMonth(i);
            days.add(day);
        }

        adapter = new DaysAdapter(getContext(), days) {
            @Override
            void onDayClick(PersianDate day) {
                ((CalendarViewFragment) getParentFragment()).selectDay(day);
            }
        };
        // A page made after the selection was broadcast marks the selected day itself.
        PersianDate selectedDate = CalendarViewFragment.selectedDate;
        if (selectedDate.getYear() == firstDay.getYear() && selectedDate.getMonth() == firstDay.getMonth()) {
            adapter.setSelected(firstDayPosition + selectedDate.getDayOfMonth() - 1);
        }

        view.setLayoutManager(new GridLayoutManager(getContext(), 7));
        view.setAdapter(adapter);

        LocalBroadcastManager.getInstance(getContext()).registerReceiver(receiver,
                new IntentFilter("BROADCAST_INTENT_TO_MONTH_FRAGMENT"));
        return view;
    }

    @Override
    public void onDestroyView() {
        LocalBroadcastManager.getInstance(getContext()).unregisterReceiver(receiver);
        super.onDestroyView();
    }
}

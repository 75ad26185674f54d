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
 * One page of the week pager: the seven days of a week from Saturday. A tapped day goes to
 * CalendarViewFragment.selectDayInWeek.
 */
public class WeekFragment extends Fragment {

    private static final String KEY_OFFSET = "offset";

    /**
     * Weeks back from today's week, as CalendarViewFragment counts its week pages.
     */
    private int offset;
    private DaysAdapter adapter;

    private BroadcastReceiver receiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // The selected day comes as the day of the week, 1 = Saturday, which is its cell + 1.
            if (intent.getIntExtra("BROADCAST_FIELD_TO_WEEK_FRAGMENT", 0) == offset) {
                adapter.setSelected(intent.getIntExtra("BROADCAST_FIELD_SELECT_DAY", 1) - 1);
            } else {
                adapter.setSelected(-1);
            }
        }
    };

    public static WeekFragment newInstance(int offset) {
        WeekFragment fragment = new WeekFragment();
        Bundle args = new Bundle();
        args.putInt(KEY_OFFSET, offset);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        offset = getArguments().getInt(KEY_OFFSET);
        RecyclerView view = (RecyclerView) inflater.inflate(R.layout.fragment_calendar_days, container, false);

        PersianDate day = Utils.getInstance(getContext()).getToday();
        day.changeWeek(offset * -1);
        day.changeDay((day.getDayOfWeek() - 1) * -1);

        ArrayList<PersianDate> days = new ArrayList<>();
        for (int i = 0; i < 7; i++) {
            days.add(day.clone());
            day.changeDay(1);
        }

        adapter = new DaysAdapter(getContext(), days) {
            @Override
            void onDayClick(PersianDate day) {
                ((CalendarViewFragment) getParentFragment()).selectDayInWeek(day);
            }
        };
        // A page made after the selection was broadcast marks the selected day itself.
        adapter.setSelected(days.indexOf(CalendarViewFragment.selectedDate));

        view.setLayoutManager(new GridLayoutManager(getContext(), 7));
        view.setAdapter(adapter);

        LocalBroadcastManager.getInstance(getContext()).registerReceiver(receiver,
                new IntentFilter("BROADCAST_INTENT_TO_WEEK_FRAGMENT"));
        return view;
    }

    @Override
    public void onDestroyView() {
        LocalBroadcastManager.getInstance(getContext()).unregisterReceiver(receiver);
        super.onDestroyView();
    }
}

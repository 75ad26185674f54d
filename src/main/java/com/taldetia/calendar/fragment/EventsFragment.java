/*
 * Shows, for the date selected in CalendarViewFragment, that day's prayer and sun times at the
 * user's configured coordinate, plus a list of events. initData builds the list: first one entry
 * made from the app's own holiday and event titles for the day, then events read from the device
 * calendars through CalendarUtils, and hands it to the inner RecyclerView adapter. Tapping an
 * entry whose id is not -1 opens PreviewEventActivity for a result, and an OK result reruns
 * initData to refresh the screen. init must run before initData because initData writes into the
 * views init looks up, and onAttach stores the context that initData checks for.
 */
package com.taldetia.calendar.fragment;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AppCompatDelegate;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.util.Log;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.taldetia.calendar.BaseActivity;
import com.taldetia.calendar.PreviewEventActivity;
import com.taldetia.calendar.R;
import com.taldetia.calendar.calendar.byagowi.persiancalendar.util.Utils;
import com.taldetia.calendar.calendar.github.praytimes.Clock;
import com.taldetia.calendar.calendar.github.praytimes.Coordinate;
import com.taldetia.calendar.calendar.github.praytimes.PrayTime;
import com.taldetia.calendar.calendar.github.praytimes.PrayTimesCalculator;
import com.taldetia.calendar.common.CalendarObj;
import com.taldetia.calendar.common.CalendarUtils;
import com.taldetia.calendar.common.EventObj;
import com.taldetia.calendar.common.ProjectInfo;
import com.taldetia.calendar.jalali.CivilDate;
import com.taldetia.calendar.jalali.DateConverter;
import com.taldetia.calendar.jalali.PersianDate;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.Map;

public class EventsFragment extends Fragment {

    private View view;
    /**
     * Filled from the theme in init; initDayEvent uses their resourceId to pick the holiday or the
     * primary colour.
     */
    private TypedValue colorTextHoliday = new TypedValue();
    private TypedValue colorPrimary = new TypedValue();
    private RecyclerView listEvents;
    private Context mContext;
    private TextView tvNoEvent, tvTitle;
    private LinearLayout noEvent;
    private Utils utils;
    /**
     * cals is replaced in initData; events is the single list instance the adapter reads, cleared
     * and refilled on every initData.
     */
    ArrayList<CalendarObj> cals = new ArrayList<>();
    ArrayList<EventObj> events = new ArrayList<>();

    private TextView fajrTextView;
    private TextView fajrText;
    private TextView dhuhrTextView;
    private TextView dhuhrText;
    private TextView maghribTextView;
    private TextView maghribText;
    private TextView sunriseTextView;
    private TextView sunriseText;
    private TextView sunsetTextView;
    private TextView sunsetText;
    private TextView midnightTextView;
    private TextView midnightText;

    private PrayTimesCalculator prayTimesCalculator;
    private Coordinate coordinate;

    /**
     * Only captures the static value at construction; initData replaces it with a clone each time
     * it runs.
     */
    private PersianDate selectedDate = CalendarViewFragment.selectedDate;

    public static final EventsFragment newInstance() {
        EventsFragment fragment = new EventsFragment();
        return fragment;
    }

    @Override
    public void onAttach(Context context) {
        // Stored before super so initData can treat a non-null mContext as the sign that the
        // fragment has been attached.
        mContext = context;
        super.onAttach(context);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {


        // Start time for the elapsed milliseconds logged under "@Time_Event" once the view is
        // built.
        long s = System.currentTimeMillis();
        AppCompatDelegate.setCompatVectorFromResourcesEnabled(true);
        view = inflater.inflate(R.layout.fragment_events, container, false);

        init();

        // Must be set before initData, which calls utils.getCityName before it fetches utils
        // again.
        utils = Utils.getInstance(getContext());

        initData();

        Log.d("@Time_Event", "" + (System.currentTimeMillis() - s));


        return view;
    }


    private void init() {
        // With resolveRefs true the attribute is followed to its colour resource, whose resourceId
        // is used later.
        getContext().getTheme().resolveAttribute(R.attr.colorTextHoliday, colorTextHoliday, true);
        getContext().getTheme().resolveAttribute(R.attr.colorPrimary, colorPrimary, true);

        listEvents = (RecyclerView) view.findViewById(R.id.listEvents);

        noEvent = (LinearLayout) view.findViewById(R.id.noEvent);
        // The no-event panel starts hidden.
        noEvent.setVisibility(View.GONE);

        tvNoEvent = (TextView) view.findViewById(R.id.tvNoEvent);
        tvNoEvent.setTypeface(BaseActivity.DEFAULT_FONT);

        tvTitle = (TextView) view.findViewById(R.id.tvTitle);
        tvTitle.setTypeface(BaseActivity.DEFAULT_FONT);


        // Each prayer time has two views: the one with the bare id (fajr, dhuhr, ...) receives the
        // computed time in initData, the matching *Text view only gets the font here.
        fajrTextView = (TextView) view.findViewById(R.id.fajr);
        fajrTextView.setTypeface(BaseActivity.DEFAULT_FONT);
        fajrText = (TextView) view.findViewById(R.id.fajrText);
        fajrText.setTypeface(BaseActivity.DEFAULT_FONT);
        dhuhrTextView = (TextView) view.findViewById(R.id.dhuhr);
        dhuhrTextView.setTypeface(BaseActivity.DEFAULT_FONT);
        dhuhrText = (TextView) view.findViewById(R.id.dhuhrText);
        dhuhrText.setTypeface(BaseActivity.DEFAULT_FONT);
        maghribTextView = (TextView) view.findViewById(R.id.maghrib);
        maghribTextView.setTypeface(BaseActivity.DEFAULT_FONT);
        maghribText = (TextView) view.findViewById(R.id.maghribText);
        maghribText.setTypeface(BaseActivity.DEFAULT_FONT);
        sunriseTextView = (TextView) view.findViewById(R.id.sunrise);
        sunriseTextView.setTypeface(BaseActivity.DEFAULT_FONT);
        sunriseText = (TextView) view.findViewById(R.id.sunriseText);
        sunriseText.setTypeface(BaseActivity.DEFAULT_FONT);
        sunsetTextView = (TextView) view.findViewById(R.id.sunset);
        sunsetTextView.setTypeface(BaseActivity.DEFAULT_FONT);
        sunsetText = (TextView) view.findViewById(R.id.sunsetText);
        sunsetText.setTypeface(BaseActivity.DEFAULT_FONT);
        midnightTextView = (TextView) view.findViewById(R.id.midnight);
        midnightTextView.setTypeface(BaseActivity.DEFAULT_FONT);
        midnightText = (TextView) view.findViewById(R.id.midnightText);
        midnightText.setTypeface(BaseActivity.DEFAULT_FONT);
    }

    /**
     * Rebuilds the whole screen for the current selection, so it is both the first load and the
     * refresh after returning from the preview screen.
     */
    public void initData() {

        if (mContext != null) {

            // Re-read on every call, so a refresh picks up a date selected since the fragment was
            // created.
            selectedDate = CalendarViewFragment.selectedDate.clone();
            tvTitle.setText(getString(R.string.islamic_time_to) + " " + utils.getCityName(false));

            utils = Utils.getInstance(getContext());

            prayTimesCalculator = new PrayTimesCalculator(utils.getCalculationMethod());
            coordinate = utils.getCoordinate();

            // With no coordinate the time views keep their layout text, but the event list is
            // still built.
            if (coordinate != null) {
                Calendar calendar = Calendar.getInstance();

                // set selected date
                CivilDate cDate = DateConverter.persianToCivil(selectedDate);
                // Calendar months are zero-based, so a civil month 3 becomes 2; only year, month
                // and day are set, so the hour and minute stay at the current time of day.
                calendar.set(cDate.getYear(), cDate.getMonth() - 1,
                        cDate.getDayOfMonth());
                Date date = calendar.getTime();

                Map<PrayTime, Clock> prayTimes = prayTimesCalculator.calculate(date, coordinate);

                fajrTextView.setText(utils.getPersianFormattedClock(prayTimes.get(PrayTime.FAJR)));
                sunriseTextView.setText(utils.getPersianFormattedClock(prayTimes.get(PrayTime.SUNRISE)));
                dhuhrTextView.setText(utils.getPersianFormattedClock(prayTimes.get(PrayTime.DHUHR)));
                sunsetTextView.setText(utils.getPersianFormattedClock(prayTimes.get(PrayTime.SUNSET)));
                maghribTextView.setText(utils.getPersianFormattedClock(prayTimes.get(PrayTime.MAGHRIB)));
                midnightTextView.setText(utils.getPersianFormattedClock(prayTimes.get(PrayTime.MIDNIGHT)));
            }

            // Clearing first stops repeated calls from duplicating entries, and calling
            // initDayEvent next puts the app's day entry at the top of the list.
            cals.clear();
            events.clear();
            initDayEvent();


            // Device events are fetched only when at least one calendar is returned; any exception
            // is swallowed, leaving the list with at most the day entry.
            try {
                cals = CalendarUtils.getCalendars(getContext(), false);
                if (cals.size() > 0) {
                    events.addAll(CalendarUtils.getDayEvents(getContext(), selectedDate));
                }
            } catch (Exception ex) {
            }


            // A new adapter over the same events list is set on every call, so the list shows the
            // freshly rebuilt contents.
            listEvents.setLayoutManager(new LinearLayoutManager(getContext(), LinearLayoutManager.VERTICAL, false));
            listEvents.setAdapter(new recyclerAdapter(getContext(), events));
            // Turned off so the list does not scroll on its own inside its scrolling parent.
            listEvents.setNestedScrollingEnabled(false);
        }
    }

    /**
     * If the day has holiday titles they become the title, with the other event titles as
     * description, in the holiday colour; otherwise the event titles become the title in the
     * primary colour with no description. Start and end are both the selected date's millis, and
     * the entry is added only when either string is non-empty.
     */
    public void initDayEvent() {

        String _holidays = utils.getEventsTitle(selectedDate, true);
        String _events = utils.getEventsTitle(selectedDate, false);

        EventObj dayEvent = new EventObj();
        dayEvent.setDtStart(selectedDate.getTimeInMillis());
        dayEvent.setDtEnd(selectedDate.getTimeInMillis());

        if (!TextUtils.isEmpty(_holidays)) {
            dayEvent.setTitle(_holidays);
            dayEvent.setDescription(_events);
            dayEvent.setColor(ContextCompat.getColor(getContext(), colorTextHoliday.resourceId));
        } else {
            dayEvent.setTitle(_events);
            dayEvent.setColor(ContextCompat.getColor(getContext(), colorPrimary.resourceId));
        }

        if (!TextUtils.isEmpty(_holidays) || !TextUtils.isEmpty(_events))
            events.add(dayEvent);

    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Only a RESULT_OK for the event request refreshes; a cancelled preview leaves the screen
        // as it is.
        if (requestCode == ProjectInfo.request_id_event_activity && resultCode == Activity.RESULT_OK) {
            initData();
        }
    }

    /**
     * The constructor replaces the initial empty list with the fragment's events list, so both
     * share one instance.
     */
    public class recyclerAdapter extends RecyclerView.Adapter<recyclerAdapter.ViewHolder> {

        ArrayList<EventObj> events = new ArrayList<>();
        Context mContext;


        public recyclerAdapter(Context mContext, ArrayList<EventObj> events) {
            this.mContext = mContext;
            this.events = events;
        }

        @Override
        public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View itemView = LayoutInflater.from(mContext).inflate(R.layout.item_list_event, parent, false);
            return new ViewHolder(itemView);
        }

        @Override
        public void onBindViewHolder(final ViewHolder holder, int position) {

            bind(holder);

        }

        @Override
        public int getItemCount() {
            return events.size();
        }


        public class ViewHolder extends RecyclerView.ViewHolder {

            public TextView tvTitle, tvDescription;
            public LinearLayout category;

            public ViewHolder(View viewItem) {
                super(viewItem);
                tvTitle = (TextView) viewItem.findViewById(R.id.tvTitle);
                tvTitle.setTypeface(BaseActivity.DEFAULT_FONT);
                tvDescription = (TextView) viewItem.findViewById(R.id.tvDescription);
                tvDescription.setTypeface(BaseActivity.DEFAULT_FONT);
                category = (LinearLayout) viewItem.findViewById(R.id.category);
            }

        }


        /**
         * Reads the position from the holder; a null or empty title is shown as the no_title
         * string, and the stored colour is converted with getDisplayColorFromColor before it fills
         * the category strip.
         */
        private void bind(final ViewHolder holder) {

            final int position = holder.getAdapterPosition();

            if (events.get(position).getTitle() != null && !events.get(position).getTitle().equals("")) {
                holder.tvTitle.setText(events.get(position).getTitle());
            } else {
                holder.tvTitle.setText(mContext.getString(R.string.no_title));
            }

            holder.tvDescription.setText(events.get(position).getDescription());

            int calendarColor = events.get(position).getColor();
            holder.category.setBackgroundColor(CalendarUtils.getDisplayColorFromColor(calendarColor));

            holder.category.setVisibility(View.VISIBLE);

            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {

                    // The position is read again at click time because the item may have moved
                    // since it was bound.
                    int position = holder.getAdapterPosition();
                    // Entries with id -1 do not open the preview.
                    if (events.get(position).getId() != -1) {

                        Intent intent = new Intent(mContext, PreviewEventActivity.class);
                        intent.putExtra(ProjectInfo.key_id, events.get(position).getId());
                        // Started from the fragment so the result comes back to this fragment's
                        // onActivityResult.
                        startActivityForResult(intent, ProjectInfo.request_id_event_activity);

                    }


                }
            });

        }


    }


}

/*
 * Shows the events returned by CalendarUtils.getAllEvents as one scrolling list under sticky day
 * headers, and the toolbar date label follows the header in view. onCreate must call init, then
 * initData, then initView: init finds the views, initData sets utils and pToday and fills the
 * list, and initView reads both. The activity's events list is the same object handed to the
 * adapter, so a row position indexes both. A RESULT_OK return from the event screens reloads the
 * list but keeps the scroll position, and the today button jumps back to the event nearest the
 * current time.
 */
package com.taldetia.calendar;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.GradientDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.support.v7.widget.Toolbar;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.github.clans.fab.FloatingActionButton;
import com.taldetia.calendar.calendar.byagowi.persiancalendar.util.Utils;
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
import java.util.TimeZone;
import java.util.concurrent.TimeUnit;

import se.emilsjolander.stickylistheaders.StickyListHeadersAdapter;
import se.emilsjolander.stickylistheaders.StickyListHeadersListView;

public class AgendaActivity extends BaseActivity {

    private Utils utils;
    private PersianDate pToday;
    private PersianDate selectedDate;
    private Context mContext;
    private Toolbar toolbar;
    private ProgressBar progressBar;
    private FloatingActionButton fab;
    private StickyListHeadersListView list;
    private LinearLayout btnToday;
    private TextView tvDate;

    private ArrayList<EventObj> events = new ArrayList<>();
    /**
     * Row of the event whose start is closest to the time of the last full load. It is set only
     * when initData runs with scrollToday true, and the today button reuses it.
     */
    private int nearDatePosition = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_agenda);

        mContext = this;

        toolbar = (Toolbar) findViewById(R.id.toolbar);
        if (toolbar != null) {
            setSupportActionBar(toolbar);
        }

        getSupportActionBar().setDisplayShowTitleEnabled(false);
        progressBar = (ProgressBar) toolbar.findViewById(R.id.progress_spinner);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        // initView uses utils and pToday, which only initData sets, and initData reads the list
        // that init finds, so this order cannot change.
        init();
        initData(true);
        initView();
    }

    private void init() {
        list = (StickyListHeadersListView) findViewById(R.id.list);
        btnToday = (LinearLayout) findViewById(R.id.btnToday);
        tvDate = (TextView) findViewById(R.id.tvDate);
        tvDate.setTypeface(DEFAULT_FONT);
        fab = (FloatingActionButton) findViewById(R.id.fab);
    }

    private void initView() {

        // The label starts at today's date; once the list scrolls, the sticky-header listener
        // replaces it with a month name.
        tvDate.setText(utils.shape(utils.dateToString(pToday)));

        btnToday.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // This is not recomputed, so after a reload with scrollToday false it still points
                // at the row chosen by the last full load.
                list.setSelection(nearDatePosition);
            }
        });

        list.setOnStickyHeaderChangedListener(new StickyListHeadersListView.OnStickyHeaderChangedListener() {
            @Override
            public void onStickyHeaderChanged(StickyListHeadersListView l, View header, int itemPosition, long headerId) {
                // headerId counts whole local days since the epoch, so this rebuilds that day's
                // midnight and reads it in UTC. For example, headerId 3 gives 259,200,000 ms.
                Calendar cal = Calendar.getInstance(TimeZone.getTimeZone("UTC"));
                cal.setTimeInMillis(headerId * TimeUnit.DAYS.toMillis(1));
                PersianDate pDate = new PersianDate(cal);
                // The year is added only when the header's Persian year differs from today's: a
                // header in the current year shows the month alone, and one in another year shows
                // the month and the year.
                if(pDate.getYear() == pToday.getYear()){
                    tvDate.setText(pDate.getMonthName());
                }else{
                    tvDate.setText(pDate.getMonthName() + " " + utils.formatNumber(String.valueOf(pDate.getYear())));
                }
            }
        });

        list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Intent intent = new Intent(mContext, PreviewEventActivity.class);
                // position is a row index into this activity's events, the same list the adapter
                // shows, so it maps to the tapped event.
                intent.putExtra(ProjectInfo.key_id, events.get(position).getId());
                startActivityForResult(intent, ProjectInfo.request_id_event_activity);
            }
        });

        fab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // New events need at least one calendar from getCalendars(mContext, true); with
                // none, a long toast is shown and no screen opens.
                ArrayList<CalendarObj> calendars = CalendarUtils.getCalendars(mContext, true);
                if (calendars.size() > 0) {
                    PersianDate pDate = utils.getToday();
                    Intent intent = new Intent(mContext, EventActivity.class);
                    intent.putExtra(ProjectInfo.key_mode, ProjectInfo.mode_new);
                    intent.putExtra(ProjectInfo.key_date, pDate.getTimeInMillis());
                    startActivityForResult(intent, ProjectInfo.request_id_event_activity);
                } else {
                    Toast.makeText(mContext, getString(R.string.msg_no_calendar), Toast.LENGTH_LONG).show();
                }
            }
        });
    }

    /**
     * Reloads the events and rebuilds the adapter. true jumps to the event nearest now, and false
     * restores the previous scroll offset.
     */
    private void initData(Boolean scrollToday) {
        utils = Utils.getInstance(mContext);
        pToday = utils.getToday();

        events = CalendarUtils.getAllEvents(mContext);

        // Scroll state is read before setAdapter resets the list: the first visible row and its
        // pixel offset from the top padding, or 0 if no row is laid out.
        int index = list.getFirstVisiblePosition();
        View v = list.getChildAt(0);
        int top = (v == null) ? 0 : (v.getTop() - list.getPaddingTop());

        listAdapter listAdapter = new listAdapter(mContext, events);
        list.setAdapter(listAdapter);

        if (scrollToday) {
            nearDatePosition = getNearestDate(events, new Date());
            // The jump is posted 100 ms later, not applied at once, so it runs after the new
            // adapter has been set.
            new Handler().postDelayed(new Runnable() {
                public void run() {
                    list.setSelection(nearDatePosition);
                }
            }, 100L);
        } else {
            list.setSelectionFromTop(index, top);
        }
    }

    /**
     * Linear scan for the event whose start is closest to targetDate, before or after it. prevDiff
     * -1 means no candidate yet, strict less-than keeps the earlier index on ties, and an empty
     * list returns 0. For example, starts at target minus 2 h and target plus 1 h give index 1,
     * since 3,600,000 ms beats 7,200,000 ms.
     */
    public int getNearestDate(ArrayList<EventObj> events, Date targetDate) {
        int index = 0;
        long prevDiff = -1;
        long targetTS = targetDate.getTime();

        for (int i = 0; i < events.size(); ++i) {
            Date date = new Date(events.get(i).getDtStart());
            long currDiff = Math.abs(date.getTime() - targetTS);
            if (prevDiff == -1 || currDiff < prevDiff) {
                prevDiff = currDiff;
                index = i;
            }
        }
        return index;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                finish();
                return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only a RESULT_OK from the event screens started here triggers a reload, and that reload
        // keeps the current scroll position.
        if (requestCode == ProjectInfo.request_id_event_activity && resultCode == RESULT_OK) {
            initData(false);
        }
    }

    public class listAdapter extends BaseAdapter implements StickyListHeadersAdapter {
        private ArrayList<EventObj> events = new ArrayList<>();
        private LayoutInflater inflater;

        public listAdapter(Context context, ArrayList<EventObj> events) {
            inflater = LayoutInflater.from(context);
            this.events = events;
        }

        @Override
        public int getCount() {
            return events.size();
        }

        @Override
        public Object getItem(int position) {
            return events.get(position);
        }

        @Override
        public long getItemId(int position) {
            // Ids are row positions, not event ids; the click handler reads the event id from the
            // list itself.
            return position;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            // Rows are recycled: a row is inflated, with its views cached in a ViewHolder tag,
            // only when convertView is null.
            final ViewHolder holder;
            if (convertView == null) {
                holder = new ViewHolder();
                convertView = inflater.inflate(R.layout.item_list_agenda_event, parent, false);

                holder.tvTitle = (TextView) convertView.findViewById(R.id.tvTitle);
                holder.tvSubTitle = (TextView) convertView.findViewById(R.id.tvSubTitle);
                holder.item = (LinearLayout) convertView.findViewById(R.id.item);

                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }

            if (!events.get(position).getTitle().trim().equals("")) {
                holder.tvTitle.setText(events.get(position).getTitle());
            } else {
                holder.tvTitle.setText(mContext.getString(R.string.no_title));
            }

            // Start and end are read in the device zone and compared as formatted clock text.
            // 10:00 to 10:00 shows a single time, and 10:00 to 11:30 shows the range.
            Calendar cal = Calendar.getInstance();
            cal.setTimeInMillis(events.get(position).getDtStart());
            String sTime = utils.getPersianFormattedClock(cal);
            cal.setTimeInMillis(events.get(position).getDtEnd());
            String eTime = utils.getPersianFormattedClock(cal);

            String subTitle = "";

            // All-day events hide the subtitle and get an empty string. Visibility is set in both
            // branches because a recycled row may come from the other kind.
            if (events.get(position).getAllDay()) {
                holder.tvSubTitle.setVisibility(View.GONE);
            } else {
                if (sTime.equals(eTime)) {
                    subTitle = sTime;
                } else {
                    subTitle = sTime + " - " + eTime;
                }
                holder.tvSubTitle.setVisibility(View.VISIBLE);
            }
            holder.tvSubTitle.setText(subTitle);


            // The item background must be a GradientDrawable for this cast. Its fill comes from
            // the event color through getDisplayColorFromColor.
            GradientDrawable bgShape = (GradientDrawable) holder.item.getBackground();
            bgShape.setColor(CalendarUtils.getDisplayColorFromColor(events.get(position).getColor()));
            return convertView;
        }

        @Override
        public View getHeaderView(int position, View convertView, ViewGroup parent) {
            HeaderViewHolder holder;
            if (convertView == null) {
                holder = new HeaderViewHolder();
                convertView = inflater.inflate(R.layout.item_list_agenda_header, parent, false);

                holder.tvDay = (TextView) convertView.findViewById(R.id.tvDay);
                holder.tvDay.setTypeface(DEFAULT_FONT);
                holder.tvDayName = (TextView) convertView.findViewById(R.id.tvDayName);
                holder.tvDayName.setTypeface(DEFAULT_FONT);

                convertView.setTag(holder);
            } else {
                holder = (HeaderViewHolder) convertView.getTag();
            }

            // The start's Gregorian fields in the device zone are copied into a CivilDate, with
            // the zero-based month shifted by one (January 0 becomes 1). The date is then
            // converted to the Persian day and weekday shown in the header.
            Calendar cal = Calendar.getInstance();
            cal.setTimeInMillis(events.get(position).getDtStart());

            CivilDate cDate = new CivilDate();
            cDate.setYear(cal.get(Calendar.YEAR));
            cDate.setMonth(cal.get(Calendar.MONTH) + 1);
            cDate.setDayOfMonth(cal.get(Calendar.DAY_OF_MONTH));

            PersianDate pDate = DateConverter.civilToPersian(cDate);

            holder.tvDay.setText(utils.formatNumber(String.valueOf(pDate.getDayOfMonth())));
            holder.tvDayName.setText(utils.getWeekDayName(pDate));

            return convertView;
        }

        @Override
        public long getHeaderId(int position) {
            // One header a local day: the start moved by the local zone's offset, in whole days.
            long start = events.get(position).getDtStart();
            return (start + TimeZone.getDefault().getOffset(start)) / TimeUnit.DAYS.toMillis(1);
        }

        class HeaderViewHolder {
            TextView tvDay;
            TextView tvDayName;
        }

        class ViewHolder {
            TextView tvTitle;
            TextView tvSubTitle;
            LinearLayout item;
        }
    }
}

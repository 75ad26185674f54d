/*
 * Creates a new calendar event or edits an existing one on a single screen. onCreate reads the
 * mode, the event id and (for new events) a day from the intent extras, then init binds the views,
 * initData loads the calendars and the event, and initView attaches the listeners. The text fields
 * and the all-day switch write straight into the shared event object, and the date and time
 * pickers call back into onDateSet and onTimeSet, which change dtStart or dtEnd and redraw through
 * refreshView. The save menu item checks the times and inserts or updates through CalendarUtils.
 * The toolbar and status bar take the color of the event or of the chosen calendar.
 */
package com.taldetia.calendar;

import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.TransitionDrawable;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.v7.widget.SwitchCompat;
import android.support.v7.widget.Toolbar;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.mohamadamin.persianmaterialdatetimepicker.date.DatePickerDialog;
import com.mohamadamin.persianmaterialdatetimepicker.time.RadialPickerLayout;
import com.mohamadamin.persianmaterialdatetimepicker.time.TimePickerDialog;
import com.taldetia.calendar.calendar.byagowi.persiancalendar.util.Utils;
import com.taldetia.calendar.common.CalendarObj;
import com.taldetia.calendar.common.CalendarUtils;
import com.taldetia.calendar.common.EventObj;
import com.taldetia.calendar.common.ProjectInfo;
import com.taldetia.calendar.jalali.PersianDate;
import com.taldetia.calendar.libs.ServiceTools;

import java.util.ArrayList;
import java.util.Calendar;

public class EventActivity extends BaseActivity implements DatePickerDialog.OnDateSetListener,
        TimePickerDialog.OnTimeSetListener {

    //Click Events
    private final int accept_menu_id = 1;

    //vars
    private Utils utils;
    private Context mContext;
    private Activity mActivity;
    /**
     * -1 means no event id was given; it is only used in edit mode to load the event.
     */
    private long eventId = -1;
    /**
     * Calendar a new event is inserted into; only the spinner listener sets it, and only once
     * firstLoad is false.
     */
    private long selectedCalendarId = -1;
    /**
     * Spinner position whose color the toolbar shows now, used as the start color of the next
     * color transition.
     */
    private int currentCalendarPos = 0;
    private int mode = ProjectInfo.mode_new;
    /**
     * Shared model: listeners and pickers write into it, refreshView reads it, and saveEvent sends
     * it to CalendarUtils.
     */
    private EventObj event = new EventObj();
    /**
     * Color stored on the event at save time: the event's own color in edit mode, the calendar's
     * color otherwise, and it follows later spinner changes.
     */
    private int selectedColor = 0;
    private int selectedColorForEvent = 0;
    /**
     * Which time the open time picker edits: 0 for start, 1 for end; the picker's click listener
     * sets it and onTimeSet reads it.
     */
    private int timePickerType = 0;
    /**
     * While true, the spinner listener ignores selections.
     */
    private Boolean firstLoad = true;
    /**
     * Calendars shown in the spinner; list indexes match spinner positions.
     */
    private ArrayList<CalendarObj> cals = new ArrayList<CalendarObj>();

    //view
    private Toolbar toolbar;

    private ProgressBar progressBar;

    private EditText txtTitle;
    private Spinner spnCalendars;
    private TextView tvStartDate;
    private TextView tvStartTime;
    private TextView tvEndDate;
    private TextView tvEndTime;
    private EditText txtDescription;
    private EditText txtLocation;
    private SwitchCompat swcAllDay;
    private TextView tvAllDay;

    private LinearLayout description;
    private LinearLayout endTime;
    private LinearLayout calendar;

    //date
    private long selectedDate = -1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_event);

        mContext = this;
        mActivity = this;

        //Toolbar
        toolbar = (Toolbar) findViewById(R.id.toolbar);
        if(toolbar != null)
        {
            setSupportActionBar(toolbar);
        }
        getSupportActionBar().setDisplayShowTitleEnabled(false);

        progressBar = (ProgressBar) toolbar.findViewById(R.id.progress_spinner);

        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setHomeAsUpIndicator(R.drawable.ic_remove);

        // With no extras, the defaults stay in place: new mode, eventId -1 and selectedDate -1, so
        // a new event starts on the current day.
        Bundle bundle = getIntent().getExtras();
        if(bundle != null)
        {
            eventId = bundle.getLong(ProjectInfo.key_id);
            mode = bundle.getInt(ProjectInfo.key_mode);

            // The date extra is read only in new mode; in edit mode the times come from the stored
            // event.
            if(mode == ProjectInfo.mode_new)
            {
                selectedDate = bundle.getLong(ProjectInfo.key_date);
            }
        }

        // Order matters: init binds the views that initData and refreshView write into. initView
        // attaches the listeners only after the first refreshView, so the initial fill does not
        // pass through them.
        init();
        initData();
        initView();

        firstLoad = false;
    }

    /**
     * Looks up every view this activity writes to later and applies DEFAULT_FONT to the text
     * views.
     */
    private void init()
    {
        txtTitle = (EditText) findViewById(R.id.txtTitle);
        txtTitle.setTypeface(DEFAULT_FONT);

        spnCalendars = (Spinner) findViewById(R.id.spnCalendars);

        tvStartDate = (TextView) findViewById(R.id.tvStartDate);
        tvStartDate.setTypeface(DEFAULT_FONT);

        tvStartTime = (TextView) findViewById(R.id.tvStartTime);
        tvStartTime.setTypeface(DEFAULT_FONT);

        tvEndDate = (TextView) findViewById(R.id.tvEndDate);
        tvEndDate.setTypeface(DEFAULT_FONT);

        tvEndTime = (TextView) findViewById(R.id.tvEndTime);
        tvEndTime.setTypeface(DEFAULT_FONT);

        txtDescription = (EditText) findViewById(R.id.txtDescription);
        txtDescription.setTypeface(DEFAULT_FONT);

        txtLocation = (EditText) findViewById(R.id.txtLocation);
        txtLocation.setTypeface(DEFAULT_FONT);

        tvAllDay = (TextView) findViewById(R.id.tvAllDay);
        tvAllDay.setTypeface(DEFAULT_FONT);

        description = (LinearLayout) findViewById(R.id.description);
        endTime = (LinearLayout) findViewById(R.id.endTime);
        calendar = (LinearLayout) findViewById(R.id.calendar);

        swcAllDay = (SwitchCompat) findViewById(R.id.swcAllDay);
    }

    /**
     * Loads the calendar list into the spinner, then either loads the stored event (edit mode) or
     * keeps the empty new event, sets the theme color and fills the views. With no calendars the
     * screen closes.
     */
    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    private void initData()
    {
        utils = Utils.getInstance(mContext);

        cals = CalendarUtils.getCalendars(mContext, true);

        calsListAdapter adapter = new calsListAdapter(mContext, cals);
        spnCalendars.setAdapter(adapter);

        // Without any calendar there is nothing to attach an event to, so the activity finishes.
        if(cals.size() > 0)
        {
            if(mode == ProjectInfo.mode_edit)
            {
                // In edit mode with eventId -1, no event is loaded and refreshView is not called
                // here.
                if(eventId != -1) {
                    event = CalendarUtils.getEvent(mContext, eventId);

                    // If the lookup returns null (the event is gone), the screen closes.
                    if(event != null) {
                        toolbar.setBackgroundColor(CalendarUtils.getDisplayColorFromColor(event.getColor()));
                        ServiceTools.setStatusBarColor(mActivity,
                                CalendarUtils.getDisplayColorFromColor(event.getColor()));
                        selectedColor = event.getColor();

                        refreshView();
                    }
                    else
                    {
                        finish();
                    }
                }
            }
            else
            {
                // A new event takes the color of the calendar currently selected in the spinner.
                int calendarColor = cals.get(spnCalendars.getSelectedItemPosition()).getColor();
                selectedColor = calendarColor;
                toolbar.setBackgroundColor(CalendarUtils.getDisplayColorFromColor(calendarColor));
                ServiceTools.setStatusBarColor(mActivity, CalendarUtils.getDisplayColorFromColor(calendarColor));

                refreshView();
            }
        }
        else
        {
            finish();
        }
    }

    /**
     * Copies the event into the views and fills in missing start and end times. A time of 0 or
     * less counts as unset and is replaced by the chosen day at the current time of day.
     */
    private void refreshView()
    {
        if(mode == ProjectInfo.mode_edit)
        {
            // In edit mode the calendar chooser is hidden; saveEvent sets a calendar id only for
            // new events.
            calendar.setVisibility(View.GONE);
        }

        txtTitle.setText(event.getTitle());
        txtDescription.setText(event.getDescription());
        txtLocation.setText(event.getLocation());
        swcAllDay.setChecked(event.getAllDay());

        if(event.getAllDay())
        {
            tvStartTime.setVisibility(View.INVISIBLE);
            tvEndTime.setVisibility(View.INVISIBLE);
        }
        else
        {
            tvStartTime.setVisibility(View.VISIBLE);
            tvEndTime.setVisibility(View.VISIBLE);
        }

        //date
        Calendar selectedCal = Calendar.getInstance();
        if(selectedDate != -1)
        {
            selectedCal.setTimeInMillis(selectedDate);
        }

        //dtStart
        Calendar sCal = Calendar.getInstance();
        // Example: opened at 14:20 for a chosen day with no stored start, the start becomes that
        // day at 14:20 and is written back into the event.
        if(event.getDtStart() > 0)
        {
            sCal.setTimeInMillis(event.getDtStart());
        }
        else
        {
            sCal.set(Calendar.YEAR, selectedCal.get(Calendar.YEAR));
            sCal.set(Calendar.MONTH, selectedCal.get(Calendar.MONTH));
            sCal.set(Calendar.DAY_OF_MONTH, selectedCal.get(Calendar.DAY_OF_MONTH));
            event.setDtStart(sCal.getTimeInMillis());
        }

        // Converts to a Persian date for display only; the event keeps plain milliseconds.
        PersianDate pStartDate = new PersianDate(sCal);

        String startDate = utils.getWeekDayName(pStartDate) + " " + utils.dateToString(pStartDate);

        tvStartDate.setText(startDate);
        tvStartTime.setText(utils.getPersianFormattedClock(sCal));

        //dtEnd
        Calendar eCal = Calendar.getInstance();
        if(event.getDtEnd() > 0)
        {
            eCal.setTimeInMillis(event.getDtEnd());
        }
        else
        {
            eCal.set(Calendar.YEAR, selectedCal.get(Calendar.YEAR));
            eCal.set(Calendar.MONTH, selectedCal.get(Calendar.MONTH));
            eCal.set(Calendar.DAY_OF_MONTH, selectedCal.get(Calendar.DAY_OF_MONTH));
            // Calendar.add carries over, so a default start at 23:30 gives an end of 00:30 on the
            // next day.
            eCal.add(Calendar.HOUR_OF_DAY, 1);
            event.setDtEnd(eCal.getTimeInMillis());
        }

        PersianDate pEndDate = new PersianDate(eCal);
        String endDate = utils.getWeekDayName(pEndDate) + " " + utils.dateToString(pEndDate);

        tvEndDate.setText(endDate);
        tvEndTime.setText(utils.getPersianFormattedClock(eCal));
    }

    /**
     * Attaches the listeners that keep the event in step with the views. Each text watcher copies
     * the full text into the event on every change, so the event always holds what is on screen.
     */
    private void initView()
    {
        txtTitle.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int start, int before, int count) {
                event.setTitle(charSequence.toString());
            }

            @Override
            public void afterTextChanged(Editable editable) {

            }
        });

        txtDescription.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int start, int before, int count) {
                event.setDescription(charSequence.toString());
            }

            @Override
            public void afterTextChanged(Editable editable) {

            }
        });

        txtLocation.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int start, int before, int count) {
                event.setLocation(charSequence.toString());
            }

            @Override
            public void afterTextChanged(Editable editable) {

            }
        });

        swcAllDay.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // Only the time views are hidden for all-day events; the stored times stay until
                // saveEvent makes the end equal to the start.
                event.setAllDay(isChecked);

                if(isChecked)
                {
                    tvStartTime.setVisibility(View.INVISIBLE);
                    tvEndTime.setVisibility(View.INVISIBLE);
                }
                else
                {
                    tvStartTime.setVisibility(View.VISIBLE);
                    tvEndTime.setVisibility(View.VISIBLE);
                }
            }
        });

        spnCalendars.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {

                // Each accepted selection stores the calendar id, fades the toolbar from the
                // previous calendar's color to the new one, and records the new color and position
                // for the next change.
                if(!firstLoad) {
                    selectedCalendarId = cals.get(position).getId();
                    setThemeColor(
                            CalendarUtils.getDisplayColorFromColor(cals.get(currentCalendarPos).getColor())
                            , CalendarUtils.getDisplayColorFromColor(cals.get(position).getColor())
                    );
                    ServiceTools.setStatusBarColor(mActivity,
                            CalendarUtils.getDisplayColorFromColor(cals.get(position).getColor()));
                    selectedColor = cals.get(position).getColor();
                    currentCalendarPos = position;
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });

        tvStartDate.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Calendar sCal = Calendar.getInstance();
                sCal.setTimeInMillis(event.getDtStart());

                PersianDate pStartDate = new PersianDate(sCal);

                // The picker takes zero-based months while PersianDate months start at 1;
                // pickedDay adds the 1 back.
                DatePickerDialog datePickerDialog = DatePickerDialog.newInstance(
                        EventActivity.this,
                        pStartDate.getYear(),
                        pStartDate.getMonth() - 1,
                        pStartDate.getDayOfMonth()
                );

                datePickerDialog.show(getFragmentManager(), "sDatePickerDialog");
            }
        });

        tvStartTime.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Calendar sCal = Calendar.getInstance();
                sCal.setTimeInMillis(event.getDtStart());

                TimePickerDialog timePickerDialog = TimePickerDialog.newInstance(
                        EventActivity.this,
                        sCal.get(Calendar.HOUR_OF_DAY),
                        sCal.get(Calendar.MINUTE),
                        true
                );
                timePickerDialog.show(getFragmentManager(), "sTimePickerDialog");
                // The time picker's callback comes only after the user picks a time, so setting
                // the target after show still takes effect.
                timePickerType = 0;
            }
        });

        tvEndDate.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Calendar eCal = Calendar.getInstance();
                eCal.setTimeInMillis(event.getDtEnd());

                PersianDate pEndDate = new PersianDate(eCal);

                DatePickerDialog datePickerDialog = DatePickerDialog.newInstance(
                        EventActivity.this,
                        pEndDate.getYear(),
                        pEndDate.getMonth() - 1,
                        pEndDate.getDayOfMonth()
                );

                datePickerDialog.show(getFragmentManager(), "eDatePickerDialog");
            }
        });

        tvEndTime.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Calendar eCal = Calendar.getInstance();
                eCal.setTimeInMillis(event.getDtEnd());

                TimePickerDialog timePickerDialog = TimePickerDialog.newInstance(
                        EventActivity.this,
                        eCal.get(Calendar.HOUR_OF_DAY),
                        eCal.get(Calendar.MINUTE),
                        true
                );
                timePickerDialog.show(getFragmentManager(), "eTimePickerDialog");
                // The end picker sets the target to 1 so that onTimeSet writes to dtEnd.
                timePickerType = 1;
            }
        });
    }

    /**
     * Saves only when the end is not before the start; otherwise it shows an error toast and the
     * screen stays open. Text is trimmed at save time, unlike the live copies the text watchers
     * write.
     */
    private void saveEvent()
    {
        if(event.getDtEnd() >= event.getDtStart()) {

            event.setTitle(txtTitle.getText().toString().trim());
            event.setDescription(txtDescription.getText().toString().trim());
            event.setLocation(txtLocation.getText().toString().trim());
            event.setColor(selectedColor);
            event.setAllDay(swcAllDay.isChecked());
            // An all-day event ends at its start: for example, start 09:00 and end 10:00 become
            // both 09:00.
            if(event.getAllDay()) event.setDtEnd(event.getDtStart());
            // CalendarUtils signals failure with -1; on failure a toast is shown and the screen
            // stays open for another try.
            long result = -1;
            if(mode == ProjectInfo.mode_edit)
            {
                result = CalendarUtils.updateEvent(mContext, event);
            }
            else
            {
                event.setCalendarId(selectedCalendarId);
                result = CalendarUtils.insertEvent(mContext, event);
            }

            if(result != -1) {
                // RESULT_OK is set only after a successful insert or update.
                setResult(Activity.RESULT_OK);

                if(mode == ProjectInfo.mode_edit)
                {
                    Toast.makeText(mContext, getString(R.string.msg_updating_event_was_successful),
                            Toast.LENGTH_SHORT).show();
                }
                else
                {
                    Toast.makeText(mContext, getString(R.string.msg_adding_event_was_successful),
                            Toast.LENGTH_SHORT).show();
                }

                finish();
            }
            else
            {
                Toast.makeText(mContext, getString(R.string.msg_updating_event_was_not_successful),
                        Toast.LENGTH_SHORT).show();
            }
        }
        else
        {
            Toast.makeText(mContext, getString(R.string.msg_error_in_times),
                    Toast.LENGTH_SHORT).show();
        }
    }

    //Menu
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Adds the save action with id accept_menu_id, shown in the toolbar when there is room.
        menu.add(0, accept_menu_id, 0, R.string.save).setIcon(R.drawable.ic_accept)
                .setShowAsAction(MenuItem.SHOW_AS_ACTION_IF_ROOM);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {

            // After a save attempt the item also goes to super, whether or not the save worked.
            case accept_menu_id:
                saveEvent();

                break;

            // The home (up) button closes the screen without saving.
            case android.R.id.home:
                finish();
                return true;
        }

        return super.onOptionsItemSelected(item);
    }

    //calsListAdapter
    public class calsListAdapter extends BaseAdapter {
        ArrayList<CalendarObj> list = new ArrayList<CalendarObj>();
        LayoutInflater inflater;

        public calsListAdapter(Context context, ArrayList<CalendarObj> list) {
            this.inflater = LayoutInflater.from(context);
            this.list = list;
        }

        @Override
        public int getCount() {
            return list.size();
        }

        @Override
        public Object getItem(int position) {
            return null;
        }

        @Override
        public long getItemId(int position) {
            return 0;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup viewGroup) {
            ViewHolder holder;
            // A recycled row keeps its ViewHolder in its tag, so the lookups run only when a row
            // is first inflated.
            if (convertView == null)
            {
                holder = new ViewHolder();
                convertView = inflater.inflate(R.layout.item_spinner_calendars, null);

                holder.tvName = (TextView) convertView.findViewById(R.id.tvName);
                holder.color = (LinearLayout) convertView.findViewById(R.id.color);

                convertView.setTag(holder);
            }
            else
            {
                holder = (ViewHolder) convertView.getTag();
            }

            holder.tvName.setText(list.get(position).getDisplayName());

            // The swatch background is cast to GradientDrawable and recolored in place for each
            // row.
            GradientDrawable bgShape = (GradientDrawable)holder.color.getBackground();
            bgShape.setColor(CalendarUtils.getDisplayColorFromColor(list.get(position).getColor()));

            return convertView;
        }

        class ViewHolder {
            LinearLayout color;
            TextView tvName;
        }
    }

    @Override
    public void onDateSet(DatePickerDialog view, int year, int monthOfYear, int dayOfMonth) {

        // The dialog tag tells the two pickers apart: the start picker uses "sDatePickerDialog"
        // and all other tags go to the end branch.
        if(view.getTag().equals("sDatePickerDialog"))
        {
            // Only the day comes from the picker; the start keeps its time of day.
            PersianDate pDate = pickedDay(event.getDtStart(), year, monthOfYear, dayOfMonth);
            // A start day after the current end is applied, and the end is moved to one hour
            // after the new start.
            event.setDtStart(pDate.getTimeInMillis());
            if(pDate.getTimeInMillis() > event.getDtEnd())
            {
                Calendar cal = Calendar.getInstance();
                cal.setTimeInMillis(event.getDtStart());
                cal.add(Calendar.HOUR_OF_DAY, 1);
                event.setDtEnd(cal.getTimeInMillis());
            }
        }
        else
        {
            // Only the day comes from the picker; the end keeps its time of day.
            PersianDate pDate = pickedDay(event.getDtEnd(), year, monthOfYear, dayOfMonth);
            // An end day before the start is rejected with a toast, and the end stays unchanged.
            if(pDate.getTimeInMillis() >= event.getDtStart()) {
                event.setDtEnd(pDate.getTimeInMillis());
            }
            else
            {
                Toast.makeText(mContext, getString(R.string.msg_error_in_choose_time),
                        Toast.LENGTH_SHORT).show();
            }
        }

        // Redraws the views from the updated times, then attaches the listeners again.
        refreshView();
        initView();
    }

    /** The day picked in a date picker, at the time of day of the given moment. */
    private PersianDate pickedDay(long time, int year, int monthOfYear, int dayOfMonth) {
        Calendar cal = Calendar.getInstance();
        cal.setTimeInMillis(time);
        PersianDate pDate = new PersianDate(cal);
        pDate.setYear(year);
        // Reverses the -1 applied to the month when the picker was opened.
        pDate.setMonth(monthOfYear + 1);
        pDate.setDayOfMonth(dayOfMonth);
        return pDate;
    }

    /**
     * Replaces only the hour and minute of the start or end, chosen by timePickerType. The order
     * of start and end is not checked here; saveEvent checks it when saving.
     */
    @Override
    public void onTimeSet(RadialPickerLayout view, int hourOfDay, int minute) {

        if(timePickerType == 0)
        {
            Calendar sCal = Calendar.getInstance();
            sCal.setTimeInMillis(event.getDtStart());

            sCal.set(Calendar.HOUR_OF_DAY, hourOfDay);
            sCal.set(Calendar.MINUTE, minute);

            event.setDtStart(sCal.getTimeInMillis());
        }
        else
        {
            Calendar eCal = Calendar.getInstance();
            eCal.setTimeInMillis(event.getDtEnd());

            eCal.set(Calendar.HOUR_OF_DAY, hourOfDay);
            eCal.set(Calendar.MINUTE, minute);

            event.setDtEnd(eCal.getTimeInMillis());
        }

        refreshView();
        initView();
    }

    /**
     * Fades the toolbar background from oldColor to newColor over 300 ms using a two-layer
     * TransitionDrawable. On API 17 and above drawableCallback pushes each frame to the toolbar;
     * below that the toolbar takes newColor at once.
     */
    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    private void setThemeColor(int oldColor, int newColor)
    {
        TransitionDrawable td = new TransitionDrawable(
                new Drawable[] { new ColorDrawable(oldColor), new ColorDrawable(newColor)});

        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
            td.setCallback(drawableCallback);
        }else {
            toolbar.setBackgroundDrawable(new ColorDrawable(newColor));
        }

        td.startTransition(300);
    }

    /**
     * Runs the animation frames the transition schedules; it is created with the activity, so it
     * posts to the thread that creates it.
     */
    private final Handler handler = new Handler();

    private Drawable.Callback drawableCallback = new Drawable.Callback() {
        @Override
        public void invalidateDrawable(Drawable who) {
            // Each redraw of the transition sets it again as the toolbar background, so the
            // toolbar shows every step of the fade.
            toolbar.setBackgroundDrawable(who);
        }

        @Override
        public void scheduleDrawable(Drawable who, Runnable what, long when) {
            handler.postAtTime(what, when);
        }

        @Override
        public void unscheduleDrawable(Drawable who, Runnable what) {
            handler.removeCallbacks(what);
        }
    };
}

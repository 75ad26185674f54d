/*
 * Shows one calendar event, looked up by id, and lets the user edit or delete it. onCreate takes
 * the id from the ProjectInfo.key_id extra, init binds the views, and initData loads the event
 * through CalendarUtils.getEvent. initData fills the header and status-bar colours, title, owner,
 * times, description and location. It also clears hasEdit and hasDelete when the calendar cannot
 * be modified, which decides what onCreateOptionsMenu adds. Delete asks for confirmation and
 * finishes with RESULT_OK on success; edit opens EventActivity in edit mode and forwards its
 * result.
 */
package com.taldetia.calendar;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.taldetia.calendar.calendar.byagowi.persiancalendar.util.Utils;
import com.taldetia.calendar.common.CalendarUtils;
import com.taldetia.calendar.common.EventObj;
import com.taldetia.calendar.common.ProjectInfo;
import com.taldetia.calendar.jalali.PersianDate;
import com.taldetia.calendar.libs.ServiceTools;

import java.util.Calendar;

public class PreviewEventActivity extends BaseActivity {


    private LinearLayout header;
    private TextView tvTitle , tvOwner , tvStartTime;
    private TextView tvEndTime , tvLocation , tvDescription;
    private LinearLayout description , endTime , location;

    private Toolbar toolbar;
    private Context mContext;
    private Utils utils;

    /**
     * onOptionsItemSelected switches on these ids, so they must stay distinct from each other and
     * from android.R.id.home.
     */
    private final int delete_menu_id =1;
    private final int edit_menu_id =2;


    /**
     * -1 means no extras were passed, and initData then loads nothing. If extras exist without
     * key_id, getLong returns 0, so id 0 is looked up.
     */
    private long eventId = -1;
    private EventObj event = new EventObj();
    /**
     * Both start true, so edit and delete are offered unless initData finds the event's calendar
     * cannot be modified.
     */
    private Boolean hasDelete = true;
    private Boolean hasEdit = true;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_preview_event);

        mContext = this;
        toolbar = (Toolbar) findViewById(R.id.toolbar);
        if (toolbar != null) {
            setSupportActionBar(toolbar);
        }
        getSupportActionBar().setDisplayShowTitleEnabled(false);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);


        Bundle extras = getIntent().getExtras();

        if (extras != null) {
            eventId = extras.getLong(ProjectInfo.key_id);

        }
        // init must run before initData, because initData writes into the views that init binds.
        init();
        initData();
        initView();

    }

    private void init()
    {


        header = (LinearLayout) findViewById(R.id.header);
        tvTitle = (TextView) findViewById(R.id.tvTitle);
        tvTitle.setTypeface(DEFAULT_FONT);
        tvOwner = (TextView) findViewById(R.id.tvOwner);
        tvOwner.setTypeface(DEFAULT_FONT);
        tvStartTime = (TextView) findViewById(R.id.tvStartTime);
        tvStartTime.setTypeface(DEFAULT_FONT);
        tvEndTime = (TextView) findViewById(R.id.tvEndTime);
        tvEndTime.setTypeface(DEFAULT_FONT);
        tvDescription = (TextView) findViewById(R.id.tvDescription);
        tvDescription.setTypeface(DEFAULT_FONT);
        tvLocation = (TextView) findViewById(R.id.tvLocation);
        tvLocation.setTypeface(DEFAULT_FONT);

        description = (LinearLayout) findViewById(R.id.description);
        endTime = (LinearLayout) findViewById(R.id.endTime);
        location = (LinearLayout) findViewById(R.id.location);



    }

    private void initView()
    {


    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    private void initData()
    {

        utils = Utils.getInstance(mContext);

        if (eventId != -1){

            event = CalendarUtils.getEvent(mContext ,  eventId);

            // If getEvent returns null, the views keep their layout contents and both menu items
            // remain.
            if (event != null){

                header.setBackgroundColor(CalendarUtils.getDisplayColorFromColor(event.getColor()));

                if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.LOLLIPOP) {
                    Window window = getWindow();
                    window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
                    window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
                    // The status bar gets the header's display colour passed through
                    // ServiceTools.getDarkerColor with 0.8. The flag changes allow a colour to be
                    // set on the status bar.
                    window.setStatusBarColor(ServiceTools.getDarkerColor(CalendarUtils.getDisplayColorFromColor(event.getColor()),0.8f));
                }


                // A null or empty title shows the no_title string instead.
                if (event.getTitle() != null && !event.getTitle().equals("")){
                    tvTitle.setText(event.getTitle());
                }else{
                    tvTitle.setText(mContext.getString(R.string.no_title));
                }

                tvOwner.setText(event.getAccountName());


                // dtStart is treated as epoch milliseconds and converted to a PersianDate, shown
                // as the weekday name followed by the date.
                Calendar sCal = Calendar.getInstance();
                sCal.setTimeInMillis(event.getDtStart());
                PersianDate pStartDate = new PersianDate(sCal);
                String startTime = utils.getWeekDayName(pStartDate) + " " + utils.dateToString(pStartDate);

                // All-day events hide the end row and show no clock time. Timed events append
                // "clock" and the start time, and fill the end row the same way from dtEnd.
                if (event.getAllDay()){
                    endTime.setVisibility(View.GONE);
                }else{

                    startTime += "  " + getString(R.string.clock) + " " + (utils.getPersianFormattedClock(sCal));

                    Calendar eCal = Calendar.getInstance();
                    eCal.setTimeInMillis(event.getDtEnd());
                    PersianDate pEndDate = new PersianDate(eCal);
                    String endTime = utils.getWeekDayName(pEndDate) + " " + utils.dateToString(pEndDate) + "  " + getString(R.string.clock) + " " + (utils.getPersianFormattedClock(eCal));

                    tvEndTime.setText(endTime);
                }

                tvStartTime.setText(startTime);

                // An empty description or location hides its whole row rather than showing blank
                // text.
                if (event.getDescription().equals("")){
                    description.setVisibility(View.GONE);
                }else{
                    tvDescription.setText(event.getDescription());
                }


                if (event.getLocation().equals("")){
                    location.setVisibility(View.GONE);
                }else{
                    tvLocation.setText(event.getLocation());
                }

                // invalidateOptionsMenu rebuilds the menu through onCreateOptionsMenu with the
                // flags just cleared, so a menu already built does not keep offering edit and
                // delete.
                if (!CalendarUtils.canModifyCalendar(event)){
                    hasDelete = false;
                    hasEdit = false;
                    invalidateOptionsMenu();
                }

            }

        }


    }

    private void deleteEvent()
    {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);

        builder.setMessage(getString(R.string.msg_do_you_want_to_delete_this_event));
        builder.setPositiveButton(getString(R.string.yes), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {

                // Deletion happens only on the positive button. On success, RESULT_OK goes to the
                // starting activity and the screen closes. On failure, the screen stays open with
                // a toast.
                Boolean result = CalendarUtils.deleteEvent(mContext, eventId);

                if (result){
                    Toast.makeText(mContext , getString(R.string.msg_deleting_event_was_successful) , Toast.LENGTH_SHORT).show();
                    setResult(RESULT_OK);
                    finish();
                }else{
                    Toast.makeText(mContext , getString(R.string.msg_deleting_event_was_not_successful) , Toast.LENGTH_SHORT).show();
                }
                dialog.dismiss();
            }
        });
        builder.setNegativeButton(getString(R.string.no), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
        AlertDialog alert = builder.create();
        alert.show();
    }


    @Override
    public boolean onCreateOptionsMenu(Menu menu) {

        if (hasEdit){
            menu.add(Menu.NONE, edit_menu_id, Menu.NONE, R.string.edit)
                    .setIcon(R.drawable.ic_edit)
                    .setShowAsAction(MenuItem.SHOW_AS_ACTION_IF_ROOM);
        }
        if (hasDelete){
            menu.add(Menu.NONE, delete_menu_id, Menu.NONE, R.string.delete)
                .setIcon(R.drawable.ic_delete)
                .setShowAsAction(MenuItem.SHOW_AS_ACTION_IF_ROOM);
        }
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case delete_menu_id:
                deleteEvent();
                break;
            case edit_menu_id:

                Intent intent = new Intent(mContext , EventActivity.class);
                intent.putExtra(ProjectInfo.key_id , eventId);
                intent.putExtra(ProjectInfo.key_mode , ProjectInfo.mode_edit);
                // FLAG_ACTIVITY_FORWARD_RESULT hands the result EventActivity sets to whoever
                // started this screen, which is why this activity finishes right after starting
                // it.
                intent.setFlags(Intent.FLAG_ACTIVITY_FORWARD_RESULT);
                startActivity(intent);
                finish();

                break;
            // Up navigation closes the screen without setting a result.
            case android.R.id.home:
                finish();
                return true;
        }
        return super.onOptionsItemSelected(item);
    }

}

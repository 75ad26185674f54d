/*
 * Shows a support screen with phone, email and Telegram contact buttons and a feedback form whose
 * text is posted to a server. onCreate inflates the layout, then init binds every view and sets
 * its font, then initView attaches the click handlers. init must run before initView because the
 * handlers read the fields it fills. The profile's premium flag decides both whether the name
 * field is visible and which name is sent. AsyncSendFeedback sends the request on a background
 * thread and reports the outcome on the UI thread through the HttpResponse field they share.
 */
package com.taldetia.calendar;

import android.app.ProgressDialog;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.taldetia.calendar.calendar.byagowi.persiancalendar.util.Utils;
import com.taldetia.calendar.common.HttpResponse;
import com.taldetia.calendar.common.ProjectInfo;
import com.taldetia.calendar.libs.ServiceTools;

/**
 * Views are looked up once and held as fields so the click listeners and the inner feedback task
 * can reach them later.
 */
public class ContactActivity extends BaseActivity {

    private Context mContext;
    private Toolbar toolbar;
    private Utils utils;
    private ProgressBar progressBar;
    private TextView tvContactInfo;
    private TextView tvSupportNumber;
    private TextView tvSupportPhoneTitle;
    private TextView tvSupportEmail;
    private TextView tvSupportEmailTitle;
    private TextView tvSupportTelegram;
    private TextView tvSupportTelegramTitle;
    private TextView tvSos;
    private LinearLayout btnContactPhone;
    private LinearLayout btnContactEmail;
    private LinearLayout btnContactTelegram;
    private TextView tvSend;
    private LinearLayout btnSend;
    private EditText txtMessage;
    private EditText txtFeedbacker;
    private LinearLayout feedbackerPanel;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_contact);

        mContext = this;
        // Utils is fetched before init because init uses it to format the support number for
        // display.
        utils = Utils.getInstance(mContext);

        toolbar = (Toolbar) findViewById(R.id.toolbar);
        if (toolbar != null) {
            setSupportActionBar(toolbar);
        }
        getSupportActionBar().setDisplayShowTitleEnabled(false);
        progressBar = (ProgressBar) toolbar.findViewById(R.id.progress_spinner);

        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        init();
        initView();

        // Premium users never see the name field; the send handler uses their profile phone number
        // instead.
        if (getProfile().isPremium()) {
            // Hide feedbacker input
            feedbackerPanel.setVisibility(View.GONE);
        }

    }


    public void init() {
        tvContactInfo = (TextView) findViewById(R.id.tvContactInfo);
        tvContactInfo.setTypeface(DEFAULT_FONT);

        tvSupportNumber = (TextView) findViewById(R.id.tvSupportNumber);
        tvSupportNumber.setTypeface(DEFAULT_FONT);
        // Only the displayed copy goes through utils.formatNumber; the dial handler reads the raw
        // string resource, so display formatting never reaches the dialer.
        tvSupportNumber.setText(utils.formatNumber(getString(R.string.support_number)));

        tvSupportPhoneTitle = (TextView) findViewById(R.id.tvSupportPhoneTitle);
        tvSupportPhoneTitle.setTypeface(DEFAULT_FONT);

        tvSupportEmail = (TextView) findViewById(R.id.tvSupportEmail);
        tvSupportEmail.setTypeface(DEFAULT_FONT);

        tvSupportEmailTitle = (TextView) findViewById(R.id.tvSupportEmailTitle);
        tvSupportEmailTitle.setTypeface(DEFAULT_FONT);

        tvSupportTelegram = (TextView) findViewById(R.id.tvTelegram);
        tvSupportTelegram.setTypeface(DEFAULT_FONT);


        tvSupportTelegramTitle = (TextView) findViewById(R.id.tvTelegramTitle);
        tvSupportTelegramTitle.setTypeface(DEFAULT_FONT);

        tvSos = (TextView) findViewById(R.id.tvSos);
        tvSos.setTypeface(DEFAULT_FONT);

        tvSend = (TextView) findViewById(R.id.tvSend);
        tvSend.setTypeface(DEFAULT_FONT);

        btnContactPhone = (LinearLayout) findViewById(R.id.btnContactPhone);
        btnContactEmail = (LinearLayout) findViewById(R.id.btnContactEmail);
        btnContactTelegram = (LinearLayout) findViewById(R.id.btnContactTelegram);

        feedbackerPanel = (LinearLayout) findViewById(R.id.feedbackerPanel);
        btnSend = (LinearLayout) findViewById(R.id.btnSend);
        txtMessage = (EditText) findViewById(R.id.txtMessage);
        txtMessage.setTypeface(DEFAULT_FONT);
        txtFeedbacker = (EditText) findViewById(R.id.txtFeedbacker);
        txtFeedbacker.setTypeface(DEFAULT_FONT);

    }

    public void initView() {

        btnContactPhone.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent callIntent = new Intent(Intent.ACTION_DIAL);
                // Uri.encode escapes characters such as '#' that would otherwise be read as URI
                // syntax. ACTION_DIAL only pre-fills the dialer and places no call.
                callIntent.setData(Uri.parse("tel:" + Uri.encode(getString(R.string.support_number))));
                callIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                startActivity(callIntent);
            }
        });

        btnContactEmail.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A mailto URI with ACTION_SENDTO limits the chooser to apps that handle email,
                // with the subject pre-filled from a resource.
                Intent emailIntent = new Intent(Intent.ACTION_SENDTO, Uri.fromParts("mailto", getString(R.string.support_email_address), null));
                emailIntent.putExtra(Intent.EXTRA_SUBJECT, getString(R.string.email_subject));
                startActivity(Intent.createChooser(emailIntent, getString(R.string.contact_with_supporter)));
            }
        });

        btnSend.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                if (getProfile().isPremium()) {
                    // Both branches trim the message, so "  hi  " is sent as "hi". A new task is
                    // built on each click because an AsyncTask instance can be executed only once.
                    AsyncSendFeedback asyncSendFeedback = new AsyncSendFeedback(getProfile().getPhoneNumber(), txtMessage.getText().toString().trim());
                    asyncSendFeedback.execute();
                } else {
                    AsyncSendFeedback asyncSendFeedback = new AsyncSendFeedback(txtFeedbacker.getText().toString().trim(), txtMessage.getText().toString().trim());
                    asyncSendFeedback.execute();
                }
            }
        });

        btnContactTelegram.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                Intent i = new Intent(Intent.ACTION_VIEW);
                i.setData(Uri.parse("http://telegram.me/examplechannel"));
                // The package is pinned so the link opens only in the Telegram app. When
                // ServiceTools reports that app missing, a short toast appears and no activity is
                // started.
                if(ServiceTools.isAppAvailable(getApplicationContext(), "org.telegram.messenger")){
                    i.setPackage("org.telegram.messenger");
                    startActivity(i);
                }
                else
                {
                    Toast.makeText(mContext,"No Telegram",Toast.LENGTH_SHORT).show();
                }
            }
        });

    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            // The up arrow enabled in onCreate arrives as android.R.id.home and just finishes this
            // activity.
            case android.R.id.home:
                finish();
                return  true;
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Non-static inner class so it can use mContext, getString and the enclosing activity's text
     * fields. Its inputs come through the constructor, and the String params passed to execute are
     * not read.
     */
    public class AsyncSendFeedback extends AsyncTask<String, String, Boolean> {

        ProgressDialog progress;

        String name;
        String message;
        String Url;
        /**
         * Starts as an empty response and is replaced only if getDataFromUrl returns.
         * onPostExecute reads it only when doInBackground returned true.
         */
        HttpResponse httpResponse = new HttpResponse();

        public AsyncSendFeedback(String name, String message) {
            this.name = name;
            this.message = message;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // An indeterminate dialog with an empty title, shown on the UI thread before the
            // background request begins.
            progress = ProgressDialog.show(mContext, "", getString(R.string.please_wait), true);
        }

        @Override
        protected Boolean doInBackground(String... params) {
            Boolean status = false;
            ContentValues values = new ContentValues();
            values.put("feedbacker", name);
            values.put("text", message);
            // Feedback sent from this screen always carries type 0.
            values.put("type", 0);

            Url = ProjectInfo.url_feedback;

            try {
                httpResponse = ServiceTools.getDataFromUrl(Url, values);
                // Set only when getDataFromUrl returns without throwing. Any exception is logged
                // and leaves status false, so true means a response arrived, not that the server
                // accepted it.
                status = true;
            } catch (Exception e) {
                Log.e(ProjectInfo.log_tag, e.toString());
            }

            return status;
        }

        @Override
        protected void onPostExecute(Boolean result) {

            if (progress != null) {
                // The dialog is dismissed before any toast so the result message is not shown
                // behind it.
                progress.dismiss();
            }

            if (result) {
                try {
                    // Only HTTP 201 counts as success. For example, 201 clears both fields and
                    // shows the success toast, while 200 or 500 keeps the typed text and shows the
                    // failure toast. A false result skips both toasts, leaving only the log entry
                    // from doInBackground.
                    if (httpResponse.getStatus() == 201) {
                        txtFeedbacker.setText("");
                        txtMessage.setText("");

                        Toast.makeText(mContext, getString(R.string.msg_send_feedback_successful), Toast.LENGTH_LONG).show();
                    }
                    else
                    {
                        Toast.makeText(mContext, getString(R.string.msg_send_feedback_failed), Toast.LENGTH_LONG).show();
                    }

                } catch (Exception e) {
                    Log.e(ProjectInfo.log_tag, e.getMessage());
                }
            }
        }
    }
}

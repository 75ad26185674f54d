/*
 * Shows an update notice and, on confirmation, starts downloading the new build through
 * ServiceTools.appDownloader. The version name and the download URL come from the launching
 * intent's extras, read in onCreate before the buttons are wired. Cancel and the toolbar's home
 * button both just close the screen.
 */
package com.taldetia.calendar;

import android.os.Bundle;
import android.support.v7.app.AppCompatDelegate;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.taldetia.calendar.libs.ServiceTools;

public class UpdateWarningActivity extends BaseActivity {

    private Toolbar toolbar;
    // region Components
    private TextView tvHelpMessage;
    private Button btnOk, btnCancel;
    // endregion

    String url;
    /**
     * Both fields stay null when the intent has no extras.
     */
    String versionName;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_update_warning);

        toolbar = (Toolbar) findViewById(R.id.toolbar);
        if (toolbar != null) {
            setSupportActionBar(toolbar);
        }

        getSupportActionBar().setDisplayShowTitleEnabled(false);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        Bundle extras = getIntent().getExtras();
        if (extras != null) {
            versionName = extras.getString("version_name");
            url = extras.getString("url");
        }

        AppCompatDelegate.setCompatVectorFromResourcesEnabled(true);

        init();
        initView();

    }

    private void init() {

        btnOk = (Button) findViewById(R.id.btnOk);
        btnOk.setTypeface(DEFAULT_FONT);

        btnCancel = (Button) findViewById(R.id.btnCancel);
        btnCancel.setTypeface(DEFAULT_FONT);

        tvHelpMessage = (TextView) findViewById(R.id.tvHelpMessage);
        tvHelpMessage.setTypeface(DEFAULT_FONT);

    }

    private void initView() {

        btnOk.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                try {

                    // The file name joins the English app name and the version, so version 2.1 of
                    // an app named X becomes X_2.1.apk. If the download call throws, a toast
                    // appears and the screen stays open, so the user can try again.
                    ServiceTools.appDownloader(getApplicationContext(), url, getString(R.string.app_name_en) + "_" + versionName + ".apk");
                } catch (Exception e) {
                    Toast.makeText(getApplicationContext(), getString(R.string.problem_in_download_update), Toast.LENGTH_LONG).show();
                }
            }
        });

        btnCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {

            case android.R.id.home:
                finish();
                return true;

            default:
                return super.onOptionsItemSelected(item);
        }
    }

}

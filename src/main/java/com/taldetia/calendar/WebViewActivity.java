/*
 * Shows one page in a WebView, using the URL passed in the launching intent. initView enables
 * JavaScript and DOM storage, turns off file access, and points the app cache at the app's cache
 * directory before initData loads the page. Leaving through back tears down the WebView there;
 * leaving any other way tears it down in onDestroy.
 */
package com.taldetia.calendar;

import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.widget.ProgressBar;

import com.taldetia.calendar.common.ProjectInfo;

public class WebViewActivity extends BaseActivity {

    private Toolbar toolbar;
    private ProgressBar progressBar;

    private WebView wvContent;

    private String Url = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_web_view);

        toolbar = (Toolbar) findViewById(R.id.toolbar);
        if (toolbar != null) {
            setSupportActionBar(toolbar);
        }

        getSupportActionBar().setDisplayShowTitleEnabled(false);
        // This spinner lives inside the toolbar layout. It is looked up after the toolbar is set
        // as the action bar.
        progressBar = (ProgressBar) toolbar.findViewById(R.id.progress_spinner);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);


        Bundle extras = getIntent().getExtras();
        if (extras != null) {
            Url = extras.getString(ProjectInfo.key_url);
        }

        init();
        initView();
        initData();
    }

    private void init() {

        wvContent = (WebView) findViewById(R.id.wvContent);

    }

    private void initView() {

        wvContent.getSettings().setJavaScriptEnabled(true);
        wvContent.getSettings().setDomStorageEnabled(true);
        wvContent.getSettings().setBuiltInZoomControls(false);

        // The app cache is stored in the app's private cache directory.
        String cachePath = getApplicationContext().getCacheDir().getAbsolutePath();
        wvContent.getSettings().setAppCachePath(cachePath);
        wvContent.getSettings().setAllowFileAccess(false);
        wvContent.getSettings().setAllowFileAccessFromFileURLs(false);
        wvContent.getSettings().setAllowUniversalAccessFromFileURLs(false);
        wvContent.getSettings().setAppCacheEnabled(true);

        // A plain WebChromeClient handles browser-level events, such as JavaScript dialogs, for
        // the page.
        wvContent.setWebChromeClient(new WebChromeClient());
    }

    private void initData() {
        wvContent.loadUrl(Url);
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

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Back has already destroyed the web view; the home button and the system have not.
        if (wvContent != null) {
            wvContent.destroy();
        }
    }

    @Override
    public void onBackPressed() {
        // Errors from stopping, blanking or reloading are ignored, so the view is still destroyed
        // and the screen still closes.
        try {
            wvContent.stopLoading();
            wvContent.loadUrl("");
            wvContent.reload();
        } catch (Exception ignored) {
        }
        wvContent.destroy();
        // Setting the field to null makes the null check in onDestroy skip a second destroy.
        wvContent = null;
        finish();
        super.onBackPressed();
    }
}

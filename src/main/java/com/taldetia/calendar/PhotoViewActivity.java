/*
 * Displays a single image, fetched with Glide from the URL in the key_url extra, under a toolbar
 * whose home button closes the screen.
 */
package com.taldetia.calendar;

import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.taldetia.calendar.common.ProjectInfo;

/**
 * Shows the image whose address comes under key_url.
 */
public class PhotoViewActivity extends BaseActivity {

    private Toolbar toolbar;
    private ImageView img;
    /**
     * Keeps its empty default when the intent has no extras, and that value is then handed to
     * Glide.
     */
    private String url = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_photo_view);

        toolbar = (Toolbar) findViewById(R.id.toolbar);
        if (toolbar != null) {
            setSupportActionBar(toolbar);
        }
        getSupportActionBar().setDisplayShowTitleEnabled(false);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        Bundle extras = getIntent().getExtras();
        if (extras != null) {
            url = extras.getString(ProjectInfo.key_url);
        }

        img = (ImageView) findViewById(R.id.img);
        // Glide ties this load to the activity's lifecycle.
        Glide.with(this).load(url).into(img);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                // Finishes to go back to the screen that opened this image.
                finish();
                return true;
        }
        return super.onOptionsItemSelected(item);
    }
}

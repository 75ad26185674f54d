/*
 * Shows one screen picked by the key_position extra inside a shared toolbar layout. onCreate reads
 * the position and, for a non-premium user asking for the gift room, opens AuthenticationActivity
 * and finishes. Otherwise it sets up the toolbar, titles it from R.array.drawerTitles and puts the
 * chosen fragment in fragment_holder. The toolbar text views are found in init, which must run
 * before setToolbar. The home button only finishes the activity.
 */
package com.taldetia.calendar;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.view.View;
import android.widget.TextView;

import com.taldetia.calendar.common.ProjectInfo;
import com.taldetia.calendar.fragment.GiftRoomFragment;
import com.taldetia.calendar.fragment.PuzzlesFragment;
import com.taldetia.calendar.fragment.SettingsFragment;

/**
 * Hosts one drawer screen under its own toolbar: key_position 0 is the puzzles, 1 the gift room
 * (premium profiles only) and 2 the settings.
 */
public class ContentActivity extends BaseActivity {

    private Toolbar toolbar;
    private TextView tvToolbarTitle;
    private TextView tvToolbarSubTitle;
    /**
     * Stays 0, the puzzles screen, when the intent has no extras; any value other than 0 or 1
     * falls through to settings.
     */
    private int position = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Bundle extras = getIntent().getExtras();
        if (extras != null) {
            position = extras.getInt(ProjectInfo.key_position);
        }

        // The gift room needs a premium profile; anyone else is sent to sign in instead.
        if (position == 1 && !getProfile().isPremium()) {
            Intent intent = new Intent(this, AuthenticationActivity.class);
            // Key_type 4 is passed on as it stands; finish and return stop this screen from
            // building any of its own views.
            intent.putExtra(ProjectInfo.key_type, 4);
            startActivity(intent);
            finish();
            return;
        }

        setContentView(R.layout.activity_content);

        toolbar = (Toolbar) findViewById(R.id.toolbar);
        if (toolbar != null) {
            setSupportActionBar(toolbar);
        }
        getSupportActionBar().setDisplayShowTitleEnabled(false);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        // Finds the title views that setToolbar writes to, so it has to run before the title is
        // set.
        init();

        // Positions 0, 1 and 2 are the drawer rows 3, 4 and 5.
        setToolbar(getResources().getStringArray(R.array.drawerTitles)[position + 3], "");

        Fragment fragment;
        if (position == 0) {
            fragment = new PuzzlesFragment();
        } else if (position == 1) {
            fragment = GiftRoomFragment.newInstance();
        } else {
            fragment = new SettingsFragment();
        }
        // Replace, not add, so the holder shows only this fragment; the fragment's class name
        // serves as its tag.
        getSupportFragmentManager().beginTransaction().replace(R.id.fragment_holder, fragment, fragment.getClass().getName()).commit();
    }

    private void init() {
        tvToolbarTitle = (TextView) findViewById(R.id.tvToolbarTitle);
        tvToolbarTitle.setTypeface(DEFAULT_FONT);
        tvToolbarSubTitle = (TextView) findViewById(R.id.tvToolbarSubTitle);
        tvToolbarSubTitle.setTypeface(DEFAULT_FONT);
    }

    /**
     * An empty string hides that line with GONE rather than leaving a blank row; neither argument
     * may be null, since equals is called on it.
     */
    public void setToolbar(String tvTitle, String tvSubTitle) {
        if (!tvTitle.equals("")) {
            tvToolbarTitle.setVisibility(View.VISIBLE);
            tvToolbarTitle.setText(tvTitle);
        } else {
            tvToolbarTitle.setVisibility(View.GONE);
        }

        if (!tvSubTitle.equals("")) {
            tvToolbarSubTitle.setVisibility(View.VISIBLE);
            tvToolbarSubTitle.setText(tvSubTitle);
        } else {
            tvToolbarSubTitle.setVisibility(View.GONE);
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                // Up only finishes, returning to whatever activity started this one.
                finish();
                return true;
        }
        return super.onOptionsItemSelected(item);
    }
}

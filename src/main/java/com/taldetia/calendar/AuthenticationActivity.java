/*
 * Hosts the sign-in flow in one fragment container, showing the step chosen by the mode extra. The
 * fragments array maps mode 0 to phone registration, 1 to code validation and 2 to the agreement.
 * setView swaps the container to a fresh instance of that step, and only mode 0 passes the type
 * extra on as an argument.
 */
package com.taldetia.calendar;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.widget.ProgressBar;

import com.taldetia.calendar.common.ProjectInfo;
import com.taldetia.calendar.fragment.AgreementFragment;
import com.taldetia.calendar.fragment.RegisterPhoneFragment;
import com.taldetia.calendar.fragment.ValidateCodeFragment;

import java.util.ArrayList;

public class AuthenticationActivity extends BaseActivity {

    private Context mContext;
    private Toolbar toolbar;
    private ProgressBar progressBar;
    private ArrayList<Fragment> mFragments = new ArrayList<>();
    /**
     * Defaults are mode 0 and type 1 when the intent lacks the extra.
     */
    private int mode = 0;
    private int type = 1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_authentication);

        mContext = this;

        toolbar = (Toolbar) findViewById(R.id.toolbar);
        if (toolbar != null) {
            setSupportActionBar(toolbar);
        }

        getSupportActionBar().setDisplayShowTitleEnabled(false);
        progressBar = (ProgressBar) toolbar.findViewById(R.id.progress_spinner);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        Bundle extras = getIntent().getExtras();
        if (extras != null) {
            if (extras.containsKey(ProjectInfo.key_mode))
                mode = extras.getInt(ProjectInfo.key_mode);
            if (extras.containsKey(ProjectInfo.key_type))
                type = extras.getInt(ProjectInfo.key_type);
        }

        init();

        Bundle bundle = new Bundle();
        if (mode == 0)
            bundle.putInt(ProjectInfo.key_type, type);

        setView(mode, bundle);
    }

    private void init() {

    }

    private void initFragments() {
        mFragments.clear();
        mFragments.add(new RegisterPhoneFragment());
        mFragments.add(new ValidateCodeFragment());

        for (Fragment fragment : mFragments) {
            getSupportFragmentManager().beginTransaction().add(R.id.fragment_holder, fragment, fragment.getClass().getName()).hide(fragment).commit();
        }
    }

    /**
     * The order gives the index setView takes. A position outside 0 to 2 throws inside setView's
     * try; the error is only printed and the container is left unchanged.
     */
    private Class<?>[] fragments = new Class<?>[]{
            RegisterPhoneFragment.class,
            ValidateCodeFragment.class,
            AgreementFragment.class,
    };

    public void setView(int pos, Bundle bundle) {
        try {
            // Built by reflection, so each step class needs a public no-argument constructor. The
            // bundle becomes its arguments, and replace drops whatever fragment was there, tagging
            // the new one with its class name.
            Fragment fragment = (Fragment) fragments[pos].newInstance();
            fragment.setArguments(bundle);
            getSupportFragmentManager().beginTransaction().replace(R.id.fragment_holder, fragment, fragments[pos].getName()).commit();
        } catch (Exception e) {
            e.printStackTrace();
        }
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

    /**
     * Public way to end the screen, the same as the home button.
     */
    public void closeAuthentication() {
        finish();
    }
}

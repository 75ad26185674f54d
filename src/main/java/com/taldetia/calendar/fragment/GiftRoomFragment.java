/*
 * Hosts three lottery tabs (results, points log, info) in a ViewPager kept in step with a
 * CommonTabLayout bar, and on each view creation starts a background request for the user's total
 * lottery score. initView first copies the score cached in BaseActivity into the static
 * totalScore, builds the page and tab-entry lists in matching order, and wires page changes to the
 * bar and tab taps to the pager; 50 ms later it selects the third tab. AsyncGetPoint then
 * overwrites totalScore and the BaseActivity cache with total_score from the server when the reply
 * is 200 and parses.
 */
package com.taldetia.calendar.fragment;

import android.app.ProgressDialog;
import android.content.ContentValues;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AppCompatDelegate;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.flyco.tablayout.CommonTabLayout;
import com.flyco.tablayout.listener.CustomTabEntity;
import com.flyco.tablayout.listener.OnTabSelectListener;
import com.taldetia.calendar.BaseActivity;
import com.taldetia.calendar.R;
import com.taldetia.calendar.calendar.byagowi.persiancalendar.util.Utils;
import com.taldetia.calendar.common.HttpResponse;
import com.taldetia.calendar.common.ProjectInfo;
import com.taldetia.calendar.common.TabEntity;
import com.taldetia.calendar.libs.ServiceTools;

import java.util.ArrayList;

import org.json.JSONObject;

public class GiftRoomFragment extends Fragment {

    private View view;
    private ViewPager tabViewPager;
    private CommonTabLayout tabBar;
    private Utils utils;

    private ArrayList<CustomTabEntity> mTabEntities = new ArrayList<>();
    private ArrayList<Fragment> mTabFragments = new ArrayList<>();
    /**
     * These three arrays are read in parallel by index i for tab i, in the same order as
     * mTabFragments; mTabTitles.length drives the loops, so all three must have the same length.
     */
    private int[] mIconUnselectedIds = {
            R.drawable.ic_lottery_result_normal, R.drawable.ic_lottery_points_normal,
            R.drawable.ic_lottery_info_normal};
    private int[] mIconSelectedIds = {
            R.drawable.ic_lottery_result_selected, R.drawable.ic_lottery_points_selected,
            R.drawable.ic_lottery_info_selected};
    private int[] mTabTitles = {
            R.string.tab_lottery_result,
            R.string.tab_lottery_points,
            R.string.tab_lottery_info
    };

    /**
     * Static so other code can read it without an instance; it holds the cached score until the
     * server reply replaces it.
     */
    public static int totalScore = 0;

    public static final GiftRoomFragment newInstance() {
        GiftRoomFragment fragment = new GiftRoomFragment();
        Bundle bundle = new Bundle();
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.fragment_gift_room, container, false);
        AppCompatDelegate.setCompatVectorFromResourcesEnabled(true);
        utils = Utils.getInstance(getContext());

        init();

        initView();

        updatePoint();

        return view;
    }

    private void init() {
        tabViewPager = (ViewPager) view.findViewById(R.id.tabViewPager);
        tabBar = (CommonTabLayout) view.findViewById(R.id.tabBar);
    }

    private void initView() {
        totalScore = BaseActivity.getTotalScore();

        // The view can be built again on this instance, so the lists start empty each time.
        mTabFragments.clear();
        mTabEntities.clear();
        mTabFragments.add(new LotteryResultsFragment());
        mTabFragments.add(new LotteryPointsLogFragment());
        mTabFragments.add(new LotteryInfoFragment());

        for (int i = 0; i < mTabTitles.length; i++) {
            mTabEntities.add(new TabEntity(getString(mTabTitles[i]), mIconSelectedIds[i], mIconUnselectedIds[i]));
        }

        // The child fragment manager is used because the pages are nested inside this fragment.
        tabViewPager.setAdapter(new tabPagerAdapter(getChildFragmentManager()));
        // Swiping the pager moves the bar here, and tapping the bar moves the pager below, so both
        // stay on the same index.
        tabViewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                tabBar.setCurrentTab(position);
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });

        tabBar.setTabData(mTabEntities);
        // Title views exist only after setTabData, so the font is applied after it.
        for (int i = 0; i < mTabTitles.length; i++) {
            tabBar.getTitleView(i).setTypeface(BaseActivity.DEFAULT_FONT);
        }
        tabBar.setOnTabSelectListener(new OnTabSelectListener() {
            @Override
            public void onTabSelect(int position) {
                tabViewPager.setCurrentItem(position);
            }

            @Override
            public void onTabReselect(int position) {

            }
        });

        // Index 2 is the info tab; both the pager and the bar are set so they agree, 50 ms after
        // the view is built.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                tabViewPager.setCurrentItem(2);
                tabBar.setCurrentTab(2);
            }
        }, 50);


    }

    /**
     * Each call starts a new task; there is no check for one already running.
     */
    public void updatePoint() {

        AsyncGetPoint asyncGetPoint = new AsyncGetPoint();
        asyncGetPoint.execute();

    }

    public class AsyncGetPoint extends AsyncTask<String, String, Boolean> {

        HttpResponse httpResponse = new HttpResponse();
        String Url;
        ProgressDialog progress;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        /**
         * The profile key from BaseActivity is sent as the authorization value; a true status only
         * means no exception was thrown.
         */
        @Override
        protected Boolean doInBackground(String... params) {

            Boolean status = false;

            ContentValues values = new ContentValues();

            values.put(ProjectInfo.key_authorization, BaseActivity.getProfile().getKey());

            Url = ProjectInfo.url_lottery_total_score;

            try {

                httpResponse = ServiceTools.getDataFromUrl(Url, values);
                status = true;

            } catch (Exception ex) {
                Log.e(ProjectInfo.log_tag, ex.toString());
            }

            return status;
        }

        @Override
        protected void onPostExecute(Boolean result) {

            try {
                // A failed request or a reply other than 200 leaves totalScore unchanged, and a
                // reply without an integer total_score throws and is only logged.
                if (result) {
                    if (httpResponse.getStatus() == 200) {
                        JSONObject resultJson = new JSONObject(httpResponse.getResult());
                        totalScore = resultJson.getInt("total_score");
                        BaseActivity.setTotalScore(totalScore);
                    }
                }

            } catch (Exception ex) {

                Log.e(ProjectInfo.log_tag, ex.getMessage());

            }

        }
    }

    /**
     * POSITION_NONE tells the ViewPager that no item keeps its place, so after
     * notifyDataSetChanged every page is reloaded.
     */
    private class tabPagerAdapter extends FragmentPagerAdapter {
        public tabPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public int getCount() {
            return mTabFragments.size();
        }

        @Override
        public CharSequence getPageTitle(int position) {
            return getString(mTabTitles[position]);
        }

        @Override
        public Fragment getItem(int position) {
            // Returns the instances stored in initView; FragmentPagerAdapter calls this only when
            // the fragment manager has no page fragment for that position yet.
            return mTabFragments.get(position);
        }

        @Override
        public int getItemPosition(Object object) {
            return POSITION_NONE;
        }
    }
}

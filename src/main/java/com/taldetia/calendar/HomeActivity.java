/*
 * Runs the app's main screen: a toolbar with a side drawer, two stacked fragments that are
 * switched by showing and hiding them, and a day pager whose pages each show one date over a
 * wallpaper fetched from the server. onCreate applies the theme, asks for the calendar permission,
 * registers the device token, and starts the config and wallpaper fetches. It then posts the
 * fragment, view and drawer setup so that this runs after onCreate returns. The static fields
 * currentTab, selectedDate and walls are shared with the pager adapter; setFragments and
 * toggleView change currentTab and rebuild the menu and pager pages to match. onResume restarts
 * the activity when the cached theme, template, Islamic offset, calculation method or coordinate
 * no longer match the stored settings.
 */
package com.taldetia.calendar;

import android.Manifest;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.NonNull;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.content.ContextCompat;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.ActionBarDrawerToggle;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.util.Log;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.getkeepsafe.taptargetview.TapTarget;
import com.getkeepsafe.taptargetview.TapTargetView;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.google.firebase.iid.FirebaseInstanceId;
import com.taldetia.calendar.calendar.byagowi.persiancalendar.adapter.DrawerAdapter;
import com.taldetia.calendar.calendar.byagowi.persiancalendar.service.ApplicationService;
import com.taldetia.calendar.calendar.byagowi.persiancalendar.service.AthanChecker;
import com.taldetia.calendar.calendar.byagowi.persiancalendar.util.UpdateUtils;
import com.taldetia.calendar.calendar.byagowi.persiancalendar.util.Utils;
import com.taldetia.calendar.calendar.github.praytimes.CalculationMethod;
import com.taldetia.calendar.calendar.github.praytimes.Coordinate;
import com.taldetia.calendar.common.HttpResponse;
import com.taldetia.calendar.common.PostObj;
import com.taldetia.calendar.common.ProjectInfo;
import com.taldetia.calendar.fragment.CalendarViewFragment;
import com.taldetia.calendar.fragment.WallViewFragment;
import com.taldetia.calendar.jalali.CivilDate;
import com.taldetia.calendar.jalali.DateConverter;
import com.taldetia.calendar.jalali.PersianDate;
import com.taldetia.calendar.libs.ServiceTools;
import com.taldetia.calendar.libs.ViewPagerCustomDuration;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class HomeActivity extends BaseActivity {
    /**
     * Tab indices used by setFragments, currentTab and the toolbar arrays; they must match the
     * order in which initFragments adds the fragments to mFragments.
     */
    public class Pages {
        public static final int CalendarView = 0;
        public static final int WallView = 1;
    }

    private static final int INTERVAL = 1000 * 60 * 2; //2 minutes

    /**
     * Static, so the last date given to setSelectedDate is visible to other classes without a
     * reference to this activity.
     */
    public static PersianDate selectedDate;

    private DrawerLayout drawerLayout;
    private LinearLayout drawerLeft;
    private ActionBarDrawerToggle drawerToggle;

    /**
     * Indexed by the Pages constants and passed to setToolbar; every slot starts empty, which
     * setToolbar treats as "hide this view".
     */
    public static String[] toolbarTitle = {"", "", "", ""};
    public static String[] toolbarSubTitle = {"", "", "", ""};

    /**
     * Static, so it keeps its value when the activity is recreated, and the pager adapter and menu
     * read it to decide what to show.
     */
    public static int currentTab = Pages.CalendarView;

    private TextView tvToolbarTitle;
    private TextView tvToolbarSubTitle;
    private LinearLayout btnToolbar;

    /**
     * Filled by AsyncGetWalls; while it is empty, pager pages are drawn with no image.
     */
    public static ArrayList<PostObj> walls = new ArrayList<>();

    private Toolbar toolbar;

    /**
     * Set in onResume when any cached setting differs; it is never reset because a restart
     * finishes this instance, and the new instance starts with false.
     */
    private Boolean restartRequired = false;
    private FirebaseAnalytics mFirebaseAnalytics;
    /**
     * lastTheme through coordinate hold the settings seen at creation, which onResume compares
     * against the current ones.
     */
    private String lastTheme;
    private String lastTemplate;
    private int lastIslamicOffset;
    private CalculationMethod lastCalculationMethod;
    private Coordinate coordinate;
    private TypedValue colorPrimary = new TypedValue();
    private TypedValue colorPrimaryDark = new TypedValue();
    private Context mContext;

    private ProgressBar progressBar;

    private RecyclerView navigation;
    private RelativeLayout contentPanel;
    /**
     * Request codes that tie the permission request and the launched activities back to
     * onRequestPermissionsResult and onActivityResult.
     */
    private int request_permissions = 101;
    private int request_code_event = 1001;
    private int request_code_content = 1002;
    private int request_code_authentication = 1003;

    /**
     * Id of the single menu item built in onCreateOptionsMenu, matched in onOptionsItemSelected.
     */
    private final int toggle_menu_id = 2;
    private DrawerAdapter drawerAdapter;

    private MyPagerAdapter myPagerAdapter;
    private Utils utils;
    private UpdateUtils updateUtils;
    private TypedValue colorHoliday = new TypedValue();


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        long startTime = System.currentTimeMillis();

        // The theme must be set before setContentView so that the inflated views and the
        // attributes resolved below use it.
        utils = Utils.getInstance(getApplicationContext());
        utils.setTheme(this);
        setContentView(R.layout.activity_home);

        mContext = HomeActivity.this;

        // Resolving the attributes fills each TypedValue; instantiateItem later uses
        // colorHoliday.resourceId as a color resource id.
        mContext.getTheme().resolveAttribute(R.attr.colorPrimary, colorPrimary, true);
        mContext.getTheme().resolveAttribute(R.attr.colorPrimaryDark, colorPrimaryDark, true);
        mContext.getTheme().resolveAttribute(R.attr.colorTextHoliday, colorHoliday, true);

        toolbar = (Toolbar) findViewById(R.id.toolbar);
        if (toolbar != null) {
            setSupportActionBar(toolbar);
        }
        // Called without a null check, so it fails if the layout has no toolbar and no action bar
        // was installed.
        getSupportActionBar().setDisplayShowTitleEnabled(false);

        progressBar = (ProgressBar) toolbar.findViewById(R.id.progress_spinner);
        // Shows the home button that onOptionsItemSelected uses to open and close the drawer.
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        checkPermissions();
        initFCM();

        mFirebaseAnalytics = FirebaseAnalytics.getInstance(this);

        updater();

        // The wallpaper fetch is delayed by one second; its onPostExecute uses pager, which is
        // only assigned by the setup runnable posted further down.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                AsyncGetWalls asyncGetWalls = new AsyncGetWalls();
                asyncGetWalls.execute();
            }
        }, 1000);


        // Cached here so that onResume can tell whether the settings changed while another screen
        // was in front.
        lastTheme = utils.getTheme();
        lastTemplate = utils.getTemplate();
        lastIslamicOffset = utils.getIslamicOffset();
        lastCalculationMethod = utils.getCalculationMethod();

        updateUtils = UpdateUtils.getInstance(getApplicationContext());


        coordinate = utils.getCoordinate();


        // Starts the background service only when it is not already running, so repeated launches
        // don't start it again.
        if (!Utils.getInstance(HomeActivity.this).isServiceRunning(ApplicationService.class))
            startService(new Intent(getBaseContext(), ApplicationService.class));

        AthanChecker.setRepeatAlarmManager(getApplicationContext());

        updateUtils.update(true);


        selectedDate = utils.getToday();


        // Posting puts this setup after onCreate in the main thread's queue, so the view work runs
        // once the current creation pass has finished.
        new Handler().post(new Runnable() {
            @Override
            public void run() {
                // The order matters: fragments must exist before setFragments shows one, init must
                // assign pager before initView sets its adapter, and the toolbar views must be
                // found before setToolbar is used.
                initFragments();
                init();

                setFragments(Pages.CalendarView);
                initView();
                initDrawerMenu();
            }
        });

        showTutorial();

        Log.d("@Time_Home", String.valueOf(System.currentTimeMillis() - startTime));

    }

    /**
     * Shows the one-time spotlight on the toolbar toggle until the stored flag is set; both
     * tapping the target and dismissing it set the flag, so the tutorial appears only on launches
     * before one of these happens.
     */
    private void showTutorial() {
        if (!getPrefBoolData(ProjectInfo.pref_key_home_tutorial)) {
            TapTargetView.showFor(HomeActivity.this, TapTarget.forToolbarMenuItem(
                    toolbar, R.id.btnToggle, getString(R.string.tut1_title), getString(R.string.tut1_description))
                            .outerCircleColor(R.color.theme2_accent)      // Specify a color for the outer circle
                            .targetCircleColor(R.color.white)   // Specify a color for the target circle
                            .titleTextSize(20)                  // Specify the size (in sp) of the title text
                            .descriptionTextSize(15)            // Specify the size (in sp) of the description text
                            .textColor(R.color.white)            // Specify a color for both the title and description text
                            .textTypeface(DEFAULT_FONT)  // Specify a typeface for the text
                            .drawShadow(false)                   // Whether to draw a drop shadow or not
                            .cancelable(true)                  // Whether tapping outside the outer circle dismisses the view
                            .tintTarget(false)                   // Whether to tint the target view's color
                            .transparentTarget(true)           // Specify whether the target is transparent (displays the content underneath)
                            .targetRadius(50),                  // Specify the target radius (in dp)
                    new TapTargetView.Listener() {          // The listener can listen for regular clicks, long clicks or cancels
                        @Override
                        public void onTargetClick(TapTargetView view) {
                            super.onTargetClick(view);
                            setPrefBoolData(ProjectInfo.pref_key_home_tutorial, true);
                        }

                        @Override
                        public void onTargetCancel(TapTargetView view) {
                            super.onTargetCancel(view);
                            setPrefBoolData(ProjectInfo.pref_key_home_tutorial, true);
                        }
                    });
        }
    }


    /**
     * Finds the toolbar text views and the pager. It must run before setToolbar, initView or
     * setSelectedDate, which use these fields.
     */
    private void init() {
        tvToolbarTitle = (TextView) findViewById(R.id.tvToolbarTitle);
        tvToolbarTitle.setTypeface(DEFAULT_FONT);
        tvToolbarSubTitle = (TextView) findViewById(R.id.tvToolbarSubTitle);
        tvToolbarSubTitle.setTypeface(DEFAULT_FONT);
        btnToolbar = (LinearLayout) findViewById(R.id.btnToolbar);

        contentPanel = (RelativeLayout) findViewById(R.id.contentPanel);

        pager = (ViewPagerCustomDuration) findViewById(R.id.pager);
        // Makes programmatic page changes, such as the today button and setSelectedDate, scroll
        // three times slower than the default.
        pager.setScrollDurationFactor(3);
    }

    /**
     * Hides a text view when its string is empty and otherwise shows it with the text. Both
     * arguments must be non-null, because equals is called on them.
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


    private ArrayList<Fragment> mFragments = new ArrayList<>();

    /**
     * Removes any fragments the manager already holds, such as those restored after recreation,
     * then adds one fresh calendar fragment and one wall fragment, both hidden and tagged with
     * their class names. This keeps the fragments from stacking up in fragment_holder.
     */
    private void initFragments() {
        if (getSupportFragmentManager() != null) {
            if (getSupportFragmentManager().getFragments() != null) {
                for (Fragment frag : getSupportFragmentManager().getFragments()) {
                    getSupportFragmentManager().beginTransaction().remove(frag).commit();
                }
            }
        }

        // The list is cleared and then replaced, so any earlier references to the old list keep
        // their old contents.
        mFragments.clear();
        mFragments = new ArrayList<>();

        // The add order fixes the indices: 0 is the calendar fragment and 1 is the wall fragment,
        // matching Pages.
        mFragments.add(new CalendarViewFragment());
        mFragments.add(new WallViewFragment());

        for (Fragment fragment : mFragments) {
            getSupportFragmentManager().beginTransaction().add(
                    R.id.fragment_holder,
                    fragment,
                    fragment.getClass().getName()).hide(fragment).commit();
        }
    }

    /**
     * Switches to the calendar fragment, applies that tab's toolbar strings and rebuilds the menu
     * for it.
     */
    private void initBottomMenu() {
        setFragments(Pages.CalendarView);

        //Toolbar
        setToolbar(toolbarTitle[Pages.CalendarView], toolbarSubTitle[Pages.CalendarView]);

        invalidateOptionsMenu();
    }

    /**
     * Shows only the fragment at position and hides the others, using one committed transaction
     * per fragment. A position outside 0 and 1 hides every fragment. Rebuilding the menu
     * afterwards swaps the toggle icon to fit the new tab.
     */
    public void setFragments(int position) {
        currentTab = position;
        for (int i = 0; i < mFragments.size(); i++) {
            FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
            Fragment fragment = mFragments.get(i);
            if (i == position) {
                ft.show(fragment);
            } else {
                ft.hide(fragment);
            }
            ft.commit();
        }

        invalidateOptionsMenu();
    }

    private ViewPagerCustomDuration pager;

    /**
     * The pager starts at page 2500, the middle of the adapter's 5000 pages, which shows today;
     * this leaves about 2500 pages to swipe in each direction.
     */
    private void initView() {
        myPagerAdapter = new MyPagerAdapter(mContext);
        pager.setAdapter(myPagerAdapter);
        pager.setCurrentItem(2500);
        pager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {

            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }

        });


        btnToolbar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            }
        });
    }

    /**
     * Flips between the two tabs. notifyDataSetChanged, combined with the adapter's POSITION_NONE,
     * rebuilds the visible pages so the today button's visibility follows the new tab.
     */
    public void toggleView() {
        if (currentTab == Pages.CalendarView) {
            setFragments(Pages.WallView);
            myPagerAdapter.notifyDataSetChanged();
        } else if (currentTab == Pages.WallView) {
            setFragments(Pages.CalendarView);
            myPagerAdapter.notifyDataSetChanged();
        }

    }

    /**
     * Builds the drawer toggle, which rebuilds the menu whenever the drawer fully opens or closes,
     * and fills the navigation list with a DrawerAdapter built from getProfile.
     */
    private void initDrawerMenu() {
        drawerLeft = (LinearLayout) findViewById(R.id.left_drawer);
        drawerLayout = (DrawerLayout) findViewById(R.id.drawer_layout);
        drawerLayout.setScrimColor(Color.parseColor("#30000000"));

        drawerToggle = new ActionBarDrawerToggle(this, drawerLayout, R.string.app_name, R.string.app_name) {

            @Override
            public void onDrawerClosed(View view) {
                super.onDrawerClosed(view);
                invalidateOptionsMenu();
            }

            @Override
            public void onDrawerOpened(View drawerView) {
                super.onDrawerOpened(drawerView);
                invalidateOptionsMenu();
            }

            @Override
            public void onDrawerSlide(View drawerView, float slideOffset) {
                super.onDrawerSlide(drawerView, slideOffset);
            }
        };
        drawerLayout.addDrawerListener(drawerToggle);
        // Brings the toolbar's drawer indicator in line with whether the drawer is open right now.
        drawerToggle.syncState();

        navigation = (RecyclerView) findViewById(R.id.navigation_view);
        navigation.setHasFixedSize(true);
        drawerAdapter = new DrawerAdapter(this, getProfile());
        navigation.setAdapter(drawerAdapter);

        RecyclerView.LayoutManager layoutManager = new LinearLayoutManager(this);
        navigation.setLayoutManager(layoutManager);

    }

    /**
     * Matches the tapped title against entries of the drawerTitles array by index. Entries 3, 4
     * and 5 open ContentActivity with key_position 0, 1 and 2; entry 2 opens the agenda, entry 6
     * opens contact, and entry 7 opens authentication. A title that matches no entry leaves the
     * drawer open.
     */
    public void selectDrawerItem(int position, String title) {
        // The title arrays are read from resources on every comparison, so the matching follows
        // the current locale's strings.
        if (title.equals(getResources().getStringArray(R.array.drawerTitles)[2])) {
            Intent intent = new Intent(this, AgendaActivity.class);
            startActivity(intent);

            drawerLayout.closeDrawers();
        } else if (title.equals(getResources().getStringArray(R.array.drawerTitles)[5])) {
            Intent intent = new Intent(this, ContentActivity.class);
            intent.putExtra(ProjectInfo.key_position, 2);
            startActivityForResult(intent, request_code_content);

            drawerLayout.closeDrawers();
        } else if (title.equals(getResources().getStringArray(R.array.drawerTitles)[6])) {
            Intent intent = new Intent(this, ContactActivity.class);
            startActivity(intent);

            drawerLayout.closeDrawers();
        } else if (title.equals(getResources().getStringArray(R.array.drawerTitles)[3])) {
            Intent intent = new Intent(this, ContentActivity.class);
            intent.putExtra(ProjectInfo.key_position, 0);
            startActivityForResult(intent, request_code_content);

            drawerLayout.closeDrawers();
        } else if (title.equals(getResources().getStringArray(R.array.drawerTitles)[4])) {
            Intent intent = new Intent(this, ContentActivity.class);
            intent.putExtra(ProjectInfo.key_position, 1);
            startActivityForResult(intent, request_code_content);

            drawerLayout.closeDrawers();
        }

        else if (title.equals(getResources().getStringArray(R.array.drawerTitles)[7])) {
            Intent intent = new Intent(this, AuthenticationActivity.class);
            intent.putExtra(ProjectInfo.key_type, 3);
            startActivityForResult(intent, request_code_authentication);

            drawerLayout.closeDrawers();
        }

        else if (title.equals(getResources().getStringArray(R.array.drawerTitlesPremium)[7])) {
            AlertDialog alertDialog = new AlertDialog.Builder(HomeActivity.this).create();
            alertDialog.setMessage(getString(R.string.logout_warning));
            alertDialog.setButton(AlertDialog.BUTTON_NEUTRAL, getString(R.string.agree), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                }
            });
            alertDialog.show();

            drawerLayout.closeDrawers();
        }
    }


    /**
     * Content screens can change stored preferences, so their result reloads them and refreshes
     * the data. An authentication result rebuilds the drawer adapter from getProfile, but only
     * once initDrawerMenu has created navigation.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);

        if (requestCode == request_code_event) {
            // nothing to update
        } else if (requestCode == request_code_content) {
            utils.updateStoredPreference();
            updateUtils.update(true);
        } else if (requestCode == ProjectInfo.request_id_event_activity) {
            // nothing to update
        } else if (requestCode == request_code_authentication) {
            // profile may have changed, rebuild the drawer
            if (navigation != null) {
                drawerAdapter = new DrawerAdapter(this, getProfile());
                navigation.setAdapter(drawerAdapter);
            }
        }
    }

    /**
     * Any denied result shows a toast and finishes the activity. An empty grantResults array,
     * which a cancelled request gives, is ignored.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode,@NonNull String permissions[],@NonNull int[] grantResults) {
        if (requestCode == request_permissions && grantResults.length > 0) {
            for (int i = 0; i < grantResults.length; i++) {
                if (grantResults[i] != PackageManager.PERMISSION_GRANTED) {
                    Toast.makeText(mContext, getString(R.string.permission_needed), Toast.LENGTH_LONG).show();
                    finish();
                }
            }
        }
    }

    /**
     * Runtime permission checks apply only above API 22, since older systems grant permissions at
     * install time.
     */
    private void checkPermissions() {
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.LOLLIPOP_MR1) {
            if (!checkIfAlreadyHavePermission()) {
                requestForSpecificPermission();
            }
        }
    }

    private Boolean checkIfAlreadyHavePermission() {
        int perm_read_calendar = ContextCompat.checkSelfPermission(this, Manifest.permission.READ_CALENDAR);
        return perm_read_calendar == PackageManager.PERMISSION_GRANTED;
    }

    private void requestForSpecificPermission() {
        ActivityCompat.requestPermissions(this, new String[]{
                Manifest.permission.READ_CALENDAR
        }, request_permissions);
    }


    /**
     * On the first resume after onCreate, the cached values equal the current ones, so nothing
     * restarts. Note that lastIslamicOffset and lastCalculationMethod are not refreshed here,
     * unlike the theme and template.
     */
    @Override
    protected void onResume() {
        super.onResume();

        if (!lastTheme.equals(utils.getTheme())) {
            restartRequired = true;
            lastTheme = utils.getTheme();
        }

        if (!lastTemplate.equals(utils.getTemplate())) {
            restartRequired = true;
            lastTemplate = utils.getTemplate();
        }

        if (lastIslamicOffset != utils.getIslamicOffset() || lastCalculationMethod != utils.getCalculationMethod()) {
            restartRequired = true;
        }

        if (coordinate != utils.getCoordinate()) {
            restartRequired = true;
            coordinate = utils.getCoordinate();
        }

        // Recreates the screen so that a new theme and new date or time settings apply to every
        // view. The update calls below still run on this finishing instance.
        if (restartRequired) {
            restartActivity();
        }

        utils.updateStoredPreference();
        updateUtils.update(true);
    }


    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    /**
     * Finishing first and then starting the same intent replaces this instance with a fresh one
     * that rereads the theme and settings in onCreate.
     */
    private void restartActivity() {
        Intent currentIntent = getIntent();
        finish();
        startActivity(currentIntent);
    }

    /**
     * Sends the token together with the device id. The reply is read but not inspected.
     */
    private void initFCM() {
        String token = FirebaseInstanceId.getInstance().getToken();
        String deviceId = ServiceTools.getDeviceID(getApplicationContext());

        final ContentValues values = new ContentValues();
        values.put("device_id", deviceId);
        values.put("token", token);

        // Off the main thread, where Android refuses network calls.
        new Thread(new Runnable() {
            @Override
            public void run() {
                HttpResponse response = ServiceTools.getDataFromUrl(ProjectInfo.url_register_device, values);
                response.getResult();
            }
        }).start();
    }

    private void updater() {
        AsyncLoadConfigData asyncLoadConfigData = new AsyncLoadConfigData();
        asyncLoadConfigData.execute();
    }

    /**
     * Back closes an open drawer first, then returns from the wall tab to the calendar tab, and
     * only then leaves the screen.
     */
    @Override
    public void onBackPressed() {
        if (drawerLayout.isDrawerOpen(Gravity.START)) {
            drawerLayout.closeDrawers();
            return;
        }
        if (currentTab == Pages.WallView) {
            setFragments(Pages.CalendarView);
            myPagerAdapter.notifyDataSetChanged();
        } else
            finish();
    }

    /**
     * Builds one action item whose label and icon depend on currentTab. setFragments and the
     * drawer toggle call invalidateOptionsMenu so that this runs again after every switch.
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        if (currentTab == Pages.CalendarView) {
            MenuItem toggle = menu.add(Menu.NONE, toggle_menu_id, Menu.NONE, R.string.view_mode);
            toggle.setIcon(R.drawable.ic_view_wall);
            toggle.setShowAsAction(MenuItem.SHOW_AS_ACTION_IF_ROOM);
        } else if (currentTab == Pages.WallView) {
            MenuItem toggle = menu.add(Menu.NONE, toggle_menu_id, Menu.NONE, R.string.update);
            toggle.setIcon(R.drawable.ic_view_calendar);
            toggle.setShowAsAction(MenuItem.SHOW_AS_ACTION_IF_ROOM);
        }
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem menuItem) {
        switch (menuItem.getItemId()) {
            case toggle_menu_id:
                toggleView();
                // After toggling, it still defers to the superclass, which returns its own result
                // for this id instead of true.
                return super.onOptionsItemSelected(menuItem);
            // The home button, enabled in onCreate, opens or closes the left drawer by hand.
            case android.R.id.home:
                if (drawerLayout.isDrawerOpen(drawerLeft))
                    drawerLayout.closeDrawer(drawerLeft);
                else
                    drawerLayout.openDrawer(drawerLeft);
                return true;
            default:
                return super.onOptionsItemSelected(menuItem);
        }
    }

    public void refreshData() {

    }

    public void refreshLiveScore() {

    }

    /**
     * Endless-style day pager with 5000 pages, where page 2500 is today. It recreates every page
     * on notifyDataSetChanged, so changes to currentTab or walls show on the pages already
     * visible.
     */
    public class MyPagerAdapter extends PagerAdapter {
        private LayoutInflater layoutInflater;
        private Context context;

        public MyPagerAdapter(Context context) {
            this.context = context;
        }

        @Override
        public int getCount() {
            return 5000;
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            // The cast requires the root of item_pager_wall_view to be a RelativeLayout, since
            // instantiateItem returns that root as the page object.
            return view == ((RelativeLayout) object);
        }

        @Override
        public Object instantiateItem(ViewGroup container, final int position) {
            // The distance from the middle page sets the date; for example, page 2497 gives an
            // offset of -3 and calls changeDay(3) on today's date.
            final int offset = position - 2500;
            layoutInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            View view = layoutInflater.inflate(R.layout.item_pager_wall_view, container, false);
            TextView tvDay = (TextView) view.findViewById(R.id.tvDay);
            tvDay.setTypeface(DEFAULT_FONT);
            TextView tvDateTitle = (TextView) view.findViewById(R.id.tvDateTitle);
            tvDateTitle.setTypeface(DEFAULT_FONT);
            TextView tvDateSubTitle = (TextView) view.findViewById(R.id.tvDateSubTitle);
            tvDateSubTitle.setTypeface(DEFAULT_FONT);
            ImageView img = (ImageView) view.findViewById(R.id.img);
            LinearLayout btnToday = (LinearLayout) view.findViewById(R.id.btnToday);

            // The today button is hidden but keeps its space on the calendar tab, and is shown on
            // the wall tab.
            if (currentTab == Pages.CalendarView) {
                btnToday.setVisibility(View.INVISIBLE);
            } else if (currentTab == Pages.WallView) {
                btnToday.setVisibility(View.VISIBLE);
            }

            if (walls.size() > 0) {
                // Wallpapers repeat by page number: with 3 walls, page 2500 uses index 2500 % 3 =
                // 1, the second wall.
                Glide.with(context).load(walls.get(position % walls.size()).getImageUrl()).dontAnimate().into(img);
            }

            // A fresh date is fetched for each page, so changeDay does not affect the date used by
            // other pages.
            PersianDate pDate = utils.getToday();
            pDate.changeDay(offset * -1);

            int textColor = getResources().getColor(R.color.white);

            // A getDayOfWeek of 7, or a day with any event title, is drawn in the theme's holiday
            // color instead of white.
            if (pDate.getDayOfWeek() - 1 == 6 || !TextUtils.isEmpty(utils.getEventsTitle(pDate, true))) {
                textColor = ContextCompat.getColor(context, colorHoliday.resourceId);
            }

            tvDay.setText(utils.formatNumber(pDate.getDayOfMonth()));
            tvDay.setTextColor(textColor);
            tvDateTitle.setText(pDate.getMonthName() + " " + utils.formatNumber(pDate.getYear()) + " " + utils.shape(utils.getWeekDayName(pDate)));
            tvDateTitle.setTextColor(textColor);

            CivilDate civilDate = DateConverter.persianToCivil(pDate);
            // The subtitle joins the civil date and the Islamic date, shifted by the stored
            // Islamic offset, with a box-drawing bar between them.
            tvDateSubTitle.setText(
                    utils.shape(utils.dateToString(civilDate)) + " │ " +
                            utils.shape(utils.dateToString(DateConverter.civilToIslamic(civilDate, utils.getIslamicOffset()))));

            btnToday.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Scrolls back to the middle page, which shows today.
                    pager.setCurrentItem(2500, true);
                }
            });

            container.addView(view);
            return view;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            container.removeView((RelativeLayout) object);
        }

        @Override
        public int getItemPosition(Object object) {
            // Returning POSITION_NONE makes ViewPager destroy and rebuild every page on
            // notifyDataSetChanged, instead of keeping the old views.
            return POSITION_NONE;
        }


        @Override
        public void notifyDataSetChanged() {
            super.notifyDataSetChanged();
        }
    }

    /**
     * Stores the date and scrolls the pager to its page. For a date later than today, the day
     * difference is negated first, so a difference of 3 gives page 2497. instantiateItem turns
     * that page back into changeDay(3) on today's date.
     */
    public void setSelectedDate(PersianDate inputDate) {
        selectedDate = inputDate;
        PersianDate pToday = utils.getToday();

        long offset = pToday.diffDays(inputDate);

        if (inputDate.isLargerThan(pToday)) {
            offset *= -1;
        }

        // The long difference is cast to int and added to 2500; a result outside 0 to 4999 falls
        // outside the adapter's range.
        pager.setCurrentItem((int) offset + 2500, true);
    }

    public void setWallpaper(int position) {
        if (walls.size() > 0) {
        }
    }

    /**
     * Fetches the wallpaper list off the main thread, then on the main thread replaces walls and
     * rebinds the pager.
     */
    public class AsyncGetWalls extends AsyncTask<String, String, Boolean> {

        HttpResponse httpResponse = new HttpResponse();
        String Url;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected Boolean doInBackground(String... params) {

            Boolean status = false;

            ContentValues values = new ContentValues();
            Url = ProjectInfo.url_wall_list;

            try {
                httpResponse = ServiceTools.getDataFromUrl(Url, values);
                // The status only means that the request did not throw; the HTTP status is checked
                // in onPostExecute.
                status = true;
            } catch (Exception e) {
                Log.e(ProjectInfo.log_tag, e.toString());
            }
            return status;
        }

        @Override
        protected void onPostExecute(Boolean result) {

            if (result) {
                try {
                    if (httpResponse.getStatus() == 200) {
                        // The wallpaper list comes from the response's result field; a missing
                        // field or bad JSON throws and is logged, and the old walls are kept.
                        JSONObject jObj = new JSONObject(httpResponse.getResult());
                        walls = ServiceTools.getWalls(jObj.getString("result"));
                        // Setting a new adapter and returning to page 2500 redraws every page with
                        // the new images, but it also moves the user back to today.
                        myPagerAdapter = new MyPagerAdapter(mContext);
                        pager.setAdapter(myPagerAdapter);
                        pager.setCurrentItem(2500);
                    }

                } catch (Exception e) {
                    Log.e(ProjectInfo.log_tag, e.getMessage());
                }
            }
        }


    }

    /**
     * Fetches the app config, then compares the installed version code with the server's minimum
     * and latest codes to force or offer an update.
     */
    public class AsyncLoadConfigData extends AsyncTask<String, String, Boolean> {

        /**
         * json starts as the text "null", and a reply of that same text also counts as a failure
         * in doInBackground.
         */
        String Url, json = "null";

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected Boolean doInBackground(String... params) {

            Boolean status = false;

            ContentValues values = new ContentValues();
            Url = ProjectInfo.url_app_config;

            try {
                json = ServiceTools.getDataFromUrl(Url, values).getResult();
                if (!json.equals("null")) {
                    status = true;
                }
            } catch (Exception e) {
                Log.e(ProjectInfo.log_tag, e.toString());
            }
            return status;
        }

        @Override
        protected void onPostExecute(Boolean result) {

            try {
                if (result) {
                    final JSONObject jObj = new JSONObject(json);
                    final String versionName = jObj.getString("version_name");
                    JSONArray jArrLastVersion = jObj.getJSONArray("last_version");
                    JSONArray jArrMinVersion = jObj.getJSONArray("min_version");

                    // Only the first element of each version array is used.
                    int lastVersion = jArrLastVersion.getInt(0);
                    int minVersion = jArrMinVersion.getInt(0);
                    final String url = jObj.getString("url");

                    int installedVersion = ServiceTools.getAppCodeVersion(mContext);

                    // For example, installed 10 with minimum 12 opens the warning screen;
                    // installed 12 with minimum 12 and latest 14 offers the dialog; installed 14
                    // does nothing.
                    if (installedVersion < minVersion) {

                        Intent intent = new Intent(mContext, UpdateWarningActivity.class);
                        // These flags start the warning screen in a cleared task, so the user
                        // cannot go back to this screen from it.
                        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                        intent.putExtra("version_name", versionName);
                        intent.putExtra("last_version", lastVersion);
                        intent.putExtra("min_version", minVersion);
                        intent.putExtra("url", url);
                        startActivity(intent);

                    } else if (lastVersion > installedVersion) {
                        AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
                        builder.setTitle(R.string.update);
                        builder.setMessage(R.string.new_update_is_available);
                        builder.setPositiveButton(R.string.yes,
                                new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog,
                                                        int which) {

                                        try {
                                            // The download file name is the English app name, an
                                            // underscore, the server's version name and ".apk". A
                                            // failure to start the download shows a toast, and the
                                            // dialog still closes.
                                            ServiceTools.appDownloader(mContext, url, getString(R.string.app_name_en) + "_" + versionName + ".apk");
                                        } catch (Exception e) {
                                            Toast.makeText(mContext, getString(R.string.problem_in_download_update), Toast.LENGTH_LONG).show();
                                        }
                                        dialog.dismiss();
                                    }
                                });

                        builder.setNegativeButton(R.string.no,
                                new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog,
                                                        int which) {
                                        dialog.dismiss();
                                    }
                                });
                        AlertDialog alert = builder.create();
                        alert.show();
                    }
                }

            } catch (Exception e) {
                Log.e(ProjectInfo.log_tag, e.toString());
            }
        }
    }
}

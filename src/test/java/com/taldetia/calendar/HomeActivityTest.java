/*
 * Tests the home screen under Robolectric against the stub API server and the emulated calendar
 * provider. Helpers reach into the calendar fragment's week and month pagers and lay out a page's
 * RecyclerView at a fixed size so its day cells have holders. They tap cells and flatten a view
 * tree's texts into one "|"-joined string that is matched against expected titles. Tests cover
 * startup, selecting days through both pagers, flipping pages around position 2500, the tutorial,
 * the wall view and its player, the drawer, settings that restart the screen, and update warnings.
 * Fixed settle times are used because selection and reloads run after delays.
 */
package com.taldetia.calendar;

import android.content.Intent;
import android.media.MediaPlayer;
import android.provider.CalendarContract;
import android.provider.Settings;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.support.v7.preference.ListPreference;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.getkeepsafe.taptargetview.TapTargetView;
import com.google.firebase.iid.FirebaseInstanceId;
import com.taldetia.calendar.calendar.byagowi.persiancalendar.Constants;
import com.taldetia.calendar.calendar.byagowi.persiancalendar.util.Utils;
import com.taldetia.calendar.common.PostObj;
import com.taldetia.calendar.common.ProjectInfo;
import com.taldetia.calendar.fragment.CalendarViewFragment;
import com.taldetia.calendar.fragment.EventsFragment;
import com.taldetia.calendar.fragment.PuzzlesFragment;
import com.taldetia.calendar.fragment.SettingsFragment;
import com.taldetia.calendar.fragment.WallViewFragment;
import com.taldetia.calendar.jalali.CivilDate;
import com.taldetia.calendar.jalali.DateConverter;
import com.taldetia.calendar.jalali.PersianDate;
import com.taldetia.calendar.stubs.ApiServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;
import org.robolectric.util.ReflectionHelpers;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.concurrent.Callable;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class HomeActivityTest {

    /**
     * Kept so a test can drive the same activity's lifecycle by pausing, resuming or destroying
     * it.
     */
    private ActivityController<HomeActivity> controller;
    private HomeActivity home;

    private void start() {
        TestSupport.startHost();
        controller = Robolectric.buildActivity(HomeActivity.class).setup();
        home = controller.get();
        // 1.5 s of settled time lets delayed startup work finish before the tests read the screen.
        TestSupport.settle(1500);
    }

    private View calendar() {
        return home.getSupportFragmentManager().findFragmentByTag(CalendarViewFragment.class.getName()).getView();
    }

    private View events() {
        // The events tab is found by type among the calendar fragment's child fragments. The
        // method throws if no such tab exists.
        for (Fragment tab : home.getSupportFragmentManager().findFragmentByTag(CalendarViewFragment.class.getName())
                .getChildFragmentManager().getFragments()) {
            if (tab instanceof EventsFragment) return tab.getView();
        }
        throw new AssertionError("no events tab");
    }

    /** The day cells of the month or week page the pager shows. */
    private RecyclerView page(int pagerId) {
        ViewPager pager = calendar().findViewById(pagerId);
        // For a position that is already added, instantiateItem returns the existing page
        // fragment, so this reads the page the pager shows.
        Fragment page = (Fragment) pager.getAdapter().instantiateItem(pager, pager.getCurrentItem());
        return laidOut(page.getView());
    }

    static RecyclerView laidOut(View view) {
        RecyclerView list = (RecyclerView) view;
        // Measuring with 0, 0 (unspecified) and laying out at 1080 by 4000 px makes the list bind
        // and place its rows. Without this, findViewHolderForAdapterPosition would find no day
        // cells.
        list.measure(0, 0);
        list.layout(0, 0, 1080, 4000);
        return list;
    }

    static void tap(RecyclerView list, int position) {
        list.findViewHolderForAdapterPosition(position).itemView.performClick();
    }

    static String texts(View view) {
        StringBuilder sb = new StringBuilder();
        // Walks the tree depth-first and appends each TextView's text followed by "|". An empty
        // text still adds its "|", so the separators keep positions in the joined string.
        if (view instanceof TextView) sb.append(((TextView) view).getText()).append('|');
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) sb.append(texts(((ViewGroup) view).getChildAt(i)));
        }
        return sb.toString();
    }

    static void untilShown(final View list, final String text) {
        TestSupport.until(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // Lays the list out again on every poll, because rows added after the last layout
                // have no views until the next one.
                return texts(laidOut(list)).contains(text);
            }
        });
    }

    private static PersianDate today() {
        return new PersianDate(Calendar.getInstance());
    }

    /** The selected day's texts as the home screen shows them: day, month year weekday, civil │ Islamic. */
    private static String titles(PersianDate day) {
        // Builds the string in the same order shownTitles reads the views: day number, then month,
        // year and weekday, then the civil and Islamic dates. The Islamic date uses offset 0.
        Utils digits = Utils.getInstance(TestSupport.app());
        CivilDate civil = DateConverter.persianToCivil(day);
        // getDayOfWeek counts from 1, while DAYS_OF_WEEK_NAME starts at 0, the entry the Saturday
        // header shows.
        return digits.formatNumber(day.getDayOfMonth()) + "|" + day.getMonthName() + " " + digits.formatNumber(day.getYear())
                + " " + Constants.DAYS_OF_WEEK_NAME[day.getDayOfWeek() - 1] + "|" + digits.dateToString(civil) + " │ "
                + digits.dateToString(DateConverter.civilToIslamic(civil, 0)) + "|";
    }

    private String shownTitles() {
        return texts(calendar().findViewById(R.id.tvDay)) + texts(calendar().findViewById(R.id.tvDateTitle))
                + texts(calendar().findViewById(R.id.tvDateSubTitle));
    }

    private int cellBackground(int pagerId, int cell) {
        // Reads the day-number view inside the cell, whose background marks selection and today.
        View day = page(pagerId).findViewHolderForAdapterPosition(cell).itemView.findViewById(R.id.tvDayNumber);
        return shadowOf(day.getBackground()).getCreatedFromResId();
    }

    /** The page shown, if laid out. */
    private static View shown(ViewPager pager) {
        for (int i = 0; i < pager.getChildCount(); i++) {
            // The child whose left edge equals the pager's scroll offset is the page on screen.
            // Before layout no child matches, so null is returned.
            if (pager.getChildAt(i).getLeft() == pager.getScrollX()) return pager.getChildAt(i);
        }
        return null;
    }

    private static MediaPlayer player(Fragment wall) {
        // Reads the fragment's private mediaPlayer field by reflection, so the field name must
        // match exactly.
        return ReflectionHelpers.getField(wall, "mediaPlayer");
    }

    private static long noon(PersianDate day) {
        CivilDate civil = DateConverter.persianToCivil(day);
        Calendar noon = Calendar.getInstance();
        // Calendar months count from 0, so the civil month is lowered by one. Events start at noon
        // and last an hour, so they stay inside the chosen day.
        noon.set(civil.getYear(), civil.getMonth() - 1, civil.getDayOfMonth(), 12, 0);
        return noon.getTimeInMillis();
    }

    @Test
    public void startShowsTodayRegistersTheDeviceAndLoadsTheWalls() {
        // walls is static, so it is emptied first. That way the check below proves this start
        // filled it.
        HomeActivity.walls = new ArrayList<>();
        TestSupport.startHost();
        // A unique Android id keys the device's registration at the server, so the lookup cannot
        // find an earlier test's entry.
        String deviceId = "d" + System.nanoTime();
        Settings.Secure.putString(TestSupport.app().getContentResolver(), Settings.Secure.ANDROID_ID, deviceId);
        home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        TestSupport.settle(1500);

        assertEquals(titles(today()), shownTitles());
        int[] headers = {R.id.sat, R.id.sun, R.id.mon, R.id.tue, R.id.wed, R.id.thu, R.id.fri};
        for (int i = 0; i < 7; i++) {
            assertEquals(Constants.DAYS_OF_WEEK_NAME[i], ((TextView) calendar().findViewById(headers[i])).getText());
        }
        // The server must hold the Firebase token under this device's id.
        assertEquals(FirebaseInstanceId.getInstance().getToken(), ApiServer.deviceTokens().get(deviceId));
        TestSupport.until(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return HomeActivity.walls.size() == 3;
            }
        });
        // The first wall's image URL must point to the stub server's first wall image.
        assertTrue(HomeActivity.walls.get(0).getImageUrl().endsWith("/media/wall-1.png"));
    }

    @Test
    public void tappingADayInTheWeekAndTheMonthSelectsItForTitlesAndTabs() {
        start();
        PersianDate today = today();
        // A neighbour of today in today's week: it has posts at the server.
        PersianDate inWeek = today.clone();
        // Steps back one day unless today is Saturday, the first weekday, in which case it steps
        // forward. Either way the day stays in today's week.
        inWeek.changeDay(today.getDayOfWeek() > 1 ? -1 : 1);
        PersianDate inMonth = inWeek.clone();
        // Uses the 1st of the month, or the 2nd when inWeek is itself the 1st. The two days then
        // always differ but share inWeek's month.
        inMonth.setDayOfMonth(inWeek.getDayOfMonth() == 1 ? 2 : 1);
        // Adds an owner-access calendar to the provider with one event on each chosen day.
        long calendarId = TestSupport.addCalendar("تقویم من", CalendarContract.Calendars.CAL_ACCESS_OWNER);
        TestSupport.addEvent(calendarId, "دیدار هفته", noon(inWeek), noon(inWeek) + 3600000);
        TestSupport.addEvent(calendarId, "دیدار ماه", noon(inMonth), noon(inMonth) + 3600000);

        // Week cells are indexed by weekday, with Saturday at 0.
        tap(page(R.id.weekViewPager), inWeek.getDayOfWeek() - 1);
        assertEquals(inWeek, CalendarViewFragment.selectedDate);
        assertEquals(titles(inWeek), shownTitles());
        // HomeActivity.selectedDate follows the fragment's selection only after a delay, hence the
        // settle between the two checks.
        TestSupport.settle(600);
        assertEquals(inWeek, HomeActivity.selectedDate);
        untilShown(calendar().findViewById(R.id.listEvents), "دیدار هفته");
        // The media text expected depends on whether the chosen day is after today.
        untilShown(calendar().findViewById(R.id.listVideos), inWeek.isLargerThan(today) ? "کارت پستال فردا" : "ویدیوی دیروز");

        calendar().findViewById(R.id.btnExpandHandler).performClick();
        TestSupport.settle(500);
        PersianDate first = inMonth.clone();
        first.setDayOfMonth(1);
        // A month cell index is the weekday offset of the 1st plus the day minus one. For example,
        // a month that starts on Monday (day of week 3), with day 5, gives 2 + 4 = 6.
        tap(page(R.id.monthViewPager), first.getDayOfWeek() - 1 + inMonth.getDayOfMonth() - 1);
        assertEquals(inMonth, CalendarViewFragment.selectedDate);
        assertEquals(titles(inMonth), shownTitles());
        TestSupport.settle(600);
        assertEquals(inMonth, HomeActivity.selectedDate);
        untilShown(calendar().findViewById(R.id.listEvents), "دیدار ماه");
    }

    @Test
    public void flippingAWeekOrAMonthSelectsItsFirstDayAndTodaySelectsToday() {
        start();
        ViewPager months = calendar().findViewById(R.id.monthViewPager);
        ViewPager weeks = calendar().findViewById(R.id.weekViewPager);
        // Collapsed, the week row drives: a week back selects its Saturday, the month follows.
        weeks.setCurrentItem(2501);
        TestSupport.settle(600);
        PersianDate day = today();
        // 1 minus the weekday moves back to the week's Saturday; for example, a Tuesday (4) moves
        // back 3 days. changeWeek(-1) then goes one more week back.
        day.changeDay(1 - day.getDayOfWeek());
        day.changeWeek(-1);
        assertEquals(day, CalendarViewFragment.selectedDate);
        assertEquals(titles(day), shownTitles());
        // The month pager follows to that Saturday's month: 2500 plus 12 per year plus the month
        // difference. For example, today in month 1 and a Saturday in the previous year's month 12
        // gives 2500 + 12 + 1 - 12 = 2501.
        assertEquals(2500 + (today().getYear() - day.getYear()) * 12 + today().getMonth() - day.getMonth(), months.getCurrentItem());

        // Expanded, the month grid drives: a month back selects its first day, the week follows.
        calendar().findViewById(R.id.btnExpandHandler).performClick();
        // Pages above 2500 are earlier months, so changeMonth(2500 - page) turns the page into a
        // negative month step.
        int page = months.getCurrentItem() + 1;
        months.setCurrentItem(page);
        TestSupport.settle(600);
        day = today();
        day.changeMonth(2500 - page);
        day.setDayOfMonth(1);
        assertEquals(day, CalendarViewFragment.selectedDate);
        assertEquals(titles(day), shownTitles());
        TestSupport.settle(1000);
        assertEquals(day, HomeActivity.selectedDate);
        // The week pager lands on 2500 plus the week offset that Utils computes between today and
        // the month's 1st.
        assertEquals(2500 + Utils.getInstance(home).getWeekOffset(today(), day), weeks.getCurrentItem());

        // Collapsed again, two weeks back: Today marks today in the week row and the month grid.
        calendar().findViewById(R.id.btnExpandHandler).performClick();
        // 2502 is two weeks back. Today must bring both pagers to 2500 at once, before any delayed
        // selection runs.
        weeks.setCurrentItem(2502);
        TestSupport.settle(600);
        calendar().findViewById(R.id.btnToday).performClick();
        assertEquals(2500, months.getCurrentItem());
        assertEquals(2500, weeks.getCurrentItem());
        TestSupport.settle(1000);
        assertEquals(today(), CalendarViewFragment.selectedDate);
        assertEquals(titles(today()), shownTitles());
        assertEquals(today(), HomeActivity.selectedDate);
        assertEquals(2500, weeks.getCurrentItem());
        PersianDate first = today();
        first.setDayOfMonth(1);
        // The today-selected background must mark today's cell in both grids, found with the same
        // cell indexing as the taps above.
        assertEquals(R.drawable.home_day_today_selected, cellBackground(R.id.weekViewPager, today().getDayOfWeek() - 1));
        assertEquals(R.drawable.home_day_today_selected,
                cellBackground(R.id.monthViewPager, first.getDayOfWeek() - 1 + today().getDayOfMonth() - 1));
    }

    @Test
    public void theTutorialShowsUntilItIsDismissed() {
        start();
        ViewGroup decor = (ViewGroup) home.getWindow().getDecorView();
        // The tutorial view is expected as the decor view's last child.
        View tutorial = decor.getChildAt(decor.getChildCount() - 1);
        assertTrue(tutorial instanceof TapTargetView);
        // A tap far from the toggle button cancels the tutorial, which is not shown again.
        tutorial.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP,
                tutorial.getWidth() / 2f, tutorial.getHeight() - 1, 0));
        // Dismissing removes the view and sets the tutorial preference. A second HomeActivity
        // built afterwards reads that preference and adds no tutorial.
        assertNull(tutorial.getParent());
        assertTrue(BaseActivity.getPrefBoolData(ProjectInfo.pref_key_home_tutorial));
        decor = (ViewGroup) Robolectric.buildActivity(HomeActivity.class).setup().get().getWindow().getDecorView();
        assertTrue(!(decor.getChildAt(decor.getChildCount() - 1) instanceof TapTargetView));
    }

    @Test
    public void theToolbarToggleShowsTheWallViewAndBack() {
        start();
        Fragment wall = home.getSupportFragmentManager().findFragmentByTag(WallViewFragment.class.getName());
        Fragment calendar = home.getSupportFragmentManager().findFragmentByTag(CalendarViewFragment.class.getName());
        Toolbar toolbar = home.findViewById(R.id.toolbar);

        // The toolbar item with id 2 toggles the view. Both fragments stay in the manager, and
        // only their hidden state swaps.
        home.onOptionsItemSelected(toolbar.getMenu().findItem(2));
        TestSupport.settle(300);
        assertEquals(HomeActivity.Pages.WallView, HomeActivity.currentTab);
        assertTrue(!wall.isHidden() && calendar.isHidden());

        // Day pages with wall images under the fragments; 2500 is today.
        final ViewPager days = home.findViewById(R.id.pager);
        TestSupport.until(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                View page = shown(days);
                // Waits until the page on screen has its wall image set.
                return page != null && ((ImageView) page.findViewById(R.id.img)).getDrawable() != null;
            }
        });
        assertTrue(texts(shown(days)).contains(titles(today())));
        days.setCurrentItem(2503);
        // Page 2503 is three days back. Its texts must include that day's titles, and it shows a
        // Today button that returns the pager to 2500.
        View page = (View) days.getAdapter().instantiateItem(days, 2503);
        PersianDate back = today();
        back.changeDay(-3);
        assertTrue(texts(page).contains(titles(back)));
        assertEquals(View.VISIBLE, page.findViewById(R.id.btnToday).getVisibility());
        page.findViewById(R.id.btnToday).performClick();
        assertEquals(2500, days.getCurrentItem());

        // Music prepares in 500 ms; the player keeps the platform's state rules.
        for (PostObj music : HomeActivity.walls) {
            // Each wall's audio source is registered with the shadow as 600000 ms long and 500 ms
            // to prepare. Preparation therefore finishes only once settled time passes.
            ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(music.getAudioUrl()), new ShadowMediaPlayer.MediaInfo(600000, 500));
        }
        // EMULATE makes the shadow react to calls made in the wrong player state as the platform
        // would, instead of ignoring them.
        shadowOf(player(wall)).setInvalidStateBehavior(ShadowMediaPlayer.InvalidStateBehavior.EMULATE);
        View play = wall.getView().findViewById(R.id.fabPlay), next = wall.getView().findViewById(R.id.btnNext);
        play.performClick();
        // Tapped again while it prepares: it is started once prepared, not before.
        play.performClick();
        // The second tap must not have started playback, because the player is still preparing.
        assertEquals(ShadowMediaPlayer.State.PREPARING, shadowOf(player(wall)).getState());
        TestSupport.settle(600);
        assertEquals(DataSource.toDataSource(HomeActivity.walls.get(0).getAudioUrl()), shadowOf(player(wall)).getDataSource());
        assertTrue(player(wall).isPlaying());
        play.performClick();
        assertTrue(!player(wall).isPlaying());
        play.performClick();
        assertTrue(player(wall).isPlaying());
        // The next button is hidden at first and visible once 5 s of playback have been settled.
        assertEquals(View.INVISIBLE, next.getVisibility());
        TestSupport.settle(5000);
        assertEquals(View.VISIBLE, next.getVisibility());
        next.performClick();
        // A track change takes effect after a delay, so the second wall's audio is loaded and
        // playing only after 1.1 s.
        TestSupport.settle(1100);
        assertEquals(DataSource.toDataSource(HomeActivity.walls.get(1).getAudioUrl()), shadowOf(player(wall)).getDataSource());
        assertTrue(player(wall).isPlaying());

        home.onOptionsItemSelected(toolbar.getMenu().findItem(2));
        TestSupport.settle(300);
        assertEquals(HomeActivity.Pages.CalendarView, HomeActivity.currentTab);
        assertTrue(wall.isHidden() && !calendar.isHidden());

        // Leaving within the half second after a track change: the change is dropped.
        next.performClick();
        controller.pause().stop().destroy();
        // Settling past the change's delay after destroying is the check itself: the test fails if
        // the dropped change still runs.
        TestSupport.settle(600);
    }

    @Test
    public void theCalendarViewLeftRightAfterAFlipOrRebuiltStaysSound() {
        // A week flipped, then the screen left within the half second: the flip's delayed
        // selection and tab reload are dropped, not run on the gone screen.
        start();
        ((ViewPager) calendar().findViewById(R.id.weekViewPager)).setCurrentItem(2501);
        controller.pause().stop().destroy();
        // 1.6 s lets every due callback run. An exception from any of them fails the test.
        TestSupport.settle(1600);

        // The view made again, as when the fragment comes back: the same two tabs.
        start();
        Fragment calendar = home.getSupportFragmentManager().findFragmentByTag(CalendarViewFragment.class.getName());
        // The tab bar's text is exactly the media tab then the events tab, each followed by "|".
        String tabs = texts(calendar().findViewById(R.id.tabBar));
        assertEquals(home.getString(R.string.tab_media) + "|" + home.getString(R.string.tab_events) + "|", tabs);
        home.getSupportFragmentManager().beginTransaction().detach(calendar).commitNow();
        // Detaching and attaching rebuilds the view on the same fragment. The tab bar must then
        // show the same two titles, not a doubled set.
        home.getSupportFragmentManager().beginTransaction().attach(calendar).commitNow();
        assertEquals(tabs, texts(calendar().findViewById(R.id.tabBar)));
    }

    @Test
    public void drawerRowsOpenTheirScreens() {
        start();
        // The drawer is laid out so all its rows have holders. Drawer row r opens screens[r - 2]
        // for r from 2 to 7.
        RecyclerView drawer = laidOut(home.findViewById(R.id.navigation_view));
        Class<?>[] screens = {AgendaActivity.class, ContentActivity.class, ContentActivity.class,
                ContentActivity.class, ContactActivity.class, AuthenticationActivity.class};
        // Sized 8 so each intent can be stored under its drawer row number.
        Intent[] opened = new Intent[8];
        for (int row = 2; row <= 7; row++) {
            tap(drawer, row);
            opened[row] = shadowOf(home).getNextStartedActivity();
            assertEquals(screens[row - 2].getName(), opened[row].getComponent().getClassName());
        }
        for (int row = 3; row <= 5; row++) {
            // Rows 3 to 5 open ContentActivity with positions 0, 1 and 2.
            assertEquals(row - 3, opened[row].getIntExtra(ProjectInfo.key_position, -1));
        }
        assertEquals(3, opened[7].getIntExtra(ProjectInfo.key_type, -1));

        // Position 0 must show the puzzles fragment and position 2 the settings fragment in the
        // holder.
        ContentActivity puzzles = Robolectric.buildActivity(ContentActivity.class, opened[3]).setup().get();
        assertTrue(puzzles.getSupportFragmentManager().findFragmentById(R.id.fragment_holder)
                instanceof PuzzlesFragment);
        ContentActivity settings = Robolectric.buildActivity(ContentActivity.class, opened[5]).setup().get();
        assertTrue(settings.getSupportFragmentManager().findFragmentById(R.id.fragment_holder)
                instanceof SettingsFragment);
        // Without a premium profile the gift room sends the user to sign in.
        ContentActivity gifts = Robolectric.buildActivity(ContentActivity.class, opened[4]).setup().get();
        Intent signIn = shadowOf(gifts).getNextStartedActivity();
        assertEquals(AuthenticationActivity.class.getName(), signIn.getComponent().getClassName());
        // Sign-in is opened with type 4, and the gift room finishes itself instead of staying
        // open.
        assertEquals(4, signIn.getIntExtra(ProjectInfo.key_type, -1));
        assertTrue(gifts.isFinishing());
    }

    @Test
    public void aCityChosenInSettingsReachesThePrayerTimesAndTheEventsTitle() {
        start();
        // Tehran's fajr text is kept to compare with the new city's.
        String tehranFajr = texts(events().findViewById(R.id.fajr));
        assertTrue(texts(events().findViewById(R.id.tvTitle)).contains("تهران"));
        // Home is paused while the settings screen is in front, as it is when another screen
        // covers it.
        controller.pause();
        ContentActivity settings = Robolectric.buildActivity(ContentActivity.class,
                new Intent(home, ContentActivity.class).putExtra(ProjectInfo.key_position, 2)).setup().get();
        ListPreference location = (ListPreference) ((SettingsFragment) settings.getSupportFragmentManager()
                .findFragmentById(R.id.fragment_holder)).findPreference("Location");
        // Setting the value writes the preference. Nothing else carries the change back to home.
        location.setValue("TABRIZ");
        settings.finish();

        // Back home, the start is made again for the new city.
        controller.resume();
        // On resume, home finishes and starts HomeActivity again, and the coordinate read through
        // Utils already has the new latitude.
        assertTrue(home.isFinishing());
        assertEquals(HomeActivity.class.getName(), shadowOf(home).getNextStartedActivity().getComponent().getClassName());
        assertEquals(38.08, Utils.getInstance(home).getCoordinate().getLatitude(), 1e-9);
        // start() builds the new HomeActivity that the restart asked for.
        start();
        assertTrue(texts(events().findViewById(R.id.tvTitle)).contains("تبریز"));
        assertTrue(!tehranFajr.equals(texts(events().findViewById(R.id.fajr))));
    }

    @Test
    public void anIslamicOffsetChosenInSettingsReachesTheTitles() {
        start();
        // Drawer row 5 opens the settings screen.
        tap(laidOut(home.findViewById(R.id.navigation_view)), 5);
        Intent opened = shadowOf(home).getNextStartedActivity();
        ContentActivity settings = Robolectric.buildActivity(ContentActivity.class, opened).setup().get();
        ((ListPreference) ((SettingsFragment) settings.getSupportFragmentManager()
                .findFragmentById(R.id.fragment_holder)).findPreference("IslamicOffset")).setValue("1");
        settings.finish();

        // Back home, the start is made again and shows the Islamic day one later.
        controller.pause();
        // Here the settings result is delivered to home explicitly, with the code settings set,
        // before resuming.
        shadowOf(home).receiveResult(opened, shadowOf(settings).getResultCode(), null);
        controller.resume();
        assertTrue(home.isFinishing());
        start();
        CivilDate civil = DateConverter.persianToCivil(today());
        // The Islamic date ends the titles and must now be computed with offset 1.
        assertTrue(shownTitles().endsWith(Utils.getInstance(home).dateToString(DateConverter.civilToIslamic(civil, 1)) + "|"));
    }

    @Test
    public void theStartWarnsOfAnUpdateByTheServersVersions() {
        TestSupport.startHost();
        try {
            // With both server versions at 105, start must open UpdateWarningActivity with 105 as
            // its min_version extra.
            ApiServer.setVersions(105, 105);
            start();
            TestSupport.until(new Callable<Boolean>() {
                @Override
                public Boolean call() {
                    // Peeks without consuming, so the intent is still there to be read below.
                    return shadowOf(home).peekNextStartedActivity() != null;
                }
            });
            Intent warning = shadowOf(home).getNextStartedActivity();
            assertEquals(UpdateWarningActivity.class.getName(), warning.getComponent().getClassName());
            assertEquals(105, warning.getIntExtra("min_version", -1));

            // With 100 and 105, only the update dialog appears.
            ApiServer.setVersions(100, 105);
            start();
            TestSupport.until(new Callable<Boolean>() {
                @Override
                public Boolean call() {
                    return ShadowDialog.getLatestDialog() != null;
                }
            });
            assertEquals(home.getString(R.string.new_update_is_available),
                    texts(ShadowDialog.getLatestDialog().findViewById(android.R.id.message)).replace("|", ""));
            // null proves that this case started no screen.
            assertNull(shadowOf(home).getNextStartedActivity());
        } finally {
            // Restored in finally so later tests start with these versions at the stub server.
            ApiServer.setVersions(100, 104);
        }
    }
}

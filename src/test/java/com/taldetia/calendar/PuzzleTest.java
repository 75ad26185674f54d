/*
 * Checks the drawer's puzzle timeline and the question flow of PuzzleActivity against the test
 * server, with TestSupport signing in new random phone numbers as plain or premium members. The
 * timeline test reads the sticky-header list through its adapter, drives paging by calling the
 * list's scroll listener delegate directly, and checks that a row opens sign-in for a plain member
 * and the puzzle for a premium one. The puzzle tests open puzzle 1, answer through the option rows
 * and read the toast, score, subtitle and help panel; answers and score carry over between opens
 * within a test. restoreZone puts back the default time zone one test changes.
 */
package com.taldetia.calendar;

import android.app.Activity;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.AbsListView;
import android.widget.TextView;

import com.taldetia.calendar.calendar.byagowi.persiancalendar.util.Utils;
import com.taldetia.calendar.common.ProjectInfo;
import com.taldetia.calendar.fragment.PuzzlesFragment;
import com.taldetia.calendar.stubs.ApiServer;

import net.cachapa.expandablelayout.ExpandableLayout;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.util.Random;
import java.util.TimeZone;
import java.util.concurrent.Callable;

import se.emilsjolander.stickylistheaders.StickyListHeadersAdapter;
import se.emilsjolander.stickylistheaders.StickyListHeadersListView;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The puzzle timeline of the drawer and a puzzle's questions. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h800dp")
public class PuzzleTest {

    /**
     * Captured when the test instance is made, before any test changes the zone.
     */
    private final TimeZone zone = TimeZone.getDefault();

    @After
    public void restoreZone() {
        // TimeZone.setDefault changes the whole JVM, so without this later tests would keep Tehran
        // time.
        TimeZone.setDefault(zone);
    }

    static String phone() {
        // nextInt(9000000) plus 1000000 lies in 1000000..9999999, always seven digits, so each
        // number has eleven digits; a random one registers a new member on each sign-in.
        return "0912" + (1000000 + new Random().nextInt(9000000));
    }

    /** Opens a row of the home screen's drawer. */
    static ContentActivity openFromDrawer(int row) {
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        // The title passed is the drawerTitles entry at the same row.
        home.selectDrawerItem(row, home.getResources().getStringArray(R.array.drawerTitles)[row]);
        // The content screen is built from the intent the home screen started, not from one made
        // here.
        return Robolectric.buildActivity(ContentActivity.class, shadowOf(home).getNextStartedActivity()).setup().get();
    }

    static String text(View root, int id) {
        // Throws ClassCastException when the view with this id is not a TextView.
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    private static String text(Activity activity, int id) {
        return text(activity.getWindow().getDecorView(), id);
    }

    @Test
    public void timelineListsPuzzlesUnderDayHeadersPagesOnScrollAndOpensOnlyForPremium() {
        // Iran's zone: yesterday's puzzle of 00:30 is the day before in UTC.
        TimeZone.setDefault(TimeZone.getTimeZone("Asia/Tehran"));
        // The zone is set before the host starts, so everything after reads days in Tehran time.
        TestSupport.startHost();
        TestSupport.signIn(phone(), false);
        // Row 3 of the drawer opens the puzzle timeline.
        ContentActivity activity = openFromDrawer(3);
        StickyListHeadersListView list = (StickyListHeadersListView) activity.findViewById(R.id.list);
        // The first page holds ten rows.
        StickyListHeadersAdapter adapter = rows(list, 10);
        // Rows 0, 1 and 2 carry three different header ids, so the first three puzzles fall on
        // different days.
        assertNotEquals(adapter.getHeaderId(0), adapter.getHeaderId(1));
        assertNotEquals(adapter.getHeaderId(1), adapter.getHeaderId(2));
        Utils utils = Utils.getInstance(activity);
        // The first header shows today's day of month in the app's number format.
        assertEquals(utils.formatNumber(String.valueOf(utils.getToday().getDayOfMonth())),
                text(adapter.getHeaderView(0, null, list), R.id.tvDay));

        // Scrolled near its end, the list loads the next (last) page.
        AbsListView.OnScrollListener scroll = ReflectionHelpers.getField(list, "mOnScrollListenerDelegate");
        // Arguments are first visible 0, visible count 8, total 10: rows 0 to 7 show, and this
        // brings the next page, taking the count to 12.
        scroll.onScroll(list.getWrappedList(), 0, 8, 10);
        // The twelfth row, index 11, is the last puzzle of the second page.
        assertTrue(text(rows(list, 12).getView(11, null, list), R.id.tvTitle).endsWith("پازل جانوران"));
        // Scrolling to rows 4 to 11 of 12 reaches the end; that page was the last, so after
        // settling the count stays 12 and the loading indicator is hidden.
        scroll.onScroll(list.getWrappedList(), 4, 8, 12);
        TestSupport.settle(1000);
        assertEquals(12, list.getAdapter().getCount());
        assertEquals(View.GONE, activity.findViewById(R.id.loadingOlder).getVisibility());

        // Refreshed, the list starts again at the first page and pages on as before, each time.
        PuzzlesFragment fragment = (PuzzlesFragment) activity.getSupportFragmentManager()
                .findFragmentByTag(PuzzlesFragment.class.getName());
        for (int refresh = 0; refresh < 2; refresh++) {
            // Each refresh must bring the list back to ten rows and then page to twelve again.
            fragment.refreshView();
            rows(list, 10);
            // The delegate is read again after each refresh, so the listener the list now holds is
            // the one called.
            scroll = ReflectionHelpers.getField(list, "mOnScrollListenerDelegate");
            scroll.onScroll(list.getWrappedList(), 0, 8, 10);
            rows(list, 12);
            scroll.onScroll(list.getWrappedList(), 4, 8, 12);
        }

        // Taps position 0 of the wrapped list while the member is not premium.
        list.getWrappedList().performItemClick(null, 0, 0);
        Intent login = shadowOf(activity).getNextStartedActivity();
        assertEquals(AuthenticationActivity.class.getName(), login.getComponent().getClassName());
        assertEquals(0, login.getIntExtra(ProjectInfo.key_type, -1));
        // A new premium member is signed in, and the same tap then opens the puzzle.
        TestSupport.signIn(phone(), true);
        list.getWrappedList().performItemClick(null, 0, 0);
        Intent puzzle = shadowOf(activity).getNextStartedActivity();
        assertEquals(PuzzleActivity.class.getName(), puzzle.getComponent().getClassName());
        // The first row's puzzle carries id 1.
        assertEquals(1L, puzzle.getLongExtra(ProjectInfo.key_id, 0));
    }

    @Test
    public void aPuzzleAsksItsQuestionsInTurnScoresRightAnswersAndHelpsAfterWrongOnes() {
        TestSupport.startHost();
        TestSupport.signIn(phone(), true);
        // open returns once the four options show.
        PuzzleActivity puzzle = open();
        assertEquals("نوروز در کدام ماه است؟", text(puzzle, R.id.tvQuestion));
        assertEquals("سؤال ۱ از ۲", text(puzzle, R.id.tvSubTitle));

        answer(puzzle, 0);
        // A right answer gives 20 points, toasted in the app's number format.
        assertEquals(puzzle.getString(R.string.number_points, "۲۰"), ShadowToast.getTextOfLatestToast());
        // The total score is read statically from BaseActivity, not from this activity instance.
        assertEquals(20, BaseActivity.getTotalScore());
        assertEquals("امتیاز من: ۲۰", text(puzzle, R.id.tvTitle));
        assertEquals("نوروز یکم فروردین است.", help(puzzle));
        View next = puzzle.findViewById(R.id.btnNext);
        next.performClick();
        assertEquals("سال خورشیدی چند ماه دارد؟", text(puzzle, R.id.tvQuestion));
        // On the last question the next button reads the end-of-puzzle text and stays disabled
        // until it is answered.
        assertEquals(puzzle.getString(R.string.end_of_puzzle), text(puzzle, R.id.btnNext));
        assertFalse(next.isEnabled());
        // Help stays closed before the question is answered.
        assertNull(help(puzzle));

        // Opened again, it goes on at the question not yet answered.
        puzzle = open();
        // The subtitle says question 2 of 2, and the score of 20 is kept.
        assertEquals("سؤال ۲ از ۲", text(puzzle, R.id.tvSubTitle));
        assertEquals("امتیاز من: ۲۰", text(puzzle, R.id.tvTitle));
        answer(puzzle, 0);
        // A wrong answer toasts instead of scoring, leaves the total at 20 and still opens the
        // help.
        assertEquals(puzzle.getString(R.string.wrong_answer), ShadowToast.getTextOfLatestToast());
        assertEquals(20, BaseActivity.getTotalScore());
        assertEquals("سال خورشیدی دوازده ماه دارد.", help(puzzle));
        puzzle.findViewById(R.id.btnNext).performClick();
        // Next on the last question finishes the activity.
        assertTrue(puzzle.isFinishing());

        puzzle = open();
        // A puzzle already passed closes at once with a toast instead of showing options.
        assertTrue(puzzle.isFinishing());
        assertEquals(puzzle.getString(R.string.you_passed_this_puzzle), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void theTimelineOpensInAProcessRestoredOnIt() {
        TestSupport.startHost();
        // A new process: the home screen, which sets the selected day, has not run in it.
        HomeActivity.selectedDate = null;
        // Built directly with position 0 rather than through the drawer; the test passes if ten
        // rows still load with selectedDate null.
        ContentActivity activity = Robolectric.buildActivity(ContentActivity.class, new Intent(TestSupport.app(),
                ContentActivity.class).putExtra(ProjectInfo.key_position, 0)).setup().get();
        rows((StickyListHeadersListView) activity.findViewById(R.id.list), 10);
    }

    @Test
    public void anAnswerTheServerDidNotTakeCanBeGivenAgain() {
        TestSupport.startHost();
        TestSupport.signIn(phone(), true);
        final PuzzleActivity puzzle = open();
        final RecyclerView options = (RecyclerView) puzzle.findViewById(R.id.list);
        // The server is told to fail the try call; finally resets it, so later requests and tests
        // get normal answers even when the wait fails.
        ApiServer.fail("/api/puzzles/try/", 0);
        try {
            options.getChildAt(0).performClick();
            TestSupport.until(new Callable<Boolean>() {
                public Boolean call() {
                    // Waits for both the failure toast and four option rows, so the options are
                    // back and can be tapped again.
                    return puzzle.getString(R.string.msg_puzzle_server_failed).equals(ShadowToast.getTextOfLatestToast())
                            && options.getChildCount() == 4;
                }
            });
        } finally {
            ApiServer.reset();
        }
        // Next stays disabled and the subtitle still says question 1, so the failed answer did not
        // count.
        assertFalse(puzzle.findViewById(R.id.btnNext).isEnabled());
        assertEquals("سؤال ۱ از ۲", text(puzzle, R.id.tvSubTitle));

        // A new premium member is signed in before the answer is given again.
        TestSupport.signIn(phone(), true);
        answer(puzzle, 0);
        assertEquals(puzzle.getString(R.string.number_points, "۲۰"), ShadowToast.getTextOfLatestToast());
        assertEquals("نوروز یکم فروردین است.", help(puzzle));
    }

    /** Puzzle 1 as the timeline opens it, once it shows its options or closes. */
    private static PuzzleActivity open() {
        // Id 1 is the puzzle the timeline's first row opens.
        final PuzzleActivity puzzle = Robolectric.buildActivity(PuzzleActivity.class, new Intent(TestSupport.app(),
                PuzzleActivity.class).putExtra(ProjectInfo.key_id, 1L)).setup().get();
        TestSupport.until(new Callable<Boolean>() {
            public Boolean call() {
                // Finishing also ends the wait, since a passed puzzle closes instead of showing
                // options.
                return puzzle.isFinishing() || ((RecyclerView) puzzle.findViewById(R.id.list)).getChildCount() == 4;
            }
        });
        return puzzle;
    }

    /** Taps an option and waits for the server's verdict. */
    private static void answer(PuzzleActivity puzzle, int option) {
        ((RecyclerView) puzzle.findViewById(R.id.list)).getChildAt(option).performClick();
        // Next turns enabled once the verdict is in; until fails after its timeout when it never
        // does.
        final View next = puzzle.findViewById(R.id.btnNext);
        TestSupport.until(new Callable<Boolean>() {
            public Boolean call() {
                return next.isEnabled();
            }
        });
    }

    /** The help text, when its panel is open. */
    private static String help(Activity puzzle) {
        boolean shown = ((ExpandableLayout) puzzle.findViewById(R.id.expandablePanel)).isExpanded();
        // Null while the panel is collapsed, so tests can check that help is hidden with
        // assertNull.
        return shown ? text(puzzle, R.id.tvHelp) : null;
    }

    private static StickyListHeadersAdapter rows(final StickyListHeadersListView list, final int rows) {
        TestSupport.until(new Callable<Boolean>() {
            public Boolean call() {
                // The adapter may be null until data arrives; the count must match exactly, so a
                // list that shows a different number of rows fails after the timeout.
                return list.getAdapter() != null && list.getAdapter().getCount() == rows;
            }
        });
        return list.getAdapter();
    }
}

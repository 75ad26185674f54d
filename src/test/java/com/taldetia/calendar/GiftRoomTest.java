/*
 * Tests the gift room screen under Robolectric against the stub API server. A helper signs in a
 * premium member and answers a puzzle question over HTTP so the member has a score. Tests open the
 * room from the drawer, tap tabs in its tab bar, and find each tab's page through the pager's
 * child fragment tags. Row and dialog helpers read texts from list rows and from the latest dialog
 * a tap opened. The tests cover buying tickets against the score, winners and the points log,
 * rebuilding the room's view, and the warning shown when lottery requests fail.
 */
package com.taldetia.calendar;

import android.content.ContentValues;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.flyco.tablayout.CommonTabLayout;
import com.taldetia.calendar.calendar.byagowi.persiancalendar.util.Utils;
import com.taldetia.calendar.common.ProjectInfo;
import com.taldetia.calendar.fragment.GiftRoomFragment;
import com.taldetia.calendar.jalali.PersianDate;
import com.taldetia.calendar.libs.ServiceTools;
import com.taldetia.calendar.stubs.ApiServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowSystemClock;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.time.LocalDate;
import java.time.ZoneId;
import java.util.Calendar;
import java.util.concurrent.Callable;

import cn.iwgang.countdownview.CountdownView;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static com.taldetia.calendar.PuzzleTest.text;
import static org.robolectric.Shadows.shadowOf;

/** The gift room: lotteries, tickets, results, winners, points log. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h800dp")
public class GiftRoomTest {

    /** A premium member with puzzle 1's first question (20 points) right; returns the key. */
    private static String memberWith20Points() {
        // The key from the signed-in profile authorizes the answer request. Question 11 with
        // answer 0 must get a 200 status, because the later checks on the score depend on it.
        String key = ServiceTools.getUserProfile(TestSupport.signIn(PuzzleTest.phone(), true)).getKey();
        ContentValues answer = new ContentValues();
        answer.put(ProjectInfo.key_authorization, key);
        answer.put("question_id", 11);
        answer.put("answer", 0);
        assertEquals(200, ServiceTools.getDataFromUrl(ProjectInfo.url_puzzle_try_question, answer).getStatus());
        return key;
    }

    /** Taps a tab of the gift room; returns its page's list once it shows the rows. */
    private static RecyclerView tab(ContentActivity activity, int tab, int rows) {
        return rows((RecyclerView) page(activity, tab).findViewById(R.id.list), rows);
    }

    /** Taps a tab of the gift room; returns its page. */
    private static View page(ContentActivity activity, int tab) {
        ((ViewGroup) activity.findViewById(R.id.tabBar)).getChildAt(tab).performClick();
        // Lets the pager switch and its page fragment attach before the page is looked up.
        TestSupport.settle(200);
        // FragmentPagerAdapter tags each page "android:switcher:<pager id>:<position>", so the tab
        // index is also the page position within the gift room fragment's child manager.
        Fragment page = activity.getSupportFragmentManager().findFragmentByTag(GiftRoomFragment.class.getName())
                .getChildFragmentManager().findFragmentByTag("android:switcher:" + R.id.tabViewPager + ":" + tab);
        return page.getView();
    }

    private static RecyclerView rows(final RecyclerView list, final int rows) {
        TestSupport.until(new Callable<Boolean>() {
            public Boolean call() {
                // Waits until the adapter holds exactly the expected number of rows, the list is
                // visible, and at least min(rows, 2) children exist. For example, a four-row list
                // needs only two laid-out children, enough for rows 0 and 1 to have view holders.
                return list.getAdapter() != null && list.getAdapter().getItemCount() == rows
                        && list.getVisibility() == View.VISIBLE && list.getChildCount() >= Math.min(rows, 2);
            }
        });
        return list;
    }

    private static View row(RecyclerView list, int position) {
        // Fails with a NullPointerException for a position that has no bound holder. The wait in
        // rows guarantees holders only for the first two positions.
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    /** Taps the view; returns the dialog it opens. */
    private static View tap(View view) {
        view.performClick();
        TestSupport.settle(200);
        // Reads whatever dialog the shadow saw last, so a tap that opens no dialog returns the
        // previous dialog's view.
        return ShadowDialog.getLatestDialog().getWindow().getDecorView();
    }

    @Test
    public void lotteriesSetTheScoreAgainstTheirPricesAndSellATicketOnce() {
        TestSupport.startHost();
        memberWith20Points();
        ContentActivity first = PuzzleTest.openFromDrawer(4);
        // A second room is opened for the same member. It keeps showing the week's offer after the
        // first room buys the ticket.
        ContentActivity second = PuzzleTest.openFromDrawer(4);
        // The lotteries tab, index 2, is the one selected when the room opens.
        assertEquals(2, ((CommonTabLayout) first.findViewById(R.id.tabBar)).getCurrentTab());
        RecyclerView list = tab(first, 2, 4);
        RecyclerView stale = tab(second, 2, 4);
        // The total score kept by BaseActivity equals the 20 points earned by the answer.
        assertEquals(20, BaseActivity.getTotalScore());

        // The month's lottery (100 points), then the week's (20 points, 5 days left).
        assertEquals("۱۰۰", text(row(list, 0), R.id.tvPrice));
        View week = row(list, 1);
        assertEquals("قرعه‌کشی هفته", text(week, R.id.tvTitle));
        assertEquals("۲۰", text(week, R.id.tvScore));
        assertEquals("۲۰", text(week, R.id.tvPrice));
        assertEquals(first.getString(R.string.needed_point), text(week, R.id.tvPointsDescription));
        // The expected time left is the moment five days ahead at 23:59 local time minus now.
        // Dividing by 86400000 ms gives whole days, written in the app's digits. For example, at
        // noon 5 days 11 h 59 min are left, which gives 5.
        long left = LocalDate.now().plusDays(5).atTime(23, 59).atZone(ZoneId.systemDefault()).toInstant()
                .toEpochMilli() - System.currentTimeMillis();
        assertTrue(text(week, R.id.tvTimeCounter).startsWith(Utils.getInstance(first)
                .formatNumber(String.valueOf(left / 86400000)) + " " + first.getString(R.string.day)));

        // The month's lottery costs 100 against a score of 20, so its apply button is disabled and
        // shows the not-enough-score text.
        View dialog = tap(row(list, 0));
        assertFalse(dialog.findViewById(R.id.btnApply).isEnabled());
        assertEquals(first.getString(R.string.not_enough_score), text(dialog, R.id.btnApply));

        dialog = tap(week);
        assertEquals("قرعه‌کشی هفته", text(dialog, R.id.tvTitle));
        // The dialog's countdown may differ from the computed time left by up to one minute.
        assertEquals(left, ((CountdownView) dialog.findViewById(R.id.timeCounter)).getRemainTime(), 60000);
        dialog.findViewById(R.id.btnApply).performClick();
        // Buying the week's ticket spends all 20 points, so the total drops to 0.
        untilToast(first.getString(R.string.msg_buy_ticket_successful));
        assertEquals(0, BaseActivity.getTotalScore());
        // Waits again for four rows and looks the row up afresh, instead of reusing the view read
        // before the purchase.
        week = row(rows(list, 4), 1);
        assertEquals("۰", text(week, R.id.tvScore));
        // The bought row shows its panel and the has_tired description in place of the
        // needed-points text.
        assertEquals(View.VISIBLE, week.findViewById(R.id.hasTiredPanel).getVisibility());
        assertEquals(first.getString(R.string.has_tired), text(week, R.id.tvPointsDescription));
        dialog = tap(week);
        assertFalse(dialog.findViewById(R.id.btnApply).isEnabled());
        // A second purchase from the same screen is blocked in the dialog itself, with the
        // duplicate text on a disabled button.
        assertEquals(first.getString(R.string.msg_buy_ticket_duplicate), text(dialog, R.id.btnApply));

        // A screen opened before still offers the ticket: the server refuses it.
        tap(row(stale, 1)).findViewById(R.id.btnApply).performClick();
        // The toast text comes from the second screen's resources, since that screen made the
        // refused request.
        untilToast(second.getString(R.string.msg_buy_ticket_duplicate));
    }

    private static void untilToast(final String text) {
        // Polls because the toast appears only after the request's answer arrives.
        TestSupport.until(new Callable<Boolean>() {
            public Boolean call() {
                return text.equals(ShadowToast.getTextOfLatestToast());
            }
        });
    }

    @Test
    public void finishedLotteriesListTheirWinnersAndThePointsLogShowsEachEntry() {
        TestSupport.startHost();
        ContentValues auth = new ContentValues();
        auth.put(ProjectInfo.key_authorization, memberWith20Points());
        // Buys lottery 1's ticket directly through the API with the member's key before the room
        // opens. This gives the points log both a spend and a gain.
        assertEquals(200, ServiceTools.getDataFromUrl(String.format(ProjectInfo.url_lottery_get_ticket, "1"), auth).getStatus());
        ContentActivity activity = PuzzleTest.openFromDrawer(4);

        // Tab 0 lists two finished lotteries. The first ended ten days ago, and its date is shown
        // in the app's Persian format.
        RecyclerView done = tab(activity, 0, 2);
        assertEquals("قرعه‌کشی نوروز", text(row(done, 0), R.id.tvTitle));
        Calendar end = Calendar.getInstance();
        end.add(Calendar.DAY_OF_MONTH, -10);
        assertEquals(Utils.getInstance(activity).dateToString(new PersianDate(end)), text(row(done, 0), R.id.tvDescription));
        View dialog = tap(row(done, 0).findViewById(R.id.btnList));
        // The winners dialog holds two rows: masked phone numbers with their prizes.
        RecyclerView winners = rows((RecyclerView) dialog.findViewById(R.id.list), 2);
        assertEquals("0912***4567", text(row(winners, 0), R.id.tvTitle));
        assertEquals("تبلت", text(row(winners, 0), R.id.tvSubTitle));
        assertEquals("0935***2233", text(row(winners, 1), R.id.tvTitle));

        RecyclerView log = tab(activity, 1, 2);
        // The spend row for the ticket comes before the gain row, and each row has its own icon.
        assertEquals(activity.getString(R.string.minus_point) + " 20", text(row(log, 0), R.id.tvTitle));
        assertEquals(R.drawable.ic_buy_ticket, icon(row(log, 0)));
        assertEquals(activity.getString(R.string.gathered_point) + " 20", text(row(log, 1), R.id.tvTitle));
        assertEquals(R.drawable.ic_game, icon(row(log, 1)));
    }

    private static int icon(View row) {
        // The shadow records which resource a drawable was created from, so icons are compared by
        // resource id.
        return shadowOf(((ImageView) row.findViewById(R.id.img)).getDrawable()).getCreatedFromResId();
    }

    @Test
    public void theRoomBuiltAgainKeepsItsThreeTabsAndLeavingItEndsTheCountdowns() {
        TestSupport.startHost();
        memberWith20Points();
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        home.selectDrawerItem(4, home.getResources().getStringArray(R.array.drawerTitles)[4]);
        // Built from the intent HomeActivity started, not through the drawer helper, so the
        // controller is kept and the room can be destroyed later.
        ActivityController<ContentActivity> room =
                Robolectric.buildActivity(ContentActivity.class, shadowOf(home).getNextStartedActivity()).setup();
        ContentActivity activity = room.get();
        tab(activity, 2, 4);

        // The room's view built again on the same fragment, as on coming back from the back stack.
        FragmentManager manager = activity.getSupportFragmentManager();
        Fragment fragment = manager.findFragmentByTag(GiftRoomFragment.class.getName());
        // Detaching and then attaching with commitNow tears down and rebuilds the fragment's view
        // at once. The tab bar and the pager must come back with three entries each, not more.
        manager.beginTransaction().detach(fragment).commitNow();
        manager.beginTransaction().attach(fragment).commitNow();
        assertEquals(3, ((ViewGroup) activity.findViewById(R.id.tabBar)).getChildCount());
        assertEquals(3, ((ViewPager) activity.findViewById(R.id.tabViewPager)).getAdapter().getCount());
        // After the rebuild, the lotteries page must still fill with its four rows.
        tab(activity, 2, 4);

        // Left, then the week's lottery ends (in 5 days): its countdown has gone with the screen.
        room.pause().stop().destroy();
        // Advancing the shadow clock six days and idling the main looper runs every callback that
        // has come due. The test passes only if none of them fails against the destroyed screen.
        ShadowSystemClock.advanceBy(Duration.ofDays(6));
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void aFailedRequestShowsTheWarningOnTheLotteriesAndThePointsLog() {
        TestSupport.startHost();
        TestSupport.signIn(PuzzleTest.phone(), true);
        try {
            // The connection drops.
            ApiServer.fail("/api/lottery/", 0);
            ContentActivity dropped = PuzzleTest.openFromDrawer(4);
            // Both the lotteries page and the points log page must end up showing the warning.
            warned(dropped, 2);
            warned(dropped, 1);
            // The server answers with an error.
            ApiServer.fail("/api/lottery/", 500);
            // A newly opened room is used for the server-error case, so the page states left by
            // the dropped connection play no part.
            warned(PuzzleTest.openFromDrawer(4), 1);
        } finally {
            // Reset in finally so the failure mode set on the stub server does not reach later
            // tests.
            ApiServer.reset();
        }
    }

    /** Taps a tab; waits until its page shows the warning in place of the list. */
    private static void warned(ContentActivity activity, int tab) {
        // The page is looked up once. The wait then polls its warning view until it becomes
        // visible.
        final View page = page(activity, tab);
        TestSupport.until(new Callable<Boolean>() {
            public Boolean call() {
                return page.findViewById(R.id.warning).getVisibility() == View.VISIBLE;
            }
        });
        // The list must be hidden whenever the warning shows.
        assertEquals(View.GONE, page.findViewById(R.id.list).getVisibility());
    }
}

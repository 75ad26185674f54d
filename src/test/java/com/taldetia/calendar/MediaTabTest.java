/*
 * Drives the home screen's calendar fragment through Robolectric to check that its media list
 * holds only the selected day's posts and that tapping a card starts the right screen with the
 * right extras. The private open helper searches the list's child views for a card by its text,
 * clicks it and returns the activity intent Robolectric recorded. The test then builds each
 * started activity from that intent to check what it loads. At the end it selects a day five days
 * ahead and waits for the empty-state view to replace the list.
 */
package com.taldetia.calendar;

import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.VideoView;

import com.taldetia.calendar.calendar.byagowi.persiancalendar.Constants;
import com.taldetia.calendar.common.ProjectInfo;
import com.taldetia.calendar.fragment.CalendarViewFragment;
import com.taldetia.calendar.jalali.PersianDate;
import com.taldetia.sharifvideoplayer.SharifPlayerView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.Calendar;
import java.util.concurrent.Callable;

import static com.taldetia.calendar.HomeActivityTest.laidOut;
import static com.taldetia.calendar.HomeActivityTest.texts;
import static com.taldetia.calendar.HomeActivityTest.untilShown;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class MediaTabTest {

    /**
     * Assigned at the start of the test; open reads both, so they must be set before it is first
     * called.
     */
    private HomeActivity home;
    private RecyclerView list;

    /** Taps the post whose card shows the text and gives the screen it opened. */
    private Intent open(String text) {
        // Only child views of the list are searched, so a post that has no bound view is reported
        // through the AssertionError below.
        for (int i = 0; i < laidOut(list).getChildCount(); i++) {
            View card = list.getChildAt(i);
            if (texts(card).contains(text)) {
                card.performClick();
                // getNextStartedActivity consumes the recorded intent, so each call sees only the
                // intent its own click started.
                return shadowOf(home).getNextStartedActivity();
            }
        }
        throw new AssertionError("no post " + text);
    }

    @Test
    public void theMediaTabListsTheDaysPostsAndOpensThem() {
        TestSupport.startHost();
        // setup() takes the activity through create, start and resume, so its fragments exist
        // before they are looked up by tag.
        home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        list = home.getSupportFragmentManager().findFragmentByTag(CalendarViewFragment.class.getName())
                .getView().findViewById(R.id.listVideos);
        // Blocks until this post's text shows in the list, so the count below is taken after the
        // posts have arrived.
        untilShown(list, "فال امروز");
        // Today's eight posts and its puzzle, none of yesterday's or tomorrow's.
        assertEquals(9, list.getAdapter().getItemCount());
        assertFalse(texts(list).contains("دیروز") || texts(list).contains("فردا"));

        // A premium video without a premium profile goes to sign-in, not to the player.
        Intent intent = open("ویدیوی ویژه");
        assertEquals(AuthenticationActivity.class.getName(), intent.getComponent().getClassName());
        // The sign-in screen gets type 1 here; the puzzle timeline in PuzzleTest passes 0 for the
        // same screen.
        assertEquals(1, intent.getIntExtra(ProjectInfo.key_type, -1));
        // Nothing else is queued, so the tap opened the sign-in screen and not the player as well.
        assertNull(shadowOf(home).getNextStartedActivity());

        intent = open("فال امروز");
        assertEquals(PhotoViewActivity.class.getName(), intent.getComponent().getClassName());
        assertTrue(intent.getStringExtra(ProjectInfo.key_url).endsWith("/media/presage-8.png"));
        final ImageView img = Robolectric.buildActivity(PhotoViewActivity.class, intent).setup().get().findViewById(R.id.img);
        // The image is set some time after setup, so the looper is run until the drawable appears
        // instead of checking at once.
        TestSupport.until(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return img.getDrawable() != null;
            }
        });

        intent = open(home.getString(R.string.newspapers));
        NewspaperActivity papers = Robolectric.buildActivity(NewspaperActivity.class, intent).setup().get();
        // Expected title is the newspapers string, a space and today's weekday name, indexed by
        // getDayOfWeek() minus one (day 1 reads index 0), then the trailing "|" the texts form
        // ends with.
        assertEquals(home.getString(R.string.newspapers) + " " + Constants.DAYS_OF_WEEK_NAME[
                new PersianDate(Calendar.getInstance()).getDayOfWeek() - 1] + "|", texts(papers.findViewById(R.id.tvToolbarTitle)));
        assertTrue(texts(laidOut(papers.findViewById(R.id.list))).contains("روزنامه‌ی صبح|روزنامه‌ی عصر|روزنامه‌ی ورزشی|"));

        intent = open("ویدیوی امروز");
        PlayerActivity player = Robolectric.buildActivity(PlayerActivity.class, intent).setup().get();
        // Runs the main looper 300 ms so the player view's fragment has its view before the
        // VideoView is looked up.
        TestSupport.settle(300);
        SharifPlayerView playerView = player.findViewById(R.id.videoPlayer);
        VideoView video = playerView.getFragment().getView().findViewById(R.id.videoView);
        assertTrue(shadowOf(video).getVideoURIString().endsWith("/media/video-1.wav"));

        // A day without posts says so instead of leaving the tab blank.
        final CalendarViewFragment calendar = (CalendarViewFragment) home.getSupportFragmentManager()
                .findFragmentByTag(CalendarViewFragment.class.getName());
        // Five days after today is a day the test expects to have no posts.
        Calendar later = Calendar.getInstance();
        later.add(Calendar.DAY_OF_MONTH, 5);
        calendar.selectDay(new PersianDate(later));
        TestSupport.until(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return calendar.getView().findViewById(R.id.noData).getVisibility() == View.VISIBLE;
            }
        });
        // The empty state hides the list rather than showing it with no rows.
        assertEquals(View.GONE, calendar.getView().findViewById(R.id.listVideos).getVisibility());
    }
}

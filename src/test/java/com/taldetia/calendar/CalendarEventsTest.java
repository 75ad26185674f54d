/*
 * Robolectric tests of the calendar screens, run against device calendars and events that
 * TestSupport inserts before each activity is built. Helpers start an activity and let its loading
 * settle, open the preview for an event id, reach toolbar menu items by numeric id, and drive
 * picker dialogs through their NumberPickers in layout order. nowruzAt builds times from a fixed
 * local 10:00 base, so expected starts and ends are written as hour offsets. Results are checked
 * both on the screens and by reading events back with CalendarUtils.
 */
package com.taldetia.calendar;

import android.app.Activity;
import android.app.DialogFragment;
import android.content.DialogInterface;
import android.content.Intent;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.NumberPicker;
import android.widget.Spinner;
import android.widget.TextView;

import com.flyco.tablayout.CommonTabLayout;
import com.taldetia.calendar.common.CalendarUtils;
import com.taldetia.calendar.common.EventObj;
import com.taldetia.calendar.common.ProjectInfo;
import com.taldetia.calendar.fragment.CalendarViewFragment;
import com.taldetia.calendar.jalali.PersianDate;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.TimeZone;

import se.emilsjolander.stickylistheaders.StickyListHeadersAdapter;
import se.emilsjolander.stickylistheaders.StickyListHeadersListView;

import static android.provider.CalendarContract.Calendars.CAL_ACCESS_OWNER;
import static android.provider.CalendarContract.Calendars.CAL_ACCESS_READ;
import static com.taldetia.calendar.TestSupport.app;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Device calendar events added, refused, previewed, edited, deleted, listed. */
@RunWith(RobolectricTestRunner.class)
public class CalendarEventsTest {

    /**
     * Toolbar menu item ids: DELETE and SAVE share the value 1 because they belong to different
     * menus, the preview's and the editor's.
     */
    private static final int DELETE = 1, EDIT = 2, SAVE = 1;

    @Before
    public void setUp() {
        TestSupport.startHost();
    }

    /** The given hours after 10:00 on 1 Farvardin 1403 (20 March 2024), a holiday. */
    private static long nowruzAt(double hours) {
        // clear() zeroes the seconds and milliseconds, so the base is exactly 10:00:00.000 in the
        // default time zone, which a test may change before calling this.
        Calendar cal = Calendar.getInstance();
        cal.clear();
        cal.set(2024, Calendar.MARCH, 20, 10, 0);
        // The hours are scaled to milliseconds and truncated; for example, 2.5 gives 9 000 000 ms
        // after 10:00, that is 12:30.
        return cal.getTimeInMillis() + (long) (hours * 3600000);
    }

    private static <T extends Activity> T start(Class<T> type, Intent intent) {
        T activity = Robolectric.buildActivity(type, intent).setup().get();
        // Waiting 300 ms lets the activity's asynchronous loading finish before the test inspects
        // it.
        TestSupport.settle(300);
        return activity;
    }

    private static PreviewEventActivity preview(long id) {
        return start(PreviewEventActivity.class,
                new Intent(app(), PreviewEventActivity.class).putExtra(ProjectInfo.key_id, id));
    }

    private static Menu menu(Activity activity) {
        return ((Toolbar) activity.findViewById(R.id.toolbar)).getMenu();
    }

    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    private static Calendar calendarOf(long millis) {
        Calendar cal = Calendar.getInstance();
        cal.setTimeInMillis(millis);
        return cal;
    }

    /** Sets the shown picker dialog's number pickers, left to right, and taps its OK. */
    private static void pick(Activity activity, String tag, int... values) {
        // The click only committed the dialog fragment, so pending transactions are run first to
        // make it findable by tag.
        activity.getFragmentManager().executePendingTransactions();
        android.app.AlertDialog dialog = (android.app.AlertDialog)
                ((DialogFragment) activity.getFragmentManager().findFragmentByTag(tag)).getDialog();
        ArrayList<View> pickers = new ArrayList<>();
        // Pickers are gathered depth first, so the values apply in the order the pickers appear in
        // the dialog's layout.
        collect(dialog.getWindow().getDecorView(), pickers);
        for (int i = 0; i < values.length; i++) {
            ((NumberPicker) pickers.get(i)).setValue(values[i]);
        }
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        TestSupport.settle(100);
    }

    /**
     * Does not descend into a NumberPicker, so the picker's own children are never collected.
     */
    private static void collect(View view, ArrayList<View> pickers) {
        if (view instanceof NumberPicker) {
            pickers.add(view);
        } else if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collect(((ViewGroup) view).getChildAt(i), pickers);
            }
        }
    }

    @Test
    public void addingAnEventFromTheAgendaLandsInTheChosenCalendarAndTheAgenda() {
        TestSupport.addCalendar("خانه", CAL_ACCESS_OWNER);
        long work = TestSupport.addCalendar("کار", CAL_ACCESS_OWNER);
        TestSupport.addCalendar("تعطیلات رسمی", CAL_ACCESS_READ);
        AgendaActivity agenda = start(AgendaActivity.class, new Intent(app(), AgendaActivity.class));

        agenda.findViewById(R.id.fab).performClick();
        // The agenda's add button starts the editor, and its intent carries the default day under
        // key_date, which the test uses to build the later day.
        Intent add = shadowOf(agenda).getNextStartedActivity();
        EventActivity editor = start(EventActivity.class, add);
        Spinner calendars = editor.findViewById(R.id.spnCalendars);
        // Only the two owned calendars are offered, so index 1 is the second owned one, the work
        // calendar checked below.
        assertEquals(2, calendars.getCount());
        calendars.setSelection(1);
        ((EditText) editor.findViewById(R.id.txtTitle)).setText("دیدار");
        // A start day after the end moves the start there, the end an hour after it.
        PersianDate day = new PersianDate(calendarOf(add.getLongExtra(ProjectInfo.key_date, 0)));
        PersianDate later = day.clone();
        // Five days after the editor's default day.
        later.changeDay(5);
        editor.findViewById(R.id.tvStartDate).performClick();
        pick(editor, "sDatePickerDialog", later.getYear(), later.getMonth(), later.getDayOfMonth());
        // An end day before the start is refused.
        editor.findViewById(R.id.tvEndDate).performClick();
        pick(editor, "eDatePickerDialog", day.getYear(), day.getMonth(), day.getDayOfMonth());
        // The refused end pick leaves the dates as the start pick set them, and the stored event
        // shows that below.
        assertEquals(editor.getString(R.string.msg_error_in_choose_time), ShadowToast.getTextOfLatestToast());
        TestSupport.settle(500);
        menu(editor).performIdentifierAction(SAVE, 0);

        assertTrue(editor.isFinishing());
        ArrayList<EventObj> events = CalendarUtils.getAllEvents(app());
        assertEquals(1, events.size());
        assertEquals("دیدار", events.get(0).getTitle());
        assertEquals(work, events.get(0).getCalendarId());
        assertEquals(later, new PersianDate(calendarOf(events.get(0).getDtStart())));
        // The end was moved to one hour, 3 600 000 ms, after the moved start.
        assertEquals(events.get(0).getDtStart() + 3600000, events.get(0).getDtEnd());

        // Passing the editor's result back to the agenda makes it reload, after which it lists the
        // new event.
        shadowOf(agenda).receiveResult(add, shadowOf(editor).getResultCode(), null);
        TestSupport.settle(300);
        StickyListHeadersListView list = agenda.findViewById(R.id.list);
        assertEquals(1, list.getAdapter().getCount());
        // The row is built straight from the adapter, so no layout pass is needed.
        View row = list.getAdapter().getView(0, null, list.getWrappedList());
        assertEquals("دیدار", ((TextView) row.findViewById(R.id.tvTitle)).getText().toString());
    }

    @Test
    public void editingFromThePreviewSavesTheChangeButRefusesAnEndBeforeTheStart() {
        long id = TestSupport.addEvent(TestSupport.addCalendar("کار", CAL_ACCESS_OWNER), "جلسه",
                nowruzAt(0), nowruzAt(1));
        PreviewEventActivity preview = preview(id);
        menu(preview).performIdentifierAction(EDIT, 0);
        EventActivity editor = start(EventActivity.class, shadowOf(preview).getNextStartedActivity());
        assertEquals("جلسه", text(editor, R.id.txtTitle));

        ((EditText) editor.findViewById(R.id.txtTitle)).setText("جلسه‌ی تازه");
        editor.findViewById(R.id.tvEndTime).performClick();
        // 09:30 is before the 10:00 start, so the save is refused and the stored title stays
        // unchanged.
        pick(editor, "eTimePickerDialog", 9, 30);
        menu(editor).performIdentifierAction(SAVE, 0);
        assertEquals(editor.getString(R.string.msg_error_in_times), ShadowToast.getTextOfLatestToast());
        assertFalse(editor.isFinishing());
        assertEquals("جلسه", CalendarUtils.getEvent(app(), id).getTitle());

        editor.findViewById(R.id.tvEndTime).performClick();
        // 12:30 is 2.5 hours after the 10:00 start, which matches nowruzAt(2.5) below.
        pick(editor, "eTimePickerDialog", 12, 30);
        // Picking the start's day again keeps its time of day.
        editor.findViewById(R.id.tvStartDate).performClick();
        // This is the same day as the stored start, so the start must stay at 10:00.
        pick(editor, "sDatePickerDialog", 1403, 1, 1);
        menu(editor).performIdentifierAction(SAVE, 0);
        assertTrue(editor.isFinishing());
        EventObj stored = CalendarUtils.getEvent(app(), id);
        assertEquals("جلسه‌ی تازه", stored.getTitle());
        assertEquals(nowruzAt(0), stored.getDtStart());
        assertEquals(nowruzAt(2.5), stored.getDtEnd());
    }

    @Test
    public void editingAnEventDeletedMeanwhileClosesTheEditor() {
        long id = TestSupport.addEvent(TestSupport.addCalendar("کار", CAL_ACCESS_OWNER), "جلسه",
                nowruzAt(0), nowruzAt(1));
        PreviewEventActivity preview = preview(id);
        // The event is deleted after the preview has loaded it, so the edit intent names an id
        // that no longer exists.
        CalendarUtils.deleteEvent(app(), id);
        menu(preview).performIdentifierAction(EDIT, 0);
        EventActivity editor = start(EventActivity.class, shadowOf(preview).getNextStartedActivity());
        assertTrue(editor.isFinishing());
        assertNull(CalendarUtils.getEvent(app(), id));
    }

    @Test
    public void previewShowsTheEventAndDeletesItOnlyAfterConfirming() {
        long id = TestSupport.addEvent(TestSupport.addCalendar("کار", CAL_ACCESS_OWNER), "جلسه",
                nowruzAt(0), nowruzAt(1.5));
        PreviewEventActivity preview = preview(id);
        assertEquals("جلسه", text(preview, R.id.tvTitle));
        assertEquals("me@example.com", text(preview, R.id.tvOwner));
        // The preview writes Persian digits; the start must carry both its day and 10:00, and the
        // end, 1.5 hours later, 11:30.
        assertTrue(text(preview, R.id.tvStartTime), text(preview, R.id.tvStartTime).contains("۱ فروردین ۱۴۰۳")
                && text(preview, R.id.tvStartTime).contains("۱۰:۰۰"));
        assertTrue(text(preview, R.id.tvEndTime), text(preview, R.id.tvEndTime).contains("۱۱:۳۰"));

        menu(preview).performIdentifierAction(DELETE, 0);
        AlertDialog confirm = (AlertDialog) ShadowDialog.getLatestDialog();
        // Showing the confirm dialog deletes nothing; only its positive button deletes the event
        // and closes the preview.
        assertNotNull(CalendarUtils.getEvent(app(), id));
        confirm.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        TestSupport.settle(100);
        assertNull(CalendarUtils.getEvent(app(), id));
        assertTrue(preview.isFinishing());
    }

    @Test
    public void aReadOnlyCalendarsEventOffersNeitherEditNorDelete() {
        long id = TestSupport.addEvent(TestSupport.addCalendar("تعطیلات رسمی", CAL_ACCESS_READ), "نوروز",
                nowruzAt(0), nowruzAt(1));
        // For an event in a CAL_ACCESS_READ calendar the preview's menu has neither an edit nor a
        // delete item.
        Menu menu = menu(preview(id));
        assertNull(menu.findItem(EDIT));
        assertNull(menu.findItem(DELETE));
    }

    @Test
    public void eventsTabListsTheSelectedDaysOccasionThenOnlyThatDaysEvents() {
        long calendar = TestSupport.addCalendar("کار", CAL_ACCESS_OWNER);
        long visit = TestSupport.addEvent(calendar, "دید و بازدید", nowruzAt(0), nowruzAt(1));
        // This event starts 24 hours later, on the next day, so it must not be listed for the
        // selected day.
        TestSupport.addEvent(calendar, "سفر", nowruzAt(24), nowruzAt(25));
        HomeActivity home = start(HomeActivity.class, new Intent(app(), HomeActivity.class));
        CalendarViewFragment calendarView = (CalendarViewFragment) home.getSupportFragmentManager()
                .findFragmentByTag(CalendarViewFragment.class.getName());
        View fab = calendarView.getView().findViewById(R.id.fab);
        // The fab stays hidden until the events tab is chosen by clicking its title view's parent.
        assertFalse(fab.isShown());
        ((View) ((CommonTabLayout) home.findViewById(R.id.tabBar))
                .getTitleView(1).getParent()).performClick();
        calendarView.selectDay(new PersianDate(1403, 1, 1));
        TestSupport.settle(1500);
        assertTrue(fab.isShown());

        RecyclerView list = home.findViewById(R.id.listEvents);
        list.measure(0, 0);
        list.layout(0, 0, 1080, 4000);
        // Two rows: the day's occasion first, then its single event.
        assertEquals(2, list.getChildCount());
        String first = ((TextView) list.getChildAt(0).findViewById(R.id.tvTitle)).getText().toString();
        assertTrue(first, first.contains("نوروز"));
        assertEquals("دید و بازدید",
                ((TextView) list.getChildAt(1).findViewById(R.id.tvTitle)).getText().toString());

        shadowOf(home).clearNextStartedActivities();
        list.getChildAt(0).performClick();
        // The occasion row starts nothing, while the event row opens the preview for a result.
        assertNull(shadowOf(home).getNextStartedActivity());
        list.getChildAt(1).performClick();
        assertPreviewOf(visit, shadowOf(home).getNextStartedActivityForResult());

        fab.performClick();
        Intent add = shadowOf(home).getNextStartedActivity();
        assertEquals(EventActivity.class.getName(), add.getComponent().getClassName());
        assertEquals(ProjectInfo.mode_new, add.getIntExtra(ProjectInfo.key_mode, -1));
        assertEquals(new PersianDate(1403, 1, 1), new PersianDate(calendarOf(add.getLongExtra(ProjectInfo.key_date, 0))));
    }

    private static void assertPreviewOf(long id, ShadowActivity.IntentForResult started) {
        assertEquals(PreviewEventActivity.class.getName(), started.intent.getComponent().getClassName());
        assertEquals(id, started.intent.getLongExtra(ProjectInfo.key_id, 0));
        // A fragment's request code keeps its own value in the low 16 bits.
        assertEquals(ProjectInfo.request_id_event_activity, started.requestCode & 0xffff);
    }

    @Test
    public void agendasTodayButtonBringsTodaysEventUpAndTappingARowPreviewsIt() {
        long calendar = TestSupport.addCalendar("کار", CAL_ACCESS_OWNER);
        long now = System.currentTimeMillis(), day = 86400000L, today = 0;
        // One event per day from 30 days before now to 10 days after, each running from one to two
        // hours after now on its day; the id for i = 0 is kept as today's.
        for (int i = -30; i <= 10; i++) {
            long id = TestSupport.addEvent(calendar, "روز " + i, now + i * day + 3600000, now + i * day + 7200000);
            today = i == 0 ? id : today;
        }
        AgendaActivity agenda = start(AgendaActivity.class, new Intent(app(), AgendaActivity.class));
        StickyListHeadersListView list = agenda.findViewById(R.id.list);
        // Opening scrolls to today: 30 earlier days, one row each, put today's row at position 30.
        assertEquals(30, list.getFirstVisiblePosition());

        list.setSelection(0);
        TestSupport.settle(100);
        assertEquals(0, list.getFirstVisiblePosition());
        agenda.findViewById(R.id.btnToday).performClick();
        TestSupport.settle(100);
        assertEquals(30, list.getFirstVisiblePosition());

        ListView rows = list.getWrappedList();
        // Position 30 is today's event, which is the first visible child after the today button.
        rows.performItemClick(rows.getChildAt(0), 30, 30);
        assertPreviewOf(today, shadowOf(agenda).getNextStartedActivityForResult());
    }

    @Test
    public void agendaHeadersFollowTheLocalDayAheadOfAndBehindUtc() {
        // The default zone is saved because both nowruzAt and the agenda read it.
        TimeZone saved = TimeZone.getDefault();
        try {
            // Tehran, UTC+3:30: 00:30 on 2 Farvardin is still 1 Farvardin in UTC.
            TimeZone.setDefault(TimeZone.getTimeZone("Asia/Tehran"));
            long calendar = TestSupport.addCalendar("کار", CAL_ACCESS_OWNER);
            // In Tehran time these start at 23:00 on the first day and at 00:30 on the next, so
            // they need different headers although both fall on the same UTC day.
            TestSupport.addEvent(calendar, "شام", nowruzAt(13), nowruzAt(14));
            TestSupport.addEvent(calendar, "پرواز", nowruzAt(14.5), nowruzAt(16));
            StickyListHeadersListView list = start(AgendaActivity.class,
                    new Intent(app(), AgendaActivity.class)).findViewById(R.id.list);
            StickyListHeadersAdapter adapter = list.getAdapter();
            assertNotEquals(adapter.getHeaderId(0), adapter.getHeaderId(1));
            View header = adapter.getHeaderView(1, null, list.getWrappedList());
            // The second row's header shows the second day's number in Persian digits.
            assertEquals("۲", ((TextView) header.findViewById(R.id.tvDay)).getText().toString());

            // Toronto, behind UTC: scrolled back to 1 Farvardin's second row (the dinner), the
            // toolbar names its month.
            TimeZone.setDefault(TimeZone.getTimeZone("America/Toronto"));
            for (int i = 0; i < 10; i++) {
                // Ten more daily events, computed in Toronto time, give the agenda enough rows to
                // scroll.
                TestSupport.addEvent(calendar, "روز " + i, nowruzAt(24 * i), nowruzAt(24 * i + 1));
            }
            AgendaActivity agenda = start(AgendaActivity.class, new Intent(app(), AgendaActivity.class));
            list = agenda.findViewById(R.id.list);
            list.setSelection(1);
            TestSupport.settle(100);
            assertEquals("فروردین ۱۴۰۳", text(agenda, R.id.tvDate));
        } finally {
            // Restoring the zone keeps later tests in the same JVM on their usual default.
            TimeZone.setDefault(saved);
        }
    }
}

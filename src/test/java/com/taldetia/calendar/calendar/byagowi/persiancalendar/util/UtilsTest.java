/*
 * Exercises the shared Utils instance under Robolectric: holiday and non-holiday occasion titles,
 * and how the Islamic-offset preference moves an Islamic occasion to another Persian day. It also
 * covers how the city coordinate is kept until the Location preference changes, Persian digits and
 * date text, week offsets for the pager across a year end, and the date notification that
 * UpdateUtils posts. Preferences are written directly with commit; only the Islamic offset is
 * followed by a call to updateStoredPreference before it is used.
 */
package com.taldetia.calendar.calendar.byagowi.persiancalendar.util;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.support.v7.preference.PreferenceManager;

import com.taldetia.calendar.calendar.github.praytimes.Coordinate;
import com.taldetia.calendar.jalali.DateConverter;
import com.taldetia.calendar.jalali.IslamicDate;
import com.taldetia.calendar.jalali.PersianDate;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Calendar;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class UtilsTest {

    private final Context app = RuntimeEnvironment.getApplication();
    private final Utils utils = Utils.getInstance(app);

    private void pref(String key, String value) {
        PreferenceManager.getDefaultSharedPreferences(app).edit().putString(key, value).commit();
    }

    /**
     * Joins the holiday titles (true) and the other titles (false) with a bar. "X|" means X is a
     * holiday occasion only, "|X" a non-holiday one, and "|" a day with none.
     */
    private String titles(PersianDate day) {
        return utils.getEventsTitle(day, true) + "|" + utils.getEventsTitle(day, false);
    }

    @Test
    public void dayOccasionsSplitIntoHolidaysAndOthersAndFollowTheIslamicOffset() {
        assertEquals("جشن نوروز|", titles(new PersianDate(1403, 1, 1)));
        assertEquals("|روز بزرگداشت سعدی", titles(new PersianDate(1403, 2, 1)));
        assertEquals("|", titles(new PersianDate(1403, 1, 20)));

        PersianDate ashura = new PersianDate(1403, 1, 1);
        IslamicDate islamic;
        // Walks forward one day at a time from the year's first day until the offset-0 conversion
        // gives Islamic month 1, day 10. That day must carry the day-10 title and the day before
        // it the day-9 title. The start day itself is never tested, because the loop moves first.
        do {
            ashura.changeDay(1);
            islamic = DateConverter.civilToIslamic(DateConverter.persianToCivil(ashura), 0);
        } while (islamic.getMonth() != 1 || islamic.getDayOfMonth() != 10);
        PersianDate dayBefore = ashura.clone();
        dayBefore.changeDay(-1);
        assertEquals("عاشورای حسینی|", titles(ashura));
        assertEquals("تاسوعای حسینی|", titles(dayBefore));

        // With offset 1 every Persian day maps to one Islamic day later. The day before now reads
        // as Islamic day 10, so it must take the title the found day had.
        pref("IslamicOffset", "1");
        // Reloads the stored preferences so that the new offset is applied to the next lookup.
        utils.updateStoredPreference();
        assertEquals("عاشورای حسینی|", titles(dayBefore));
    }

    @Test
    public void coordinateIsKeptUntilTheCityChangesAndNumbersAreShownInPersian() {
        // With no Location stored, the coordinate has Tehran's latitude. The assertSame below
        // shows that a second call returns the same object, not a new one.
        Coordinate tehran = utils.getCoordinate();
        assertEquals(35.6892, tehran.getLatitude(), 1e-6);
        assertSame(tehran, utils.getCoordinate());
        // Changing the Location preference must give a new object with the new city's latitude and
        // longitude on the next call, and that object is then kept in turn.
        pref("Location", "TABRIZ");
        Coordinate tabriz = utils.getCoordinate();
        assertNotSame(tehran, tabriz);
        assertEquals(38.08, tabriz.getLatitude(), 1e-6);
        assertEquals(46.2919, tabriz.getLongitude(), 1e-6);
        assertSame(tabriz, utils.getCoordinate());

        // Digits come out as Persian numerals, and a date reads as day, month name, year.
        assertEquals("۱۴۰۳", utils.formatNumber(1403));
        assertEquals("۱ فروردین ۱۴۰۳", utils.dateToString(new PersianDate(1403, 1, 1)));
    }

    @Test
    public void weekPagesCountBackAcrossTheYearEnd() {
        // 1403/1/1 is a Wednesday; its week (pager page 2500) began on Saturday 1402/12/26.
        PersianDate today = new PersianDate(1403, 1, 1);
        // Each row holds year, month, day and the expected offset of today from that date, counted
        // in weeks that start on Saturday. Days from that Saturday to the following Friday give 0.
        // The day before the Saturday (day 25) falls in the previous week and gives 1, as does day
        // 19; day 18 gives 2. Dates after the week's Friday give negative values, and swapping the
        // arguments must negate the result.
        int[][] days = {{1402, 12, 26, 0}, {1402, 12, 25, 1}, {1402, 12, 19, 1}, {1402, 12, 18, 2},
                {1403, 1, 3, 0}, {1403, 1, 4, -1}, {1403, 1, 17, -2}};
        for (int[] day : days) {
            PersianDate date = new PersianDate(day[0], day[1], day[2]);
            assertEquals(day[3], utils.getWeekOffset(today, date));
            assertEquals(-day[3], utils.getWeekOffset(date, today));
        }
    }

    @Test
    public void dateNotificationShowsToday() {
        // update(true) must post notification 1001, whose title is today's week-day name followed
        // by the formatted date, both taken from Utils.
        UpdateUtils.getInstance(app).update(true);
        PersianDate today = new PersianDate(Calendar.getInstance());
        assertEquals(utils.getWeekDayName(today) + " " + utils.dateToString(today),
                shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE))
                        .getNotification(1001).extras.getString(Notification.EXTRA_TITLE));
    }
}

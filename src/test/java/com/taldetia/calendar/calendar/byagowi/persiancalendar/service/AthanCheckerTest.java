/*
 * Checks under Robolectric that the athan checker sets a repeating wall-clock alarm that fires
 * once a minute and targets its own class. It also checks that announce posts the athan
 * notification only when the given calendar minute is exactly a prayer time. The expected times
 * come from PrayTimesCalculator, using the calculation method and coordinate that the app's Utils
 * reports, rather than from fixed clock values. The JVM default time zone is set to Tehran inside
 * the test and restored afterwards.
 */
package com.taldetia.calendar.calendar.byagowi.persiancalendar.service;

import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.support.v7.preference.PreferenceManager;

import com.taldetia.calendar.calendar.byagowi.persiancalendar.util.Utils;
import com.taldetia.calendar.calendar.github.praytimes.Clock;
import com.taldetia.calendar.calendar.github.praytimes.PrayTime;
import com.taldetia.calendar.calendar.github.praytimes.PrayTimesCalculator;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowNotificationManager;

import java.util.Calendar;
import java.util.Map;
import java.util.TimeZone;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class AthanCheckerTest {

    /**
     * This is captured when the test instance is built, before the test changes the default zone,
     * so restoreZone can put the JVM-wide default back for the tests that run later.
     */
    private final TimeZone zone = TimeZone.getDefault();

    @After
    public void restoreZone() {
        TimeZone.setDefault(zone);
    }

    @Test
    public void athanOfTheChosenCityIsAnnouncedAtItsMinute() {
        Context app = RuntimeEnvironment.getApplication();
        TimeZone.setDefault(TimeZone.getTimeZone("Asia/Tehran"));
        // Selects the city that the expected notification title names, and whose coordinate feeds
        // the calculation further down.
        PreferenceManager.getDefaultSharedPreferences(app).edit().putString("Location", "TABRIZ").commit();

        long now = System.currentTimeMillis();
        AthanChecker.setRepeatAlarmManager(app);
        ShadowAlarmManager.ScheduledAlarm alarm =
                shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE)).peekNextScheduledAlarm();
        assertEquals(AlarmManager.RTC, alarm.type);
        assertEquals(60000, alarm.interval);
        // The first trigger must fall on a whole minute, strictly after the time read before
        // scheduling, and at most one minute after scheduling returns. For example, scheduling at
        // 12:00:30.500 must give 12:01:00.000.
        assertTrue(alarm.triggerAtTime % 60000 == 0 && alarm.triggerAtTime > now
                && alarm.triggerAtTime <= System.currentTimeMillis() + 60000);
        assertEquals(AthanChecker.class.getName(),
                shadowOf(alarm.operation).getSavedIntent().getComponent().getClassName());

        Utils utils = Utils.getInstance(app);
        Calendar day = Calendar.getInstance();
        // Today's times are computed with the same method and coordinate Utils holds, so the test
        // follows the calculator instead of a published table.
        Map<PrayTime, Clock> times = new PrayTimesCalculator(utils.getCalculationMethod())
                .calculate(day.getTime(), utils.getCoordinate());
        NotificationManager manager = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        ShadowNotificationManager notifications = shadowOf(manager);
        PrayTime[] prayers = {PrayTime.FAJR, PrayTime.DHUHR, PrayTime.MAGHRIB};
        String[] titles = {"صبح", "ظهر", "مغرب"};
        for (int i = 0; i < prayers.length; i++) {
            day.set(Calendar.HOUR_OF_DAY, times.get(prayers[i]).getHour());
            // Three minutes after the prayer must post nothing. Calendar is lenient, so a minute
            // past 59 rolls into the next hour: 12:58 plus 3 is set as 12:61, which becomes 13:01.
            day.set(Calendar.MINUTE, times.get(prayers[i]).getMinute() + 3);
            AthanChecker.announce(app, day);
            assertNull(notifications.getNotification(1002));
            // Moving back three minutes lands exactly on the prayer minute, and this time
            // notification 1002 must carry the prayer's Persian name and the city in its title.
            day.add(Calendar.MINUTE, -3);
            AthanChecker.announce(app, day);
            assertEquals("اذان " + titles[i] + " به افق تبریز",
                    notifications.getNotification(1002).extras.getString(Notification.EXTRA_TITLE));
            // Clears notification 1002 so that the next prayer's assertNull does not see the
            // notification left by this one.
            manager.cancelAll();
        }
    }
}

/*
 * Checks that ApplicationService, started by the home screen, reposts its date notification, id
 * 1001, with the new day's title when ACTION_DATE_CHANGED arrives. Instead of moving the clock,
 * the test switches the default zone between two zones 25 hours apart, so the local date surely
 * changes, and computes the expected title in the new zone. restoreZone puts back the JVM default
 * afterwards.
 */
package com.taldetia.calendar.calendar.byagowi.persiancalendar.service;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Intent;
import android.os.Looper;

import com.taldetia.calendar.HomeActivity;
import com.taldetia.calendar.TestSupport;
import com.taldetia.calendar.calendar.byagowi.persiancalendar.util.Utils;
import com.taldetia.calendar.jalali.PersianDate;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.Calendar;
import java.util.TimeZone;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class ApplicationServiceTest {

    /**
     * Captured when the test instance is made, before the test changes the zone.
     */
    private final TimeZone zone = TimeZone.getDefault();

    @After
    public void restoreZone() {
        TimeZone.setDefault(zone);
    }

    @Test
    public void aDateChangeRepostsTheDateNotificationWithTheNewDay() {
        // 25 hours apart: never the same day.
        TimeZone.setDefault(TimeZone.getTimeZone("Pacific/Pago_Pago"));
        TestSupport.startHost();
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        // The service is built from the intent the home screen started, so it gets the same extras
        // the app passes.
        Intent started = shadowOf(home).getNextStartedService();
        assertEquals(ApplicationService.class.getName(), started.getComponent().getClassName());
        // startCommand with flags 0 and start id 1 runs its start handling before the broadcast.
        Robolectric.buildService(ApplicationService.class, started).create().startCommand(0, 1);

        // Kiritimati is UTC+14 and Pago Pago UTC-11, so the same instant falls on different local
        // days.
        TimeZone.setDefault(TimeZone.getTimeZone("Pacific/Kiritimati"));
        home.sendBroadcast(new Intent(Intent.ACTION_DATE_CHANGED));
        // Runs the main looper so the broadcast is delivered and the notification reposted before
        // the check.
        shadowOf(Looper.getMainLooper()).idle();
        Utils utils = Utils.getInstance(home);
        // Today is computed after the zone switch, so the expected title uses the new day.
        PersianDate today = new PersianDate(Calendar.getInstance());
        assertEquals(utils.getWeekDayName(today) + " " + utils.dateToString(today),
                shadowOf(home.getSystemService(NotificationManager.class)).getNotification(1001)
                        .extras.getString(Notification.EXTRA_TITLE));
    }
}

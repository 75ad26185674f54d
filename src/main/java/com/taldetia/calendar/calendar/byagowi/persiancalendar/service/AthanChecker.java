/*
 * Schedules a minute-by-minute alarm that fires this receiver. On each firing it computes today's
 * prayer times for the stored coordinate and calculation method. If the current hour and minute
 * equal fajr, dhuhr or maghrib, it posts a high-priority notification naming that prayer and the
 * city. announce takes the time as a parameter, so the check can run for any given instant.
 */
package com.taldetia.calendar.calendar.byagowi.persiancalendar.service;

import android.app.AlarmManager;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.support.v4.app.NotificationCompat;

import com.taldetia.calendar.R;
import com.taldetia.calendar.calendar.byagowi.persiancalendar.util.Utils;
import com.taldetia.calendar.calendar.github.praytimes.Clock;
import com.taldetia.calendar.calendar.github.praytimes.Coordinate;
import com.taldetia.calendar.calendar.github.praytimes.PrayTime;
import com.taldetia.calendar.calendar.github.praytimes.PrayTimesCalculator;

import java.util.Calendar;
import java.util.Map;

/**
 * Woken every minute by a repeating alarm; announces the athan of the chosen city at fajr, dhuhr
 * and maghrib.
 */
public class AthanChecker extends BroadcastReceiver {

    /**
     * One id for every athan, so a new announcement replaces the last one.
     */
    private static final int NOTIFICATION_ID = 1002;
    private static final String CHANNEL_ID = "athan";

    public static void setRepeatAlarmManager(Context context) {
        AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);

        int flags = PendingIntent.FLAG_UPDATE_CURRENT;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            flags |= PendingIntent.FLAG_IMMUTABLE;
        }
        // Request code 0 and the same explicit intent yield the same PendingIntent on each call,
        // so rescheduling replaces the earlier alarm instead of adding another.
        PendingIntent pendingIntent = PendingIntent.getBroadcast(context, 0,
                new Intent(context, AthanChecker.class), flags);

        // First run at the start of the next minute, then every minute.
        Calendar start = Calendar.getInstance();
        start.set(Calendar.SECOND, 0);
        start.set(Calendar.MILLISECOND, 0);
        // At 10:15:42 the first run is set for 10:16:00.
        start.add(Calendar.MINUTE, 1);
        // RTC does not wake a sleeping device; a firing that arrives late is checked against the
        // minute it actually arrives in.
        alarmManager.setRepeating(AlarmManager.RTC, start.getTimeInMillis(), 60 * 1000, pendingIntent);
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        announce(context, Calendar.getInstance());
    }

    /**
     * Announces the athan when now is the minute of fajr, dhuhr or maghrib in the chosen city.
     */
    static void announce(Context context, Calendar now) {
        Utils utils = Utils.getInstance(context);
        Coordinate coordinate = utils.getCoordinate();
        // With no stored coordinate there are no prayer times, so nothing is announced.
        if (coordinate == null) {
            return;
        }

        Map<PrayTime, Clock> prayTimes = new PrayTimesCalculator(utils.getCalculationMethod())
                .calculate(now.getTime(), coordinate);

        // At most one athan per call: fajr is checked first, then dhuhr, then maghrib.
        if (isNow(prayTimes.get(PrayTime.FAJR), now)) {
            notifyAthan(context, context.getString(R.string.pc_athan_fajr) + " " + utils.getCityName(false));
        } else if (isNow(prayTimes.get(PrayTime.DHUHR), now)) {
            notifyAthan(context, context.getString(R.string.pc_athan_dhuhr) + " " + utils.getCityName(false));
        } else if (isNow(prayTimes.get(PrayTime.MAGHRIB), now)) {
            notifyAthan(context, context.getString(R.string.pc_athan_maghrib) + " " + utils.getCityName(false));
        }
    }

    private static boolean isNow(Clock clock, Calendar now) {
        // Seconds are ignored, so any firing within the minute matches; a prayer at 12:07 matches
        // only during 12:07.
        return clock.getHour() == now.get(Calendar.HOUR_OF_DAY) && clock.getMinute() == now.get(Calendar.MINUTE);
    }

    private static void notifyAthan(Context context, String title) {
        NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // Needed from Android O on, where a notification needs an existing channel to be
            // shown.
            manager.createNotificationChannel(new NotificationChannel(CHANNEL_ID,
                    context.getString(R.string.pc_athan_channel), NotificationManager.IMPORTANCE_HIGH));
        }

        NotificationCompat.Builder builder = new NotificationCompat.Builder(context, CHANNEL_ID)
                .setSmallIcon(R.mipmap.ic_alert_notify)
                .setContentTitle(title)
                .setAutoCancel(true)
                .setPriority(NotificationCompat.PRIORITY_HIGH);

        manager.notify(NOTIFICATION_ID, builder.build());
    }

}

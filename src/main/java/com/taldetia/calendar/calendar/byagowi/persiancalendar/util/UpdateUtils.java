/*
 * Builds and posts the persistent date notification. The title is today's Persian weekday and
 * date, and the text is the civil date beside the Islamic date shifted by the user's offset. One
 * instance is kept per application context and remembers the last date used, so update(false) can
 * repost without recomputing it. Tapping the notification opens HomeActivity.
 */
package com.taldetia.calendar.calendar.byagowi.persiancalendar.util;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.support.v4.app.NotificationCompat;

import com.taldetia.calendar.HomeActivity;
import com.taldetia.calendar.R;
import com.taldetia.calendar.jalali.CivilDate;
import com.taldetia.calendar.jalali.DateConverter;
import com.taldetia.calendar.jalali.PersianDate;

/**
 * Keeps the ongoing notification that shows today's Persian, civil and Islamic dates.
 */
public class UpdateUtils {

    private static final int NOTIFICATION_ID = 1001;
    private static final String CHANNEL_ID = "date";

    private static UpdateUtils instance;

    private final Context context;
    private PersianDate today;

    public static UpdateUtils getInstance(Context context) {
        // Rebuilt when called with a different application context, compared by identity.
        if (instance == null || instance.context != context.getApplicationContext()) {
            instance = new UpdateUtils(context);
        }
        return instance;
    }

    private UpdateUtils(Context context) {
        // Only the application context is held, so the static instance keeps no activity alive.
        this.context = context.getApplicationContext();
    }

    /**
     * Posts the date notification again; with updateDate (or before the first post) the date is
     * taken anew from today.
     */
    public void update(boolean updateDate) {
        Utils utils = Utils.getInstance(context);
        if (updateDate || today == null) {
            today = utils.getToday();
        }
        // The Islamic date is derived from the civil date, not from the Persian date directly.
        CivilDate civilDate = DateConverter.persianToCivil(today);

        String title = utils.getWeekDayName(today) + " " + utils.dateToString(today);
        String text = utils.dateToString(civilDate) + " │ "
                + utils.dateToString(DateConverter.civilToIslamic(civilDate, utils.getIslamicOffset()));

        NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            manager.createNotificationChannel(new NotificationChannel(CHANNEL_ID,
                    context.getString(R.string.pc_date_channel), NotificationManager.IMPORTANCE_LOW));
        }

        int flags = PendingIntent.FLAG_UPDATE_CURRENT;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            flags |= PendingIntent.FLAG_IMMUTABLE;
        }
        Intent intent = new Intent(context, HomeActivity.class);
        // Request code 0 with FLAG_UPDATE_CURRENT reuses one PendingIntent across updates.
        PendingIntent pendingIntent = PendingIntent.getActivity(context, 0, intent, flags);

        // Ongoing and low priority; a notification marked ongoing cannot be swiped away.
        NotificationCompat.Builder builder = new NotificationCompat.Builder(context, CHANNEL_ID)
                .setSmallIcon(R.mipmap.ic_alert_notify)
                .setContentTitle(title)
                .setContentText(text)
                .setContentIntent(pendingIntent)
                .setOngoing(true)
                .setPriority(NotificationCompat.PRIORITY_LOW);

        // A fixed id, so each update replaces the previous notification rather than adding
        // another.
        manager.notify(NOTIFICATION_ID, builder.build());
    }

}

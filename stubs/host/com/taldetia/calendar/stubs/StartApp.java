package com.taldetia.calendar.stubs;

import android.Manifest;
import android.content.ContentValues;
import android.os.Looper;
import android.provider.CalendarContract;
import android.provider.Settings;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.taldetia.calendar.HomeActivity;
import com.taldetia.calendar.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Calendar;
import java.util.concurrent.TimeUnit;

import static org.robolectric.Shadows.shadowOf;

/**
 * Start runner: starts the app as its launcher would, with Robolectric as its host, the stand-in
 * API server (ApiServer) and the stand-in calendar provider (CalendarProviderStub, holding one
 * local calendar with one event today), the calendar permission granted, and prints what the home
 * screen shows. Run it with: mvn -q test -Dtest=StartApp -Dsurefire.failIfNoSpecifiedTests=false
 */
@RunWith(RobolectricTestRunner.class)
public class StartApp {

    @Test
    public void start() throws Exception {
        ApiServer.ensureStarted();
        Robolectric.setupContentProvider(CalendarProviderStub.class, "com.android.calendar");
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(
                Manifest.permission.READ_CALENDAR, Manifest.permission.WRITE_CALENDAR);
        addDeviceCalendar();
        // A device has an id; HomeActivity registers it with the push token.
        Settings.Secure.putString(RuntimeEnvironment.getApplication().getContentResolver(),
                Settings.Secure.ANDROID_ID, "a1b2c3d4e5f60718");

        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        settle(3000);

        System.out.println("== Home screen ==");
        print("Toolbar", home.findViewById(R.id.toolbar));
        print("Selected day", home.findViewById(R.id.tvDay));
        print("Persian date", home.findViewById(R.id.tvDateTitle));
        print("Civil | Islamic", home.findViewById(R.id.tvDateSubTitle));
        print("Tabs", home.findViewById(R.id.tabBar));
        print("Events tab", home.findViewById(R.id.listEvents));
        print("Media tab", home.findViewById(R.id.listVideos));
    }

    /** The device's own calendar, as a phone has one, with an event at noon today. */
    private static void addDeviceCalendar() {
        ContentValues calendar = new ContentValues();
        calendar.put(CalendarContract.Calendars.ACCOUNT_NAME, "me@example.com");
        calendar.put(CalendarContract.Calendars.CALENDAR_DISPLAY_NAME, "تقویم من");
        calendar.put(CalendarContract.Calendars.CALENDAR_COLOR, 0xFF3F51B5);
        calendar.put(CalendarContract.Calendars.CALENDAR_ACCESS_LEVEL, CalendarContract.Calendars.CAL_ACCESS_OWNER);
        long calendarId = Long.parseLong(RuntimeEnvironment.getApplication().getContentResolver()
                .insert(CalendarContract.Calendars.CONTENT_URI, calendar).getLastPathSegment());

        Calendar noon = Calendar.getInstance();
        noon.set(Calendar.HOUR_OF_DAY, 12);
        noon.set(Calendar.MINUTE, 0);
        ContentValues event = new ContentValues();
        event.put(CalendarContract.Events.CALENDAR_ID, calendarId);
        event.put(CalendarContract.Events.TITLE, "جلسه");
        event.put(CalendarContract.Events.DTSTART, noon.getTimeInMillis());
        event.put(CalendarContract.Events.DTEND, noon.getTimeInMillis() + 3600000);
        event.put(CalendarContract.Events.EVENT_TIMEZONE, noon.getTimeZone().getID());
        RuntimeEnvironment.getApplication().getContentResolver().insert(CalendarContract.Events.CONTENT_URI, event);
    }

    /** Runs the main looper for the given time, letting background work (AsyncTask, network) end. */
    private static void settle(long millis) throws InterruptedException {
        for (long t = 0; t < millis; t += 100) {
            shadowOf(Looper.getMainLooper()).idleFor(100, TimeUnit.MILLISECONDS);
            Thread.sleep(20);
        }
    }

    private static void print(String label, View view) {
        StringBuilder sb = new StringBuilder();
        collect(view, sb);
        System.out.println(label + ": " + sb.toString().trim());
    }

    private static void collect(View view, StringBuilder sb) {
        if (view == null || view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof RecyclerView) {
            RecyclerView list = (RecyclerView) view;
            list.measure(0, 0);
            list.layout(0, 0, 1080, 4000);
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            sb.append(((TextView) view).getText()).append(" | ");
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collect(((ViewGroup) view).getChildAt(i), sb);
            }
        }
    }
}

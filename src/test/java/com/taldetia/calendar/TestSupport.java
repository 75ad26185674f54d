/*
 * Static helpers every Robolectric test here calls. startHost must run first: it starts ApiServer,
 * registers CalendarProviderStub under the calendar authority, grants calendar permissions and
 * sets a device id. addCalendar and addEvent insert rows through the content resolver and return
 * the new row's id parsed from the returned uri. settle and until advance the main looper in 100
 * ms steps while sleeping real time so background threads can finish, and signIn goes through the
 * app's ServiceTools to the server and stores the resulting profile in the default preferences.
 */
package com.taldetia.calendar;

import android.Manifest;
import android.content.ContentValues;
import android.content.Context;
import android.os.Looper;
import android.provider.CalendarContract;
import android.provider.Settings;
import android.support.v7.preference.PreferenceManager;

import com.taldetia.calendar.common.HttpResponse;
import com.taldetia.calendar.common.ProjectInfo;
import com.taldetia.calendar.libs.ServiceTools;
import com.taldetia.calendar.stubs.ApiServer;
import com.taldetia.calendar.stubs.CalendarProviderStub;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.util.concurrent.Callable;
import java.util.concurrent.TimeUnit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

/**
 * What the app's tests share: the hosts a device gives the app (the stand-in API server, the
 * calendar provider, a device id, the calendar permission), the device's calendars, a member
 * signed in at the server, and running the main looper while background work ends.
 */
public final class TestSupport {

    /**
     * Holds only static helpers, so no instance is made.
     */
    private TestSupport() {
    }

    public static Context app() {
        return RuntimeEnvironment.getApplication();
    }

    /** The hosts the app needs; call first in each test. */
    public static void startHost() {
        ApiServer.ensureStarted();
        // "com.android.calendar" is the authority CalendarContract's uris use, so the app's
        // calendar queries reach the stub.
        Robolectric.setupContentProvider(CalendarProviderStub.class, "com.android.calendar");
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(
                Manifest.permission.READ_CALENDAR, Manifest.permission.WRITE_CALENDAR);
        // A fixed ANDROID_ID, so code reading the device id gets the same value in every test.
        Settings.Secure.putString(app().getContentResolver(), Settings.Secure.ANDROID_ID, "a1b2c3d4e5f60718");
    }

    /** A calendar of the device, with the given access level (CalendarContract.Calendars.CAL_ACCESS_*). */
    public static long addCalendar(String name, int accessLevel) {
        ContentValues calendar = new ContentValues();
        calendar.put(CalendarContract.Calendars.ACCOUNT_NAME, "me@example.com");
        calendar.put(CalendarContract.Calendars.CALENDAR_DISPLAY_NAME, name);
        calendar.put(CalendarContract.Calendars.CALENDAR_COLOR, 0xFF3F51B5);
        calendar.put(CalendarContract.Calendars.CALENDAR_ACCESS_LEVEL, accessLevel);
        // The insert uri ends in the new row's id; a null uri or a non-numeric last segment makes
        // this throw.
        return Long.parseLong(app().getContentResolver()
                .insert(CalendarContract.Calendars.CONTENT_URI, calendar).getLastPathSegment());
    }

    public static long addEvent(long calendarId, String title, long start, long end) {
        ContentValues event = new ContentValues();
        event.put(CalendarContract.Events.CALENDAR_ID, calendarId);
        event.put(CalendarContract.Events.TITLE, title);
        event.put(CalendarContract.Events.DTSTART, start);
        event.put(CalendarContract.Events.DTEND, end);
        // Uses the default zone at the time of the call, so a test that changes the zone should do
        // it before adding events.
        event.put(CalendarContract.Events.EVENT_TIMEZONE, java.util.TimeZone.getDefault().getID());
        return Long.parseLong(app().getContentResolver()
                .insert(CalendarContract.Events.CONTENT_URI, event).getLastPathSegment());
    }

    /** Runs the main looper for the given (fake) time, giving background work real time to end. */
    public static void settle(long millis) {
        // Steps of 100 ms, rounded up: settle(300) makes three idleFor calls and 60 ms of real
        // sleep, and 250 also makes three.
        for (long t = 0; t < millis; t += 100) {
            shadowOf(Looper.getMainLooper()).idleFor(100, TimeUnit.MILLISECONDS);
            try {
                // The real pause lets background threads post their results before the next step
                // runs them on the looper.
                Thread.sleep(20);
            } catch (InterruptedException e) {
                // Interruption is rethrown unchecked, so callers need no throws clause.
                throw new IllegalStateException(e);
            }
        }
    }

    /** Runs the main looper until the condition holds; fails after 10 s. */
    public static void until(Callable<Boolean> condition) {
        try {
            // Each try runs 100 ms of looper time and sleeps 20 plus 30 ms real time, so 200 tries
            // take about 10 s real and 20 s of looper time.
            for (int i = 0; i < 200; i++) {
                if (condition.call()) {
                    return;
                }
                settle(100);
                Thread.sleep(30);
            }
        } catch (Exception e) {
            // Exceptions from the condition or from sleep become IllegalStateException; the
            // failure below lies outside the try and is not wrapped.
            throw new IllegalStateException(e);
        }
        fail("condition not met in time");
    }

    /**
     * Registers the phone at the server, logs in with the code it printed and stores the profile
     * as the sign-in screens do; premium members also pass the agreement's make-premium call.
     */
    public static String signIn(String phone, boolean premium) {
        ContentValues values = new ContentValues();
        values.put("phone_number", phone);
        // Registration must answer 200, or the test fails here.
        assertEquals(200, ServiceTools.getDataFromUrl(ProjectInfo.url_register_phone_number, values).getStatus());
        // The code is the one ApiServer recorded for this phone.
        values.put("pass_code", ApiServer.lastCodeFor(phone));
        HttpResponse login = ServiceTools.getDataFromUrl(ProjectInfo.url_members_login, values);
        assertEquals(200, login.getStatus());
        String profile = login.getResult();
        if (premium) {
            ContentValues key = new ContentValues();
            // The key from the login profile authorises the make-premium call, whose result then
            // replaces the profile to store.
            key.put(ProjectInfo.key_authorization, ServiceTools.getUserProfile(profile).getKey());
            profile = ServiceTools.getDataFromUrl(ProjectInfo.url_make_premium, key).getResult();
        }
        // commit writes synchronously, so the app reads the new profile at once.
        PreferenceManager.getDefaultSharedPreferences(app()).edit()
                .putString(ProjectInfo.pref_key_profile, profile).commit();
        return profile;
    }
}

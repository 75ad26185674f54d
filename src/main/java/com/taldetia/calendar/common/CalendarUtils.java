/*
 * Reads and writes the device's calendars and events through the ContentResolver. Rows are read
 * through fixed projections whose column positions match the indices used when building
 * CalendarObj and EventObj. Event queries share queryEvents and return rows sorted by start time.
 * Inserts and updates share eventValues, and all write methods turn any exception into -1 or false
 * rather than throwing.
 */
package com.taldetia.calendar.common;

import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.graphics.Color;
import android.net.Uri;
import android.provider.CalendarContract;

import com.taldetia.calendar.jalali.PersianDate;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.TimeZone;

/**
 * The device's calendars and events, through the calendar provider (CalendarContract).
 */
public class CalendarUtils {

    /**
     * getCalendars reads these columns by position (0 id, 1 name, 2 colour), so reordering them
     * changes what each field receives.
     */
    private static final String[] CALENDAR_PROJECTION = new String[]{
            CalendarContract.Calendars._ID,
            CalendarContract.Calendars.CALENDAR_DISPLAY_NAME,
            CalendarContract.Calendars.CALENDAR_COLOR
    };

    /**
     * queryEvents reads columns 0 through 10 by position in exactly this order.
     */
    private static final String[] EVENT_PROJECTION = new String[]{
            CalendarContract.Events._ID,
            CalendarContract.Events.CALENDAR_ID,
            CalendarContract.Events.TITLE,
            CalendarContract.Events.DESCRIPTION,
            CalendarContract.Events.EVENT_LOCATION,
            CalendarContract.Events.DTSTART,
            CalendarContract.Events.DTEND,
            CalendarContract.Events.ALL_DAY,
            CalendarContract.Events.DISPLAY_COLOR,
            CalendarContract.Events.ACCOUNT_NAME,
            CalendarContract.Events.CALENDAR_ACCESS_LEVEL
    };

    /**
     * A provider keeps an event deleted on a synced account until the next sync; such rows are
     * left out of the lists.
     */
    private static final String NOT_DELETED = CalendarContract.Events.DELETED + " = 0";

    /**
     * The device's calendars; with writableOnly, only those an event can be added to.
     */
    public static ArrayList<CalendarObj> getCalendars(Context ctx, boolean writableOnly) {
        ArrayList<CalendarObj> calendars = new ArrayList<>();
        String selection = null;
        String[] selectionArgs = null;
        // Higher access levels are larger numbers, so ">=" keeps contributor calendars and those
        // with more rights; the level is passed as a string argument.
        if (writableOnly) {
            selection = CalendarContract.Calendars.CALENDAR_ACCESS_LEVEL + " >= ?";
            selectionArgs = new String[]{String.valueOf(CalendarContract.Calendars.CAL_ACCESS_CONTRIBUTOR)};
        }
        // query can return null, in which case the method returns an empty list.
        Cursor cursor = ctx.getContentResolver().query(CalendarContract.Calendars.CONTENT_URI,
                CALENDAR_PROJECTION, selection, selectionArgs, null);
        if (cursor != null) {
            try {
                while (cursor.moveToNext()) {
                    CalendarObj calendar = new CalendarObj();
                    calendar.setId(cursor.getLong(0));
                    calendar.setDisplayName(textOf(cursor, 1));
                    calendar.setColor(cursor.getInt(2));
                    calendars.add(calendar);
                }
            } finally {
                // Closed in finally, so the cursor is released even if reading a row throws.
                cursor.close();
            }
        }
        return calendars;
    }

    /**
     * The event with that id, or null when there is none.
     */
    public static EventObj getEvent(Context ctx, long id) {
        // The id is added to the URI, so at most one row comes back.
        ArrayList<EventObj> events = queryEvents(ctx,
                ContentUris.withAppendedId(CalendarContract.Events.CONTENT_URI, id), null, null);
        return events.size() > 0 ? events.get(0) : null;
    }

    /**
     * Every event of every calendar, earliest start first.
     */
    public static ArrayList<EventObj> getAllEvents(Context ctx) {
        return queryEvents(ctx, CalendarContract.Events.CONTENT_URI, NOT_DELETED, null);
    }

    /**
     * The events that overlap the given day (local time), earliest start first.
     */
    public static ArrayList<EventObj> getDayEvents(Context ctx, PersianDate date) {
        Calendar cal = Calendar.getInstance();
        cal.setTimeInMillis(date.getTimeInMillis());
        // Clearing the time fields gives local midnight of the date's day.
        cal.set(Calendar.HOUR_OF_DAY, 0);
        cal.set(Calendar.MINUTE, 0);
        cal.set(Calendar.SECOND, 0);
        cal.set(Calendar.MILLISECOND, 0);
        long dayStart = cal.getTimeInMillis();
        // Adding a calendar day rather than 24 hours keeps dayEnd at the next midnight, even on
        // days whose length changes with daylight saving.
        cal.add(Calendar.DAY_OF_MONTH, 1);
        long dayEnd = cal.getTimeInMillis();

        // An event overlaps the day when it starts before dayEnd and ends after dayStart. An event
        // from 23:00 the day before to 01:00 is included, while one ending exactly at dayStart is
        // not.
        String selection = NOT_DELETED
                + " AND " + CalendarContract.Events.DTSTART + " < ?"
                + " AND " + CalendarContract.Events.DTEND + " > ?";
        return queryEvents(ctx, CalendarContract.Events.CONTENT_URI, selection,
                new String[]{String.valueOf(dayEnd), String.valueOf(dayStart)});
    }

    private static ArrayList<EventObj> queryEvents(Context ctx, Uri uri, String selection,
                                                   String[] selectionArgs) {
        ArrayList<EventObj> events = new ArrayList<>();
        // Rows come back sorted by DTSTART, earliest first.
        Cursor cursor = ctx.getContentResolver().query(uri, EVENT_PROJECTION, selection, selectionArgs,
                CalendarContract.Events.DTSTART + " ASC");
        if (cursor != null) {
            try {
                while (cursor.moveToNext()) {
                    EventObj event = new EventObj();
                    event.setId(cursor.getLong(0));
                    event.setCalendarId(cursor.getLong(1));
                    event.setTitle(textOf(cursor, 2));
                    event.setDescription(textOf(cursor, 3));
                    event.setLocation(textOf(cursor, 4));
                    event.setDtStart(cursor.getLong(5));
                    event.setDtEnd(cursor.getLong(6));
                    // Any non-zero ALL_DAY value counts as all-day.
                    event.setAllDay(cursor.getInt(7) != 0);
                    event.setColor(cursor.getInt(8));
                    event.setAccountName(textOf(cursor, 9));
                    event.setCalendarAccessLevel(cursor.getInt(10));
                    events.add(event);
                }
            } finally {
                cursor.close();
            }
        }
        return events;
    }

    private static String textOf(Cursor cursor, int column) {
        // Null columns become "", so the text fields of CalendarObj and EventObj never hold null.
        String text = cursor.getString(column);
        return text == null ? "" : text;
    }

    /**
     * Shared by insert and update; it leaves out the id and CALENDAR_ID, so an update never moves
     * an event to another calendar. The time zone written is the device's current one.
     */
    private static ContentValues eventValues(EventObj event) {
        ContentValues values = new ContentValues();
        values.put(CalendarContract.Events.TITLE, event.getTitle());
        values.put(CalendarContract.Events.DESCRIPTION, event.getDescription());
        values.put(CalendarContract.Events.EVENT_LOCATION, event.getLocation());
        values.put(CalendarContract.Events.DTSTART, event.getDtStart());
        values.put(CalendarContract.Events.DTEND, event.getDtEnd());
        values.put(CalendarContract.Events.ALL_DAY, event.getAllDay() ? 1 : 0);
        values.put(CalendarContract.Events.EVENT_COLOR, event.getColor());
        values.put(CalendarContract.Events.EVENT_TIMEZONE, TimeZone.getDefault().getID());
        return values;
    }

    /**
     * Adds the event to its calendar; returns the new event's id, or -1 when it was not added.
     */
    public static long insertEvent(Context ctx, EventObj event) {
        try {
            ContentValues values = eventValues(event);
            // Only an insert writes CALENDAR_ID, taken from the event.
            values.put(CalendarContract.Events.CALENDAR_ID, event.getCalendarId());
            Uri uri = ctx.getContentResolver().insert(CalendarContract.Events.CONTENT_URI, values);
            // parseId reads the numeric id from the returned URI, and a null URI counts as not
            // added.
            return uri == null ? -1 : ContentUris.parseId(uri);
        } catch (Exception e) {
            return -1;
        }
    }

    /**
     * Stores the event's fields over the stored event with its id; returns the number of rows
     * changed, or -1 when none was.
     */
    public static long updateEvent(Context ctx, EventObj event) {
        try {
            int count = ctx.getContentResolver().update(
                    ContentUris.withAppendedId(CalendarContract.Events.CONTENT_URI, event.getId()),
                    eventValues(event), null, null);
            // An update that matches no rows also returns -1, the same as a failure.
            return count > 0 ? count : -1;
        } catch (Exception e) {
            return -1;
        }
    }

    /**
     * Removes the event with that id; true when it went.
     */
    public static boolean deleteEvent(Context ctx, long id) {
        try {
            return ctx.getContentResolver().delete(
                    ContentUris.withAppendedId(CalendarContract.Events.CONTENT_URI, id), null, null) > 0;
        } catch (Exception e) {
            return false;
        }
    }

    /**
     * Whether the event's calendar lets its events be changed and deleted.
     */
    public static boolean canModifyCalendar(EventObj event) {
        // Uses the access level copied from the event's row, so an EventObj not read from the
        // provider keeps level 0 and fails this check.
        return event.getCalendarAccessLevel() >= CalendarContract.Calendars.CAL_ACCESS_CONTRIBUTOR;
    }

    /**
     * The colour a calendar app shows for a stored calendar/event colour: a little more saturated
     * and a little darker.
     */
    public static int getDisplayColorFromColor(int color) {
        float[] hsv = new float[3];
        Color.colorToHSV(color, hsv);
        // Saturation is raised by 30% and capped at 1, so 0.5 becomes 0.65 and 0.9 becomes 1.0.
        // Value is cut by 20%, so 1.0 becomes 0.8.
        hsv[1] = Math.min(hsv[1] * 1.3f, 1.0f);
        hsv[2] = hsv[2] * 0.8f;
        // HSVToColor(float[]) returns a fully opaque colour, so any alpha in the input is lost.
        return Color.HSVToColor(hsv);
    }
}

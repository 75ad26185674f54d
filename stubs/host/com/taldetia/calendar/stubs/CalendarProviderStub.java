/*
 * Serves calendar and event uris from an SQLite file. Query, update and delete narrow a /<id> uri
 * by adding an _id condition, with the uri's last segment appended as its argument. Event queries
 * read a view joined to calendars, whose displayColor falls back to the calendar colour.
 */
package com.taldetia.calendar.stubs;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.UriMatcher;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.net.Uri;

/**
 * Stands in for the device's calendar provider (content://com.android.calendar), which Robolectric
 * lacks. Runs and tests register it with
 * Robolectric.setupContentProvider(CalendarProviderStub.class, "com.android.calendar").
 * It keeps the tables calendars and events in a small SQLite database; an events query also
 * answers the columns of the event's calendar and its display colour, as the device's provider
 * does.
 */
public class CalendarProviderStub extends ContentProvider {

    private static final String AUTHORITY = "com.android.calendar";

    private static final int CALENDARS = 1;
    private static final int CALENDAR_ID = 2;
    private static final int EVENTS = 3;
    private static final int EVENT_ID = 4;

    private static final UriMatcher MATCHER = new UriMatcher(UriMatcher.NO_MATCH);

    static {
        MATCHER.addURI(AUTHORITY, "calendars", CALENDARS);
        MATCHER.addURI(AUTHORITY, "calendars/#", CALENDAR_ID);
        MATCHER.addURI(AUTHORITY, "events", EVENTS);
        MATCHER.addURI(AUTHORITY, "events/#", EVENT_ID);
    }

    private SQLiteOpenHelper helper;

    @Override
    public boolean onCreate() {
        helper = new DatabaseHelper(getContext());
        return true;
    }

    private static class DatabaseHelper extends SQLiteOpenHelper {

        DatabaseHelper(Context context) {
            super(context, "calendar_provider_stub.db", null, 1);
        }

        @Override
        public void onCreate(SQLiteDatabase db) {
            db.execSQL("CREATE TABLE calendars ("
                    + "_id INTEGER PRIMARY KEY AUTOINCREMENT, "
                    + "account_name TEXT, "
                    + "account_type TEXT, "
                    + "name TEXT, "
                    + "calendar_displayName TEXT, "
                    + "calendar_color INTEGER, "
                    + "calendar_access_level INTEGER, "
                    + "ownerAccount TEXT, "
                    + "visible INTEGER NOT NULL DEFAULT 1)");
            db.execSQL("CREATE TABLE events ("
                    + "_id INTEGER PRIMARY KEY AUTOINCREMENT, "
                    + "calendar_id INTEGER NOT NULL, "
                    + "title TEXT, "
                    + "description TEXT, "
                    + "eventLocation TEXT, "
                    + "dtstart INTEGER, "
                    + "dtend INTEGER, "
                    + "allDay INTEGER NOT NULL DEFAULT 0, "
                    + "eventColor INTEGER, "
                    + "eventTimezone TEXT, "
                    + "deleted INTEGER NOT NULL DEFAULT 0)");
            db.execSQL("CREATE VIEW view_events AS SELECT events.*, "
                    + "calendars.account_name AS account_name, "
                    + "calendars.account_type AS account_type, "
                    + "calendars.calendar_displayName AS calendar_displayName, "
                    + "calendars.calendar_color AS calendar_color, "
                    + "calendars.calendar_access_level AS calendar_access_level, "
                    + "calendars.ownerAccount AS ownerAccount, "
                    + "calendars.visible AS visible, "
                    + "COALESCE(events.eventColor, calendars.calendar_color) AS displayColor "
                    + "FROM events JOIN calendars ON events.calendar_id = calendars._id");
        }

        @Override
        public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        }
    }

    /** The table a uri names, for writing. */
    private static String tableOf(int match) {
        switch (match) {
            case CALENDARS:
            case CALENDAR_ID:
                return "calendars";
            case EVENTS:
            case EVENT_ID:
                return "events";
            default:
                return null;
        }
    }

    /** The caller's selection, narrowed to the row a /calendars/<id> or /events/<id> uri names. */
    private static String selectionOf(int match, String selection) {
        if (match != CALENDAR_ID && match != EVENT_ID) {
            return selection;
        }
        String byId = "_id = ?";
        return selection == null || selection.isEmpty() ? byId : "(" + selection + ") AND " + byId;
    }

    private static String[] argsOf(Uri uri, int match, String[] selectionArgs) {
        if (match != CALENDAR_ID && match != EVENT_ID) {
            return selectionArgs;
        }
        int count = selectionArgs == null ? 0 : selectionArgs.length;
        String[] args = new String[count + 1];
        if (count > 0) {
            System.arraycopy(selectionArgs, 0, args, 0, count);
        }
        args[count] = uri.getLastPathSegment();
        return args;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs,
                        String sortOrder) {
        int match = MATCHER.match(uri);
        String table = tableOf(match);
        if (table == null) {
            throw new IllegalArgumentException("Unknown uri " + uri);
        }
        if (table.equals("events")) {
            table = "view_events";
        }
        return helper.getReadableDatabase().query(table, projection, selectionOf(match, selection),
                argsOf(uri, match, selectionArgs), null, null, sortOrder);
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        int match = MATCHER.match(uri);
        if (match != CALENDARS && match != EVENTS) {
            throw new IllegalArgumentException("Cannot insert into " + uri);
        }
        // Only calendar_id is enforced here, so an event without one fails the insert and yields
        // null. The Android provider instead throws when an event lacks dtstart, eventTimezone or
        // calendar_id.
        long id = helper.getWritableDatabase().insert(tableOf(match), null, values);
        if (id == -1) {
            return null;
        }
        return ContentUris.withAppendedId(
                Uri.parse("content://" + AUTHORITY + "/" + tableOf(match)), id);
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        int match = MATCHER.match(uri);
        String table = tableOf(match);
        if (table == null) {
            throw new IllegalArgumentException("Unknown uri " + uri);
        }
        return helper.getWritableDatabase().update(table, values, selectionOf(match, selection),
                argsOf(uri, match, selectionArgs));
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        int match = MATCHER.match(uri);
        String table = tableOf(match);
        if (table == null) {
            throw new IllegalArgumentException("Unknown uri " + uri);
        }
        return helper.getWritableDatabase().delete(table, selectionOf(match, selection),
                argsOf(uri, match, selectionArgs));
    }

    @Override
    public String getType(Uri uri) {
        switch (MATCHER.match(uri)) {
            case CALENDARS:
                return "vnd.android.cursor.dir/calendars";
            case CALENDAR_ID:
                return "vnd.android.cursor.item/calendar";
            case EVENTS:
                return "vnd.android.cursor.dir/event";
            case EVENT_ID:
                return "vnd.android.cursor.item/event";
            default:
                return null;
        }
    }
}

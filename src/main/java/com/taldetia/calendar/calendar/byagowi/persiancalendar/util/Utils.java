/*
 * Keeps one shared instance per application context: getInstance builds a new one whenever it is
 * handed a different application context, and the constructor reads the settings once through
 * updateStoredPreference. Theme, template, Islamic offset and calculation method stay cached until
 * updateStoredPreference runs again. The location is read from preferences on every call, and only
 * the coordinate built from it is cached. The city list and the occasion data are parsed from raw
 * resources on first use and kept for the instance's lifetime. Numbers, dates and clocks come out
 * with Persian digits through formatNumber.
 */
package com.taldetia.calendar.calendar.byagowi.persiancalendar.util;

import android.app.Activity;
import android.app.ActivityManager;
import android.content.Context;
import android.content.SharedPreferences;
import android.support.v7.preference.PreferenceManager;

import com.taldetia.calendar.R;
import com.taldetia.calendar.calendar.byagowi.persiancalendar.Constants;
import com.taldetia.calendar.calendar.github.praytimes.CalculationMethod;
import com.taldetia.calendar.calendar.github.praytimes.Clock;
import com.taldetia.calendar.calendar.github.praytimes.Coordinate;
import com.taldetia.calendar.jalali.AbstractDate;
import com.taldetia.calendar.jalali.CivilDate;
import com.taldetia.calendar.jalali.DateConverter;
import com.taldetia.calendar.jalali.IslamicDate;
import com.taldetia.calendar.jalali.PersianDate;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Calendar;
import java.util.LinkedHashMap;
import java.util.Locale;
import java.util.TimeZone;

/**
 * The calendar's settings (read from the default SharedPreferences), Persian formatting of numbers,
 * dates and clocks, the cities and the day's occasions from the raw data files.
 */
public class Utils {

    private static final String PREF_LOCATION = "Location";
    private static final String PREF_THEME = "Theme";
    private static final String PREF_ISLAMIC_OFFSET = "IslamicOffset";
    private static final String PREF_PRAY_TIME_METHOD = "PrayTimeMethod";
    private static final String PREF_TEMPLATE = "Template";

    private static final String DEFAULT_LOCATION = "TEHRAN";
    private static final String DEFAULT_THEME = "AppTheme";
    private static final String DEFAULT_ISLAMIC_OFFSET = "0";
    private static final String DEFAULT_PRAY_TIME_METHOD = "Tehran";
    private static final String DEFAULT_TEMPLATE = "default";

    /**
     * Replaced rather than updated when the context changes, so the parsed city and event caches
     * start over with the new instance.
     */
    private static Utils instance;

    private final Context context;
    private final SharedPreferences prefs;

    // True when the device's time zone is Iran's.
    public boolean iranTime;

    private String theme;
    private String template;
    private int islamicOffset;
    private CalculationMethod calculationMethod;

    private JSONArray cities;
    private JSONObject events;

    private String coordinateKey;
    private Coordinate coordinate;

    public static Utils getInstance(Context context) {
        // Compared by reference against the caller's application context, so any Activity or
        // Service of the same app gets the same instance.
        if (instance == null || instance.context != context.getApplicationContext()) {
            instance = new Utils(context);
        }
        return instance;
    }

    public Utils(Context context) {
        // Only the application context is kept, so the shared instance never holds an Activity
        // alive.
        this.context = context.getApplicationContext();
        prefs = PreferenceManager.getDefaultSharedPreferences(this.context);
        updateStoredPreference();
    }

    /**
     * Must be called after the settings change, because the getters below return these cached
     * copies and not the stored preferences.
     */
    public void updateStoredPreference() {
        theme = prefs.getString(PREF_THEME, DEFAULT_THEME);
        template = prefs.getString(PREF_TEMPLATE, DEFAULT_TEMPLATE);
        // The offset is stored as a string preference, so a value that is not an integer makes
        // parseInt throw NumberFormatException.
        islamicOffset = Integer.parseInt(prefs.getString(PREF_ISLAMIC_OFFSET, DEFAULT_ISLAMIC_OFFSET));
        // The stored name must match a constant exactly, such as "Tehran"; any other name makes
        // valueOf throw IllegalArgumentException.
        calculationMethod = CalculationMethod.valueOf(prefs.getString(PREF_PRAY_TIME_METHOD, DEFAULT_PRAY_TIME_METHOD));
        // An exact ID match, so a zone with the same offset under another ID gives false.
        iranTime = TimeZone.getDefault().getID().equals("Asia/Tehran");
    }

    public void setTheme(Activity activity) {
        // Only the value "AppTheme2" selects the second style; every other value falls back to
        // AppTheme. It must run before the activity inflates its views for the style to apply.
        activity.setTheme(theme.equals("AppTheme2") ? R.style.AppTheme2 : R.style.AppTheme);
    }

    public String getTheme() {
        return theme;
    }

    public String getTemplate() {
        return template;
    }

    public int getIslamicOffset() {
        return islamicOffset;
    }

    public CalculationMethod getCalculationMethod() {
        return calculationMethod;
    }

    /**
     * The chosen city's coordinate, or null when the city is not in the data file. The same object
     * is returned until the "Location" preference changes.
     */
    public Coordinate getCoordinate() {
        String key = getLocationKey();
        // On the first call coordinateKey is null, so the city is always looked up once; a missing
        // city is cached as null under its key until the key changes.
        if (!key.equals(coordinateKey)) {
            JSONObject city = findCity(key);
            // optDouble gives NaN for a field that is absent from the city's entry.
            coordinate = city == null ? null : new Coordinate(city.optDouble("latitude"),
                    city.optDouble("longitude"), city.optDouble("elevation"));
            coordinateKey = key;
        }
        return coordinate;
    }

    /**
     * The chosen city's name, in English when asked, else in Persian; "" when the city is unknown.
     */
    public String getCityName(boolean english) {
        JSONObject city = findCity(getLocationKey());
        if (city == null) {
            return "";
        }
        return city.optString(english ? "en" : "fa");
    }

    /**
     * City key to Persian name, in the data file's order.
     */
    public LinkedHashMap<String, String> getCities() {
        LinkedHashMap<String, String> result = new LinkedHashMap<>();
        JSONArray all = getCityList();
        for (int i = 0; i < all.length(); i++) {
            JSONObject city = all.optJSONObject(i);
            // If a key repeats, the later name replaces the earlier one but the key keeps its
            // first position.
            result.put(city.optString("key"), city.optString("fa"));
        }
        return result;
    }

    public PersianDate getToday() {
        // Built from the device's current time and default time zone.
        return new PersianDate(Calendar.getInstance());
    }

    public String formatNumber(int number) {
        return formatNumber(String.valueOf(number));
    }

    public String formatNumber(String number) {
        StringBuilder sb = new StringBuilder(number.length());
        for (int i = 0; i < number.length(); i++) {
            char c = number.charAt(i);
            if (c >= '0' && c <= '9') {
                // Each ASCII digit is shifted to the same offset from U+06F0, and every other
                // character passes unchanged; for example "12:05" keeps its colon and has each of
                // its four digits replaced, and "-5" keeps its minus sign.
                sb.append((char) ('\u06F0' + (c - '0')));
            } else {
                sb.append(c);
            }
        }
        return sb.toString();
    }

    public String shape(String text) {
        // The text is already Persian Unicode and no reshaping library is at hand, so it is shown as is.
        return text;
    }

    public String getWeekDayName(PersianDate date) {
        // getDayOfWeek counts from 1, so 1 is subtracted to index the array.
        return Constants.DAYS_OF_WEEK_NAME[date.getDayOfWeek() - 1];
    }

    /**
     * "day monthName year" in Persian digits, in the date's own calendar.
     */
    public String dateToString(AbstractDate date) {
        return formatNumber(date.getDayOfMonth()) + " " + date.getMonthName() + " " + formatNumber(date.getYear());
    }

    public String getPersianFormattedClock(Calendar calendar) {
        return formatClock(calendar.get(Calendar.HOUR_OF_DAY), calendar.get(Calendar.MINUTE));
    }

    public String getPersianFormattedClock(Clock clock) {
        return formatClock(clock.getHour(), clock.getMinute());
    }

    private String formatClock(int hour, int minute) {
        // Locale.ENGLISH makes %02d produce ASCII digits, which formatNumber can then convert; for
        // example 7 and 5 give "07:05" before conversion.
        return formatNumber(String.format(Locale.ENGLISH, "%02d:%02d", hour, minute));
    }

    /**
     * Titles of the day's occasions (Persian-calendar ones and, through the Islamic offset,
     * Islamic-calendar ones) joined with " - ": the holidays when holiday is true, the other
     * occasions when it is false; "" when there are none.
     */
    public String getEventsTitle(PersianDate day, boolean holiday) {
        // The Persian day is converted to a civil date and then to an Islamic date with the
        // preference offset applied, so each list below is matched against the date in its own
        // calendar.
        CivilDate civilDate = DateConverter.persianToCivil(day);
        IslamicDate islamicDate = DateConverter.civilToIslamic(civilDate, getIslamicOffset());
        StringBuilder sb = new StringBuilder();
        appendTitles(sb, getEvents().optJSONArray("persian"), day, holiday);
        appendTitles(sb, getEvents().optJSONArray("islamic"), islamicDate, holiday);
        return sb.toString();
    }

    private void appendTitles(StringBuilder sb, JSONArray list, AbstractDate date, boolean holiday) {
        for (int i = 0; i < list.length(); i++) {
            JSONObject event = list.optJSONObject(i);
            // An entry without a "holiday" field counts as a non-holiday occasion, because
            // optBoolean returns false for it.
            if (event.optInt("month") == date.getMonth() && event.optInt("day") == date.getDayOfMonth()
                    && event.optBoolean("holiday") == holiday) {
                // The separator goes only between titles, and since both lists share the builder
                // it also joins the last Persian title to the first Islamic one.
                if (sb.length() > 0) {
                    sb.append(" - ");
                }
                sb.append(event.optString("title"));
            }
        }
    }

    /**
     * Weeks (starting on Saturday) from date's week back to today's week: positive when date is
     * earlier, negative when later.
     */
    public int getWeekOffset(PersianDate today, PersianDate date) {
        PersianDate todayWeek = today.clone();
        // Both dates are moved back to day 1 of their week, so the difference between them is a
        // whole number of weeks.
        todayWeek.changeDay(1 - today.getDayOfWeek());
        PersianDate dateWeek = date.clone();
        dateWeek.changeDay(1 - date.getDayOfWeek());
        // Dividing by 7 is exact because both dates start a week; the sign is then taken from
        // isLargerThan rather than from this difference.
        int weeks = (int) (todayWeek.diffDays(dateWeek) / 7);
        return dateWeek.isLargerThan(todayWeek) ? -weeks : weeks;
    }

    public boolean isServiceRunning(Class<?> serviceClass) {
        ActivityManager manager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        // Integer.MAX_VALUE asks for every running service; a match is made on the fully qualified
        // class name.
        for (ActivityManager.RunningServiceInfo service : manager.getRunningServices(Integer.MAX_VALUE)) {
            if (serviceClass.getName().equals(service.service.getClassName())) {
                return true;
            }
        }
        return false;
    }

    private String getLocationKey() {
        // Read afresh on each call, so getCoordinate and getCityName follow a changed location
        // without updateStoredPreference.
        return prefs.getString(PREF_LOCATION, DEFAULT_LOCATION);
    }

    private JSONObject findCity(String key) {
        JSONArray all = getCityList();
        for (int i = 0; i < all.length(); i++) {
            JSONObject city = all.optJSONObject(i);
            // The first city whose key matches wins.
            if (key.equals(city.optString("key"))) {
                return city;
            }
        }
        return null;
    }

    private JSONArray getCityList() {
        // Parsed once per instance; if parsing fails, the field stays null and the next call tries
        // again.
        if (cities == null) {
            try {
                cities = new JSONArray(readRaw(R.raw.cities));
            } catch (JSONException e) {
                throw new RuntimeException(e);
            }
        }
        return cities;
    }

    private JSONObject getEvents() {
        if (events == null) {
            try {
                events = new JSONObject(readRaw(R.raw.events));
            } catch (JSONException e) {
                throw new RuntimeException(e);
            }
        }
        return events;
    }

    private String readRaw(int id) {
        InputStream in = context.getResources().openRawResource(id);
        try {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            // The resource is copied in 4096-byte chunks until read returns -1, so a file of any
            // size is read in full.
            byte[] buffer = new byte[4096];
            int n;
            while ((n = in.read(buffer)) != -1) {
                out.write(buffer, 0, n);
            }
            in.close();
            // Decoded as UTF-8 so that the Persian names and titles come through intact.
            return out.toString("UTF-8");
        } catch (IOException e) {
            throw new RuntimeException(e);
        }
    }

}

/*
 * Checks the prayer-time calculator for Tehran on one day, against a table allowing two minutes'
 * difference, and checks Makkah's rule that Isha comes a fixed 90 minutes after Sunset. The
 * default zone is set to Tehran before each test and restored after, since the Calendar built in
 * calculate takes that default.
 */
package com.taldetia.calendar.calendar.github.praytimes;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

import java.util.Calendar;
import java.util.Map;
import java.util.TimeZone;

import static org.junit.Assert.assertEquals;

public class PrayTimesCalculatorTest {

    // Tehran as res/raw/cities.json gives it, 1190 m high.
    private static final Coordinate TEHRAN = new Coordinate(35.6892, 51.389, 1190);

    private TimeZone defaultTimeZone;

    @Before
    public void setTimeZone() {
        defaultTimeZone = TimeZone.getDefault();
        TimeZone.setDefault(TimeZone.getTimeZone("Asia/Tehran"));
    }

    @After
    public void restoreTimeZone() {
        TimeZone.setDefault(defaultTimeZone);
    }

    private static Map<PrayTime, Clock> calculate(CalculationMethod method) {
        Calendar calendar = Calendar.getInstance();
        // Only year, month, day, hour and minute are set; the seconds and milliseconds keep the
        // values Calendar.getInstance read from the clock.
        calendar.set(2024, Calendar.NOVEMBER, 27, 10, 0);
        return new PrayTimesCalculator(method).calculate(calendar.getTime(), TEHRAN);
    }

    private static int minutes(Map<PrayTime, Clock> times, PrayTime time) {
        // Converts a clock to minutes since midnight, for example 5:24 to 324, so the tolerances
        // in the assertions count whole minutes.
        return times.get(time).getHour() * 60 + times.get(time).getMinute();
    }

    @Test
    public void tehranTimesMatchThePublishedTable() {
        // Tehran's published times for 27 November 2024.
        Map<PrayTime, Clock> times = calculate(CalculationMethod.Tehran);
        PrayTime[] order = {PrayTime.FAJR, PrayTime.SUNRISE, PrayTime.DHUHR, PrayTime.SUNSET, PrayTime.MAGHRIB, PrayTime.MIDNIGHT};
        int[] published = {5 * 60 + 24, 6 * 60 + 52, 11 * 60 + 52, 16 * 60 + 52, 17 * 60 + 12, 23 * 60 + 8};
        for (int i = 0; i < order.length; i++) {
            // The prayer name serves as the failure message, and each time may differ from the
            // table by up to 2 minutes.
            assertEquals(order[i].name(), published[i], minutes(times, order[i]), 2);
        }
    }

    @Test
    public void makkahIshaIs90MinutesAfterSunset() {
        Map<PrayTime, Clock> times = calculate(CalculationMethod.Makkah);
        // The one-minute tolerance allows for rounding between the two computed times.
        assertEquals(minutes(times, PrayTime.SUNSET) + 90, minutes(times, PrayTime.ISHA), 1);
    }
}

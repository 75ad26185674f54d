package com.taldetia.calendar.calendar.github.praytimes;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

import java.util.Calendar;
import java.util.Map;
import java.util.TimeZone;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

public class PrayTimesCalculatorTest {

    // By hand for Tehran on 2024-12-21: declination -23.44 deg, equation of time +1.8 min, shift +3.5 h - 51.42/15 h.
    private static final int NOON = 12 * 60 + 3;
    private static final int SUNRISE = 7 * 60 + 10;
    private static final int SUNSET = 16 * 60 + 55;

    private static final Coordinate TEHRAN = new Coordinate(35.69, 51.42, 0);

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
        calendar.set(2024, Calendar.DECEMBER, 21, 10, 0);
        return new PrayTimesCalculator(method).calculate(calendar.getTime(), TEHRAN);
    }

    private static int minutes(Map<PrayTime, Clock> times, PrayTime time) {
        return times.get(time).getHour() * 60 + times.get(time).getMinute();
    }

    @Test
    public void tehranTimesAreInOrderAndMatchTheHandComputation() {
        Map<PrayTime, Clock> times = calculate(CalculationMethod.Tehran);
        PrayTime[] order = {PrayTime.FAJR, PrayTime.SUNRISE, PrayTime.DHUHR, PrayTime.SUNSET, PrayTime.MAGHRIB};
        for (int i = 1; i < order.length; i++) {
            assertTrue(order[i].name(), minutes(times, order[i - 1]) < minutes(times, order[i]));
        }
        assertEquals(NOON, minutes(times, PrayTime.DHUHR), 2);
        assertEquals(SUNRISE, minutes(times, PrayTime.SUNRISE), 2);
        assertEquals(SUNSET, minutes(times, PrayTime.SUNSET), 2);
    }

    @Test
    public void makkahIshaIs90MinutesAfterSunset() {
        Map<PrayTime, Clock> times = calculate(CalculationMethod.Makkah);
        assertEquals(minutes(times, PrayTime.SUNSET) + 90, minutes(times, PrayTime.ISHA), 1);
    }
}

/*
 * Holds an hour and a minute. PrayTimesCalculator.toClock creates it, and
 * Utils.getPersianFormattedClock prints it as zero-padded Persian digits.
 */
package com.taldetia.calendar.calendar.github.praytimes;

/**
 * A time of day in hours (0 to 23) and minutes.
 */
public class Clock {

    private final int hour;
    private final int minute;

    public Clock(int hour, int minute) {
        this.hour = hour;
        this.minute = minute;
    }

    public int getHour() {
        return hour;
    }

    public int getMinute() {
        return minute;
    }
}

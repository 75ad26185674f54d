/*
 * Keys of the map PrayTimesCalculator.calculate returns, one per computed time.
 */
package com.taldetia.calendar.calendar.github.praytimes;

public enum PrayTime {
    IMSAK, FAJR, SUNRISE, DHUHR, ASR, SUNSET, MAGHRIB, ISHA, MIDNIGHT
}

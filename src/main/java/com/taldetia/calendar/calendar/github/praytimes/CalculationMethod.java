/*
 * Gives every prayer-time convention a fixed set of numbers that PrayTimesCalculator reads through
 * the package-private getters. Each constant passes, in order, its fajr angle, isha angle, isha
 * minutes, maghrib angle and midnight mode.
 */
package com.taldetia.calendar.calendar.github.praytimes;

/**
 * The conventions for prayer times: sun angles below the horizon for fajr, isha and maghrib, isha
 * as minutes after maghrib, and where midnight falls.
 */
public enum CalculationMethod {
    /**
     * For MWL, fajr is at 18° and isha at 17° below the horizon, maghrib is at sunset, and
     * midnight falls halfway to sunrise.
     */
    MWL(18, 17, 0, 0, false),
    ISNA(15, 15, 0, 0, false),
    Egypt(19.5, 17.5, 0, 0, false),
    /**
     * Its isha angle of 0 is never read, because the non-zero 90 puts isha an hour and a half
     * after maghrib.
     */
    Makkah(18.5, 0, 90, 0, false),
    Karachi(18, 18, 0, 0, false),
    Jafari(16, 14, 0, 4, true),
    /**
     * Maghrib comes when the sun is 4.5° below the horizon rather than at sunset, and midnight is
     * halfway from sunset to fajr.
     */
    Tehran(17.7, 14, 0, 4.5, true);

    private final double fajrAngle;
    private final double ishaAngle;
    private final int ishaMinutes;
    private final double maghribAngle;
    private final boolean midnightToFajr;

    /**
     * @param ishaMinutes    when not 0, isha is this many minutes after maghrib instead of at ishaAngle
     * @param maghribAngle   when 0, maghrib is at sunset
     * @param midnightToFajr midnight halfway from sunset to fajr rather than to sunrise
     */
    CalculationMethod(double fajrAngle, double ishaAngle, int ishaMinutes, double maghribAngle,
                      boolean midnightToFajr) {
        this.fajrAngle = fajrAngle;
        this.ishaAngle = ishaAngle;
        this.ishaMinutes = ishaMinutes;
        this.maghribAngle = maghribAngle;
        this.midnightToFajr = midnightToFajr;
    }

    double getFajrAngle() {
        return fajrAngle;
    }

    double getIshaAngle() {
        return ishaAngle;
    }

    int getIshaMinutes() {
        return ishaMinutes;
    }

    double getMaghribAngle() {
        return maghribAngle;
    }

    boolean isMidnightToFajr() {
        return midnightToFajr;
    }
}

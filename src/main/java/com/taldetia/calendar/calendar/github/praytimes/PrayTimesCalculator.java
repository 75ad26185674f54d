/*
 * Computes each time of the day in local solar hours, using the sun's position at a first-guess
 * moment of that day. It then shifts every time by the time-zone offset less longitude / 15 hours.
 * Imsak and midnight are derived from the shifted times. calculate stores the day's Julian date
 * and latitude in fields that midDay, sunAngleTime and asrTime read, so it must set them before
 * any helper runs.
 */
package com.taldetia.calendar.calendar.github.praytimes;

import java.util.Calendar;
import java.util.Date;
import java.util.EnumMap;
import java.util.Map;
import java.util.TimeZone;

/**
 * Prayer times of a day at a place, from the sun's declination and the equation of time. Times
 * are in the default time zone's offset on that day, rounded to the minute.
 */
public class PrayTimesCalculator {

    private final CalculationMethod method;

    // The day being worked on: Julian date of its local mean midnight at the place's longitude, and the latitude.
    private double julianDate;
    /**
     * Set at the start of calculate; because the helpers read these fields, one instance should
     * run one calculation at a time.
     */
    private double latitude;

    public PrayTimesCalculator(CalculationMethod method) {
        this.method = method;
    }

    public Map<PrayTime, Clock> calculate(Date date, Coordinate coordinate) {
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(date);
        // The offset in effect at that instant, daylight saving included, in hours; for example
        // 12600000 ms gives 3.5.
        double timeZone = TimeZone.getDefault().getOffset(date.getTime()) / 3600000.0;
        latitude = coordinate.getLatitude();
        // Subtracting longitude / 360 of a day moves from 0h UT to local mean midnight; for
        // example, a longitude of 51.42° takes off about 0.1428 day, or about 3 h 26 min.
        julianDate = julian(calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH) + 1,
                calendar.get(Calendar.DAY_OF_MONTH)) - coordinate.getLongitude() / (15 * 24);

        // Each time is worked out with the sun's position at a first guess of that time (hours / 24).
        // Sunrise and sunset at the sea-level angle, as published tables give them.
        double riseSetAngle = 0.833;
        double fajr = sunAngleTime(method.getFajrAngle(), 5 / 24.0, true);
        double sunrise = sunAngleTime(riseSetAngle, 6 / 24.0, true);
        double dhuhr = midDay(12 / 24.0);
        double asr = asrTime(1, 13 / 24.0);
        double sunset = sunAngleTime(riseSetAngle, 18 / 24.0, false);
        // A maghrib angle of 0 means maghrib is at sunset.
        double maghrib = method.getMaghribAngle() == 0 ? sunset
                : sunAngleTime(method.getMaghribAngle(), 18 / 24.0, false);
        // A non-zero minute count takes precedence over the isha angle; for example, 90 minutes
        // gives maghrib + 1.5 h.
        double isha = method.getIshaMinutes() != 0 ? maghrib + method.getIshaMinutes() / 60.0
                : sunAngleTime(method.getIshaAngle(), 18 / 24.0, false);

        // From hours of local solar time to hours of the time zone.
        double shift = timeZone - coordinate.getLongitude() / 15;
        fajr += shift;
        sunrise += shift;
        dhuhr += shift;
        asr += shift;
        sunset += shift;
        maghrib += shift;
        isha += shift;
        // Imsak is always ten minutes before fajr, whatever the method.
        double imsak = fajr - 10 / 60.0;
        // fixHour wraps the gap across midnight: sunset 19.5 and fajr 4.5 give fixHour(-15) = 9,
        // so midnight is 19.5 + 4.5 = 24.0, which toClock shows as 00:00.
        double midnight = method.isMidnightToFajr() ? sunset + fixHour(fajr - sunset) / 2
                : sunset + fixHour(sunrise - sunset) / 2;

        // EnumMap iterates in PrayTime declaration order, from IMSAK through MIDNIGHT.
        Map<PrayTime, Clock> times = new EnumMap<>(PrayTime.class);
        times.put(PrayTime.IMSAK, toClock(imsak));
        times.put(PrayTime.FAJR, toClock(fajr));
        times.put(PrayTime.SUNRISE, toClock(sunrise));
        times.put(PrayTime.DHUHR, toClock(dhuhr));
        times.put(PrayTime.ASR, toClock(asr));
        times.put(PrayTime.SUNSET, toClock(sunset));
        times.put(PrayTime.MAGHRIB, toClock(maghrib));
        times.put(PrayTime.ISHA, toClock(isha));
        times.put(PrayTime.MIDNIGHT, toClock(midnight));
        return times;
    }

    /**
     * Julian date at 0h UT of a Gregorian day.
     */
    private static double julian(int year, int month, int day) {
        // January and February count as months 13 and 14 of the previous year, and b applies the
        // Gregorian correction. For 2000-01-01: year 1999, month 13, a = 19, b = -13, and 2452653
        // + 428 + 1 - 13 - 1524.5 = 2451544.5.
        if (month <= 2) {
            year -= 1;
            month += 12;
        }
        double a = Math.floor(year / 100.0);
        double b = 2 - a + Math.floor(a / 4);
        return Math.floor(365.25 * (year + 4716)) + Math.floor(30.6001 * (month + 1)) + day + b - 1524.5;
    }

    /**
     * {declination in degrees, equation of time in hours} of the sun at a Julian date.
     */
    private static double[] sunPosition(double jd) {
        // d counts days from Julian date 2451545.0, so the linear terms below grow with it, and
        // fixAngle keeps each angle in [0, 360).
        double d = jd - 2451545.0;
        double g = fixAngle(357.529 + 0.98560028 * d);
        double q = fixAngle(280.459 + 0.98564736 * d);
        double l = fixAngle(q + 1.915 * sin(g) + 0.020 * sin(2 * g));
        double e = 23.439 - 0.00000036 * d;
        // atan2 picks the right quadrant; dividing by 15 turns degrees into hours, and fixHour
        // keeps the result in [0, 24), the same units as q / 15.
        double rightAscension = fixHour(Math.toDegrees(Math.atan2(cos(e) * sin(l), cos(l))) / 15);
        double declination = Math.toDegrees(Math.asin(sin(e) * sin(l)));
        double equationOfTime = q / 15 - rightAscension;
        return new double[]{declination, equationOfTime};
    }

    /**
     * Local solar time of the sun's transit, in hours.
     */
    private double midDay(double dayPortion) {
        double equationOfTime = sunPosition(julianDate + dayPortion)[1];
        // For example, an equation of time of 0.25 h puts the transit at 11.75 local solar time.
        return fixHour(12 - equationOfTime);
    }

    /**
     * Local solar time at which the sun is angle degrees below the horizon, before noon when
     * beforeNoon is set, after it otherwise.
     */
    private double sunAngleTime(double angle, double dayPortion, boolean beforeNoon) {
        double declination = sunPosition(julianDate + dayPortion)[0];
        double noon = midDay(dayPortion);
        // Because of -sin(angle), a positive angle means below the horizon and a negative one
        // above it. When the sun never reaches that angle on that day, the acos argument falls
        // outside [-1, 1] and the result is NaN.
        double hourAngle = Math.toDegrees(Math.acos((-sin(angle) - sin(declination) * sin(latitude))
                / (cos(declination) * cos(latitude)))) / 15;
        return noon + (beforeNoon ? -hourAngle : hourAngle);
    }

    /**
     * Afternoon time at which a stick's shadow is its noon shadow plus factor times its length.
     */
    private double asrTime(double factor, double dayPortion) {
        double declination = sunPosition(julianDate + dayPortion)[0];
        // The result is negative, meaning above the horizon. For latitude 35.7 and declination
        // 23.4: tan 12.3° ≈ 0.218, 1 / 1.218 ≈ 0.821, and atan gives about 39.4°, so the angle is
        // -39.4.
        double angle = -Math.toDegrees(Math.atan(1 / (factor + Math.tan(Math.toRadians(Math.abs(latitude - declination))))));
        return sunAngleTime(angle, dayPortion, false);
    }

    private static Clock toClock(double hours) {
        // Rounding to the nearest minute can reach 1440; for example, 23.995 h gives 1439.7, which
        // rounds to 1440, and the modulo turns that into 00:00.
        int minutes = (int) Math.round(fixHour(hours) * 60) % (24 * 60);
        return new Clock(minutes / 60, minutes % 60);
    }

    private static double sin(double degrees) {
        return Math.sin(Math.toRadians(degrees));
    }

    private static double cos(double degrees) {
        return Math.cos(Math.toRadians(degrees));
    }

    /**
     * Wraps into [0, 360); for example, -10 becomes 350. fixHour below does the same within [0,
     * 24), so -1.5 becomes 22.5.
     */
    private static double fixAngle(double angle) {
        return angle - 360 * Math.floor(angle / 360);
    }

    private static double fixHour(double hours) {
        return hours - 24 * Math.floor(hours / 24);
    }
}

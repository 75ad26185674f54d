/*
 * Extends the checked year, month and day with a time of day and moves between days by way of
 * Julian day numbers. toJdn and setFromJdn turn the date into a day count and back, and changeDay,
 * diffDays, getDayOfWeek and getTimeInMillis build on that pair. clone copies every field, so a
 * copy can be shifted without touching the source.
 */
package com.taldetia.calendar.jalali;

import java.util.Calendar;

/**
 * A day of the Persian (solar Hijri) calendar, with the time of day of the Calendar it was made
 * from (or of the moment it was made from numbers), which getTimeInMillis uses.
 */
public class PersianDate extends AbstractDate implements Cloneable {

    private static final String[] MONTH_NAMES = {"فروردین", "اردیبهشت", "خرداد", "تیر", "مرداد", "شهریور",
            "مهر", "آبان", "آذر", "دی", "بهمن", "اسفند"};

    private int hour;
    private int minute;
    private int second;
    private int millisecond;

    public PersianDate(Calendar calendar) {
        int jdn = DateConverter.civilToJdn(calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH) + 1,
                calendar.get(Calendar.DAY_OF_MONTH));
        setFromJdn(jdn);
        setTimeOfDay(calendar);
    }

    public PersianDate(int year, int month, int day) {
        setYear(year);
        setMonth(month);
        setDayOfMonth(day);
        // Takes the clock reading of the current moment, not midnight.
        setTimeOfDay(Calendar.getInstance());
    }

    private void setTimeOfDay(Calendar calendar) {
        hour = calendar.get(Calendar.HOUR_OF_DAY);
        minute = calendar.get(Calendar.MINUTE);
        second = calendar.get(Calendar.SECOND);
        millisecond = calendar.get(Calendar.MILLISECOND);
    }

    public static boolean isLeapYear(int year) {
        return DateConverter.isPersianLeapYear(year);
    }

    public static int getDaysInMonth(int year, int month) {
        // Months 1 to 6 have 31 days and months 7 to 11 have 30; month 12 has 30 only in a leap
        // year, for example 30 in 1403.
        if (month <= 6) {
            return 31;
        }
        if (month <= 11) {
            return 30;
        }
        return isLeapYear(year) ? 30 : 29;
    }

    @Override
    protected int getMonthLength() {
        return getDaysInMonth(getYear(), getMonth());
    }

    @Override
    public String getMonthName() {
        return MONTH_NAMES[getMonth() - 1];
    }

    int toJdn() {
        return DateConverter.persianToJdn(getYear(), getMonth(), getDayOfMonth());
    }

    void setFromJdn(int jdn) {
        int[] date = DateConverter.jdnToPersian(jdn);
        setDate(date[0], date[1], date[2]);
    }

    @Override
    public PersianDate clone() {
        try {
            return (PersianDate) super.clone();
        } catch (CloneNotSupportedException e) {
            // This cannot happen, because the class implements Cloneable.
            throw new AssertionError(e);
        }
    }

    public void changeDay(int days) {
        // Works on day counts, so month and year borders are crossed correctly and the time of day
        // is kept.
        setFromJdn(toJdn() + days);
    }

    public void changeWeek(int weeks) {
        changeDay(weeks * 7);
    }

    /**
     * Moves by whole months; the day stays, cut to the length of the month reached.
     */
    public void changeMonth(int months) {
        // The index counts months from year 0. From 1403/12/30 with months = 1 the index is 16848,
        // giving 1404/1/30. floorDiv and floorMod keep negative moves right, so 1403/1 minus one
        // month gives 1402/12.
        int index = getYear() * 12 + getMonth() - 1 + months;
        int year = Math.floorDiv(index, 12);
        int month = Math.floorMod(index, 12) + 1;
        setDate(year, month, Math.min(getDayOfMonth(), getDaysInMonth(year, month)));
    }

    /**
     * 1 = Saturday ... 7 = Friday.
     */
    public int getDayOfWeek() {
        // Julian day numbers are 0 modulo 7 on Mondays, 5 on Saturdays.
        return (toJdn() + 2) % 7 + 1;
    }

    public long getTimeInMillis() {
        int[] civil = DateConverter.jdnToCivil(toJdn());
        Calendar calendar = Calendar.getInstance();
        // Calendar months start at 0, hence civil[1] - 1; the result is taken in the default time
        // zone.
        calendar.set(civil[0], civil[1] - 1, civil[2], hour, minute, second);
        calendar.set(Calendar.MILLISECOND, millisecond);
        return calendar.getTimeInMillis();
    }

    public long diffDays(PersianDate other) {
        return Math.abs(toJdn() - other.toJdn());
    }

    public boolean isLargerThan(PersianDate other) {
        // Compares days only; the time of day is ignored.
        return toJdn() > other.toJdn();
    }
}

/*
 * Stores a Gregorian day and supplies its month lengths and names; it can be built for today, from
 * a Calendar, or from checked numbers.
 */
package com.taldetia.calendar.jalali;

import java.util.Calendar;

/**
 * A day of the Gregorian calendar.
 */
public class CivilDate extends AbstractDate {

    private static final String[] MONTH_NAMES = {"ژانویه", "فوریه", "مارس", "آوریل", "مه", "ژوئن",
            "ژوئیه", "اوت", "سپتامبر", "اکتبر", "نوامبر", "دسامبر"};

    /**
     * Today, in the default time zone.
     */
    public CivilDate() {
        this(Calendar.getInstance());
    }

    public CivilDate(Calendar calendar) {
        // Calendar.MONTH counts from 0, hence the + 1; setDate skips the checks because Calendar
        // already yields a valid date.
        setDate(calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH) + 1,
                calendar.get(Calendar.DAY_OF_MONTH));
    }

    public CivilDate(int year, int month, int day) {
        setYear(year);
        setMonth(month);
        setDayOfMonth(day);
    }

    static boolean isLeapYear(int year) {
        // Every fourth year is a leap year, except century years not divisible by 400: 2000 is a
        // leap year, 1900 is not.
        return year % 4 == 0 && (year % 100 != 0 || year % 400 == 0);
    }

    @Override
    protected int getMonthLength() {
        int month = getMonth();
        if (month == 2) {
            return isLeapYear(getYear()) ? 29 : 28;
        }
        return month == 4 || month == 6 || month == 9 || month == 11 ? 30 : 31;
    }

    @Override
    public String getMonthName() {
        return MONTH_NAMES[getMonth() - 1];
    }
}

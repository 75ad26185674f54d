/*
 * Keeps the year, month and day shared by the three calendar classes, while each subclass supplies
 * its own month lengths and names. The public setters validate, whereas setDate, visible only
 * inside this package, lets the converter store its results directly.
 */
package com.taldetia.calendar.jalali;

/**
 * A day of one calendar: year, month (1 to 12) and day of month. The setters check their value
 * and throw the out-of-range exceptions of this package.
 */
public abstract class AbstractDate {

    private int year;
    private int month;
    private int day;

    public int getYear() {
        return year;
    }

    public void setYear(int year) {
        // Only year 0 is rejected; negative years pass.
        if (year == 0) {
            throw new YearOutOfRangeException(Constants.YEAR_0_IS_INVALID);
        }
        this.year = year;
    }

    public int getMonth() {
        return month;
    }

    public void setMonth(int month) {
        if (month < 1 || month > 12) {
            throw new MonthOutOfRangeException(Constants.MONTH + " " + month + " " + Constants.IS_OUT_OF_RANGE);
        }
        this.month = month;
    }

    public int getDayOfMonth() {
        return day;
    }

    public void setDayOfMonth(int day) {
        // The upper bound comes from getMonthLength, which reads the year and month already held,
        // so the day must be set last; the subclass constructors set year, then month, then day.
        if (day < 1 || day > getMonthLength()) {
            throw new DayOutOfRangeException(Constants.DAY + " " + day + " " + Constants.IS_OUT_OF_RANGE);
        }
        this.day = day;
    }

    /**
     * Sets all three fields at once, without checks; for dates the converter has worked out.
     */
    void setDate(int year, int month, int day) {
        this.year = year;
        this.month = month;
        this.day = day;
    }

    /**
     * Number of days of the month held, in the year held.
     */
    protected abstract int getMonthLength();

    /**
     * Persian name of the month held.
     */
    public abstract String getMonthName();

    @Override
    public boolean equals(Object obj) {
        // Comparing exact classes keeps a CivilDate and a PersianDate that hold the same three
        // numbers unequal.
        if (obj == null || obj.getClass() != getClass()) {
            return false;
        }
        AbstractDate other = (AbstractDate) obj;
        return year == other.year && month == other.month && day == other.day;
    }

    @Override
    public int hashCode() {
        // For 1403/1/1 this gives (1403 * 12 + 1) * 31 + 1 = 521948.
        return (year * 12 + month) * 31 + day;
    }
}

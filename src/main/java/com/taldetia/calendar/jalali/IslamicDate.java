/*
 * Stores a date of the tabular Islamic calendar and checks days against month lengths that match
 * DateConverter's arithmetic.
 */
package com.taldetia.calendar.jalali;

/**
 * A day of the tabular (arithmetic) Islamic calendar.
 */
public class IslamicDate extends AbstractDate {

    private static final String[] MONTH_NAMES = {"محرم", "صفر", "ربیع\u200cالاول", "ربیع\u200cالثانی",
            "جمادی\u200cالاول", "جمادی\u200cالثانی", "رجب", "شعبان", "رمضان", "شوال", "ذیقعده", "ذیحجه"};

    public IslamicDate(int year, int month, int day) {
        setYear(year);
        setMonth(month);
        setDayOfMonth(day);
    }

    @Override
    protected int getMonthLength() {
        int month = getMonth();
        // Odd months have 30 days and even months 29; only month 12 gains a thirtieth day, in the
        // leap years that isIslamicLeapYear reports.
        if (month == 12) {
            return DateConverter.isIslamicLeapYear(getYear()) ? 30 : 29;
        }
        return month % 2 == 1 ? 30 : 29;
    }

    @Override
    public String getMonthName() {
        return MONTH_NAMES[getMonth() - 1];
    }
}

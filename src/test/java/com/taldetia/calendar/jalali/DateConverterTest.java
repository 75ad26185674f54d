/*
 * Plain JUnit checks of the Persian, civil and Islamic date classes. They cover conversion of the
 * new year's day in both directions, leap years that have a 30th day in the last month, and the
 * Islamic day offset. They also cover day, week and month steps that cross month and year ends and
 * clamp the day, range-checked setters and their messages, a Saturday-first week, and day
 * differences and ordering. assertDate compares year/month/day strings, so a failure shows the
 * whole date at once.
 */
package com.taldetia.calendar.jalali;

import org.junit.Test;

import java.util.Calendar;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

public class DateConverterTest {

    private static void assertDate(int year, int month, int day, AbstractDate date) {
        assertEquals(year + "/" + month + "/" + day,
                date.getYear() + "/" + date.getMonth() + "/" + date.getDayOfMonth());
    }

    @Test
    public void firstOfFarvardinFallsOnTheMarchEquinoxDay() {
        // Each row holds the Persian year, the civil year, and the day of March expected for that
        // new year; the day moves between 20 and 21 from year to year.
        int[][] days = {{1396, 2017, 21}, {1397, 2018, 21}, {1399, 2020, 20}, {1403, 2024, 20}, {1404, 2025, 21}};
        for (int[] day : days) {
            assertDate(day[1], 3, day[2], DateConverter.persianToCivil(new PersianDate(day[0], 1, 1)));
            assertDate(day[0], 1, 1, DateConverter.civilToPersian(new CivilDate(day[1], 3, day[2])));
        }
    }

    @Test
    public void leapYearsHaveEsfand30() {
        assertTrue(PersianDate.isLeapYear(1399));
        assertTrue(PersianDate.isLeapYear(1403));
        assertFalse(PersianDate.isLeapYear(1402));
        // The 30th of the last month of a leap year must convert to the civil day just before the
        // next new year listed in the first test, and back again.
        assertDate(2025, 3, 20, DateConverter.persianToCivil(new PersianDate(1403, 12, 30)));
        assertDate(1403, 12, 30, DateConverter.civilToPersian(new CivilDate(2025, 3, 20)));
        try {
            // In a non-leap year the constructor itself must reject day 30, with a message of the
            // form "day N is out of range!".
            new PersianDate(1402, 12, 30);
            fail();
        } catch (DayOutOfRangeException e) {
            assertEquals("day 30 is out of range!", e.getMessage());
        }
    }

    @Test
    public void islamicDateIsShiftedByTheOffset() {
        IslamicDate date = DateConverter.civilToIslamic(new CivilDate(2024, 3, 11), 0);
        assertDate(1445, 9, 1, date);
        assertEquals("رمضان", date.getMonthName());
        // The offset is added in days after conversion: +1 gives day 2, and -1 crosses back into
        // the previous month's day 29.
        assertDate(1445, 9, 2, DateConverter.civilToIslamic(new CivilDate(2024, 3, 11), 1));
        assertDate(1445, 8, 29, DateConverter.civilToIslamic(new CivilDate(2024, 3, 11), -1));
    }

    @Test
    public void changesCrossMonthAndYearEnds() {
        PersianDate date = new PersianDate(1402, 12, 29);
        // Stepping one day past the last day of a non-leap year moves to month 1, day 1 of the
        // next year.
        date.changeDay(1);
        assertDate(1403, 1, 1, date);
        // One week back from day 1 is seven days earlier: day 29 of the previous year's last month
        // is one day back, so seven days back is day 23.
        date.changeWeek(-1);
        assertDate(1402, 12, 23, date);
        date = new PersianDate(1403, 6, 31);
        // Month 7 has 30 days, so day 31 is clamped to 30 rather than spilling into the next
        // month.
        date.changeMonth(1);
        assertDate(1403, 7, 30, date);
        // Six months on from month 7 wraps past month 12 into month 1 of the next year, keeping
        // day 30.
        date.changeMonth(6);
        assertDate(1404, 1, 30, date);
        // Thirteen months back goes to the last month of a non-leap year, where day 30 does not
        // exist and is clamped to 29.
        date.changeMonth(-13);
        assertDate(1402, 12, 29, date);
    }

    @Test
    public void settersRejectValuesOutOfRange() {
        CivilDate date = new CivilDate(2024, 2, 1);
        try {
            date.setMonth(13);
            fail();
        } catch (MonthOutOfRangeException e) {
            assertEquals("month 13 is out of range!", e.getMessage());
        }
        try {
            date.setYear(0);
            fail();
        } catch (YearOutOfRangeException e) {
            assertEquals(Constants.YEAR_0_IS_INVALID, e.getMessage());
        }
        // The day limit follows the stored year and month: a leap-year February accepts 29 but not
        // 30.
        date.setDayOfMonth(29);
        try {
            date.setDayOfMonth(30);
            fail();
        } catch (DayOutOfRangeException e) {
            assertEquals("day 30 is out of range!", e.getMessage());
        }
    }

    @Test
    public void dayOfWeekStartsOnSaturday() {
        // Day numbers run from 1 on Saturday to 7 on Friday, so consecutive civil days give 1 and
        // 7.
        assertEquals(1, DateConverter.civilToPersian(new CivilDate(2024, 3, 23)).getDayOfWeek());
        assertEquals(7, DateConverter.civilToPersian(new CivilDate(2024, 3, 22)).getDayOfWeek());
    }

    @Test
    public void comparesDaysAndKeepsTheTimeOfDay() {
        PersianDate earlier = new PersianDate(1402, 1, 1);
        PersianDate later = new PersianDate(1403, 1, 1);
        // diffDays returns the distance in either direction; 365 here because the earlier year is
        // not a leap year.
        assertEquals(365, earlier.diffDays(later));
        assertEquals(365, later.diffDays(earlier));
        assertTrue(later.isLargerThan(earlier));
        assertFalse(earlier.isLargerThan(later));
        // isLargerThan is strict: a clone with the same date gives false.
        assertFalse(later.isLargerThan(later.clone()));
        Calendar calendar = Calendar.getInstance();
        // A date built from a Calendar keeps its exact millisecond, not only the day.
        assertEquals(calendar.getTimeInMillis(), new PersianDate(calendar).getTimeInMillis());
    }
}

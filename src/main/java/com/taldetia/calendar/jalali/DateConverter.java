/*
 * Turns each calendar's date into a Julian day number and back, so every conversion passes through
 * a plain day count. The public methods wrap the resulting arrays into date objects, and the start
 * of each Persian year comes from persianYearInfo.
 */
package com.taldetia.calendar.jalali;

/**
 * Converts between the civil, Persian and Islamic calendars through Julian day numbers.
 */
public class DateConverter {

    /**
     * Persian years at which the 33-year leap cycles break, for the arithmetic Persian calendar.
     */
    private static final int[] BREAKS = {-61, 9, 38, 199, 426, 686, 756, 818, 1111, 1181, 1210, 1635, 2060,
            2097, 2192, 2262, 2324, 2394, 2456, 3178};

    /**
     * Julian day number of 1 Muharram 1 AH in the tabular Islamic calendar (16 July 622, Julian).
     */
    private static final int ISLAMIC_EPOCH = 1948440;

    public static CivilDate persianToCivil(PersianDate persian) {
        int[] civil = jdnToCivil(persian.toJdn());
        return new CivilDate(civil[0], civil[1], civil[2]);
    }

    public static PersianDate civilToPersian(CivilDate civil) {
        int[] persian = jdnToPersian(civilToJdn(civil.getYear(), civil.getMonth(), civil.getDayOfMonth()));
        return new PersianDate(persian[0], persian[1], persian[2]);
    }

    /**
     * The Islamic date of the civil day moved by dayOffset days.
     */
    public static IslamicDate civilToIslamic(CivilDate civil, int dayOffset) {
        int[] islamic = jdnToIslamic(civilToJdn(civil.getYear(), civil.getMonth(), civil.getDayOfMonth())
                + dayOffset);
        return new IslamicDate(islamic[0], islamic[1], islamic[2]);
    }

    static int civilToJdn(int year, int month, int day) {
        // Counts years from March so that February falls last; for 1 January 2000 this gives a =
        // 1, y = 6799, m = 10 and a result of 2451545.
        int a = (14 - month) / 12;
        int y = year + 4800 - a;
        int m = month + 12 * a - 3;
        return day + (153 * m + 2) / 5 + 365 * y + y / 4 - y / 100 + y / 400 - 32045;
    }

    /**
     * {year, month, day} of the Gregorian calendar.
     */
    static int[] jdnToCivil(int jdn) {
        int a = jdn + 32044;
        int b = (4 * a + 3) / 146097;
        int c = a - 146097 * b / 4;
        int d = (4 * c + 3) / 1461;
        int e = c - 1461 * d / 4;
        int m = (5 * e + 2) / 153;
        int day = e - (153 * m + 2) / 5 + 1;
        int month = m + 3 - 12 * (m / 10);
        int year = 100 * b + d - 4800 + m / 10;
        return new int[]{year, month, day};
    }

    /**
     * {years since the last leap year (0 for a leap year), day of March on which 1 Farvardin falls}
     * for a Persian year, from the 33-year cycles between the break years.
     */
    private static int[] persianYearInfo(int year) {
        // For 1403 the loop stops in the interval starting at 1210, with jump = 425. Adding the
        // partial cycle of n = 193 brings leapCount to 341. The Gregorian count for 2024 is also
        // 341, so march = 20, and leap works out to 0, making it a leap year.
        int leapCount = -14;
        int previousBreak = BREAKS[0];
        int jump = 0;
        for (int i = 1; i < BREAKS.length; i++) {
            jump = BREAKS[i] - previousBreak;
            if (year < BREAKS[i]) {
                break;
            }
            // Each interval between breaks adds 8 leaps for every full 33 years, plus one more for
            // every 4 leftover years.
            leapCount += jump / 33 * 8 + jump % 33 / 4;
            previousBreak = BREAKS[i];
        }
        int n = year - previousBreak;
        leapCount += n / 33 * 8 + (n % 33 + 3) / 4;
        if (jump % 33 == 4 && jump - n == 4) {
            leapCount++;
        }
        int gregorianYear = year + 621;
        int gregorianLeapCount = gregorianYear / 4 - (gregorianYear / 100 + 1) * 3 / 4 - 150;
        int march = 20 + leapCount - gregorianLeapCount;
        if (jump - n < 6) {
            n = n - jump + (jump + 4) / 33 * 33;
        }
        int leap = ((n + 1) % 33 - 1) % 4;
        // The value -1 arises when n + 1 is a multiple of 33; it becomes 4, so only 0 marks a leap
        // year.
        if (leap == -1) {
            leap = 4;
        }
        return new int[]{leap, march};
    }

    static boolean isPersianLeapYear(int year) {
        return persianYearInfo(year)[0] == 0;
    }

    static int persianToJdn(int year, int month, int day) {
        int firstDay = civilToJdn(year + 621, 3, persianYearInfo(year)[1]);
        // The first six months have 31 days and the later ones 30, so month 8 starts 186 + 30 =
        // 216 days into the year.
        int daysBefore = month <= 7 ? (month - 1) * 31 : 186 + (month - 7) * 30;
        return firstDay + daysBefore + day - 1;
    }

    /**
     * {year, month, day} of the Persian calendar.
     */
    static int[] jdnToPersian(int jdn) {
        // The Persian year is first guessed as the Gregorian year minus 621; days before 1
        // Farvardin belong to the previous Persian year, so the guess is stepped back once. For
        // example, 1 January 2024 falls before 1 Farvardin 1403, which gives 1402.
        int year = jdnToCivil(jdn)[0] - 621;
        int firstDay = persianToJdn(year, 1, 1);
        if (jdn < firstDay) {
            year--;
            firstDay = persianToJdn(year, 1, 1);
        }
        int dayOfYear = jdn - firstDay;
        if (dayOfYear < 186) {
            return new int[]{year, dayOfYear / 31 + 1, dayOfYear % 31 + 1};
        }
        dayOfYear -= 186;
        return new int[]{year, dayOfYear / 30 + 7, dayOfYear % 30 + 1};
    }

    static boolean isIslamicLeapYear(int year) {
        return (14 + 11 * year) % 30 < 11;
    }

    static int islamicToJdn(int year, int month, int day) {
        // Months alternate 30 and 29 days (the first has 30); 11 leap days every 30 years.
        return day + (59 * (month - 1) + 1) / 2 + (year - 1) * 354 + (3 + 11 * year) / 30 + ISLAMIC_EPOCH - 1;
    }

    /**
     * {year, month, day} of the tabular Islamic calendar.
     */
    static int[] jdnToIslamic(int jdn) {
        // Estimates the year from the days since the epoch, then walks the month back from 12
        // until the month's first day is not after jdn.
        int year = (30 * (jdn - ISLAMIC_EPOCH) + 10646) / 10631;
        int month = 12;
        while (month > 1 && islamicToJdn(year, month, 1) > jdn) {
            month--;
        }
        return new int[]{year, month, jdn - islamicToJdn(year, month, 1) + 1};
    }
}

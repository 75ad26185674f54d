/*
 * Shared message text: a not-implemented note, the year-zero error, and "is out of range!" with
 * "month" and "day" words for composing range errors.
 */
package com.taldetia.calendar.jalali;

public class Constants {

    public static final String NOT_IMPLEMENTED_YET = "not implemented yet!";

    public static final String YEAR_0_IS_INVALID = "Year 0 is invalid!";

    public static final String IS_OUT_OF_RANGE = "is out of range!";

    public static final String MONTH = "month";
    public static final String DAY = "day";

}

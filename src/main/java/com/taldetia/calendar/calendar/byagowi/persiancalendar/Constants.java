package com.taldetia.calendar.calendar.byagowi.persiancalendar;

/**
 * Constants shared by the calendar screens.
 */
public class Constants {

    /**
     * Persian weekday names, Saturday first (index = PersianDate.getDayOfWeek() - 1).
     */
    public static final String[] DAYS_OF_WEEK_NAME = {
            "شنبه",
            "یکشنبه",
            "دوشنبه",
            "سه\u200cشنبه",
            "چهارشنبه",
            "پنجشنبه",
            "جمعه"
    };

}

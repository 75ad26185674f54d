/*
 * Carries one event between CalendarUtils and its callers. queryEvents fills every field from a
 * provider row, and eventValues writes title, description, location, times, the all-day flag and
 * colour back. CALENDAR_ID is added only on insert. Default values such as ids of -1, empty
 * strings and 0 times show that a field was never filled from the provider.
 */
package com.taldetia.calendar.common;

/**
 * One event of the device's calendar provider. An entry that is not stored there (the day's
 * occasions) keeps id -1.
 */
public class EventObj {

    private long id = -1;
    /**
     * Stays -1 until set; insertEvent writes it as CALENDAR_ID, and updates never change it in the
     * provider.
     */
    private long calendarId = -1;
    private String title = "";
    private String description = "";
    private String location = "";
    /**
     * DTSTART and DTEND from the provider, in milliseconds since the epoch; getDayEvents compares
     * them against local day bounds.
     */
    private long dtStart;
    private long dtEnd;
    private boolean allDay;
    /**
     * The stored colour (the event's own, else its calendar's), not yet adjusted for display.
     */
    private int color;
    private String accountName = "";
    /**
     * canModifyCalendar compares this against CAL_ACCESS_CONTRIBUTOR. It stays 0 when the event is
     * not read from the provider, so such an event counts as not modifiable.
     */
    private int calendarAccessLevel;

    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

    public long getCalendarId() {
        return calendarId;
    }

    public void setCalendarId(long calendarId) {
        this.calendarId = calendarId;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public String getLocation() {
        return location;
    }

    public void setLocation(String location) {
        this.location = location;
    }

    public long getDtStart() {
        return dtStart;
    }

    public void setDtStart(long dtStart) {
        this.dtStart = dtStart;
    }

    public long getDtEnd() {
        return dtEnd;
    }

    public void setDtEnd(long dtEnd) {
        this.dtEnd = dtEnd;
    }

    public boolean getAllDay() {
        return allDay;
    }

    public void setAllDay(boolean allDay) {
        this.allDay = allDay;
    }

    public int getColor() {
        return color;
    }

    public void setColor(int color) {
        this.color = color;
    }

    public String getAccountName() {
        return accountName;
    }

    public void setAccountName(String accountName) {
        this.accountName = accountName;
    }

    public int getCalendarAccessLevel() {
        return calendarAccessLevel;
    }

    public void setCalendarAccessLevel(int calendarAccessLevel) {
        this.calendarAccessLevel = calendarAccessLevel;
    }
}

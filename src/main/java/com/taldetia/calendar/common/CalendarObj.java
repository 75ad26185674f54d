/*
 * Holds one row read by CalendarUtils.getCalendars: id, display name and stored colour. The id
 * starts at -1 and the name at "" until the setters fill them.
 */
package com.taldetia.calendar.common;

/**
 * One calendar of the device's calendar provider.
 */
public class CalendarObj {

    private long id = -1;
    private String displayName = "";
    private int color;

    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

    public String getDisplayName() {
        return displayName;
    }

    public void setDisplayName(String displayName) {
        this.displayName = displayName;
    }

    public int getColor() {
        return color;
    }

    public void setColor(int color) {
        this.color = color;
    }
}

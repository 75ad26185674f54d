/*
 * Holds one entry of a points history: a type label, a time and the points earned. Time and points
 * are longs, and the type starts empty rather than null.
 */
package com.taldetia.calendar.common;

public class PointObj {

    private String type = "";
    private long time;
    private long points;

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public long getTime() {
        return time;
    }

    public void setTime(long time) {
        this.time = time;
    }

    public long getPoints() {
        return points;
    }

    public void setPoints(long points) {
        this.points = points;
    }
}

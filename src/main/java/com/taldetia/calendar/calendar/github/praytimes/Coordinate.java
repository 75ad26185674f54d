/*
 * Holds a place built by Utils.getCoordinate from the cities file. In PrayTimesCalculator, the
 * longitude sets the shift to clock time (degrees / 15 hours) and the latitude sets the hour
 * angles.
 */
package com.taldetia.calendar.calendar.github.praytimes;

/**
 * A place: latitude and longitude in degrees (north and east positive), elevation in metres.
 */
public class Coordinate {

    private final double latitude;
    private final double longitude;
    private final double elevation;

    public Coordinate(double latitude, double longitude, double elevation) {
        this.latitude = latitude;
        this.longitude = longitude;
        this.elevation = elevation;
    }

    public double getLatitude() {
        return latitude;
    }

    public double getLongitude() {
        return longitude;
    }

    public double getElevation() {
        return elevation;
    }
}

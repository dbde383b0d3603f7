// Stand-in for the AMap map SDK (see AMap): distance and area on the earth, taken as a sphere
// of radius 6371000 m.
package com.amap.api.maps;

import com.amap.api.maps.model.LatLng;

public final class AMapUtils {

    private static final double EARTH_RADIUS = 6371000.0;

    private AMapUtils() {
    }

    /** The great-circle distance between two points, in metres. */
    public static float calculateLineDistance(LatLng a, LatLng b) {
        double lat1 = Math.toRadians(a.latitude);
        double lat2 = Math.toRadians(b.latitude);
        double sinHalfLat = Math.sin((lat2 - lat1) / 2);
        double sinHalfLon = Math.sin(Math.toRadians(b.longitude - a.longitude) / 2);
        double h = sinHalfLat * sinHalfLat + Math.cos(lat1) * Math.cos(lat2) * sinHalfLon * sinHalfLon;
        return (float) (2 * EARTH_RADIUS * Math.asin(Math.min(1.0, Math.sqrt(h))));
    }

    /**
     * The area of the latitude/longitude rectangle that has the two points as opposite corners,
     * in square metres.
     */
    public static float calculateArea(LatLng a, LatLng b) {
        double lonSpan = Math.abs(b.longitude - a.longitude) % 360.0;
        lonSpan = Math.min(lonSpan, 360.0 - lonSpan);
        double sinDiff = Math.abs(Math.sin(Math.toRadians(a.latitude)) - Math.sin(Math.toRadians(b.latitude)));
        return (float) (EARTH_RADIUS * EARTH_RADIUS * Math.toRadians(lonSpan) * sinDiff);
    }
}

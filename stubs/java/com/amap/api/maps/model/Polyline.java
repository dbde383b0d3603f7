// Stand-in for the AMap map SDK (see com.amap.api.maps.AMap): a line on the map. It keeps a
// copy of the points it was made with. remove() takes it off the map that holds it.
package com.amap.api.maps.model;

import java.util.Collections;
import java.util.List;

public final class Polyline {

    private final List<LatLng> points;
    private final int color;
    private final float width;
    private boolean removed;

    public Polyline(PolylineOptions options) {
        this.points = Collections.unmodifiableList(options.getPoints());
        this.color = options.getColor();
        this.width = options.getWidth();
    }

    public List<LatLng> getPoints() {
        return points;
    }

    public int getColor() {
        return color;
    }

    public float getWidth() {
        return width;
    }

    public synchronized void remove() {
        removed = true;
    }

    /** True once removed; the map then drops it. */
    public synchronized boolean isRemoved() {
        return removed;
    }
}

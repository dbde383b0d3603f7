// Stand-in for the AMap map SDK (see com.amap.api.maps.AMap): a marker on the map. remove()
// takes it off the map that holds it.
package com.amap.api.maps.model;

public final class Marker {

    private final MarkerOptions options;
    private LatLng position;
    private boolean removed;

    public Marker(MarkerOptions options) {
        this.options = options;
        this.position = options.getPosition();
    }

    public synchronized LatLng getPosition() {
        return position;
    }

    public synchronized void setPosition(LatLng position) {
        this.position = position;
    }

    public BitmapDescriptor getIcon() {
        return options.getIcon();
    }

    public boolean isDraggable() {
        return options.isDraggable();
    }

    public synchronized void remove() {
        removed = true;
    }

    /** True once removed; the map then drops it. */
    public synchronized boolean isRemoved() {
        return removed;
    }
}

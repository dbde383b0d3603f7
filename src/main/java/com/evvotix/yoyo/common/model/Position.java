package com.evvotix.yoyo.common.model;

import com.amap.api.maps.model.LatLng;

/**
 * One point of a run: where it was and the metres, seconds and steps run until then.
 */
public class Position {
    public LatLng _position;
    public double altitude;
    public String metre;
    public double second;
    public String step;
    /** "stop" marks a pause. */
    public String state;
}

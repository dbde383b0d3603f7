package com.evvotix.yoyo.module.run;

/**
 * Constants of the app-side run tracking.
 */
public class RunConstants {
    /** Weight in kg used for calories when the user has none. */
    public static final String DEFAULT_WEIGHT = "60";
    /** Shortest time between two location fixes, in milliseconds. */
    public static final long LOCATION_MIN_TIME = 2000;
    /** Time between two location requests of the app-side LocationService, in milliseconds. */
    public static final long LOCATION_INTERVAL = 2000;
    /** Unit of the pace a record carries. */
    public static final String PACE_UNIT = "km";
}

package com.evvotix.yoyo.common.model;

/**
 * A city of the world run, placed on the world map at (x, y).
 */
public class CircuitCity {
    public int cityCode;
    public String cityName;
    public String countryName;
    /** Suffix of the mipmap circuit_city_&lt;icon&gt;. */
    public String icon;
    /** Metres to the next city; 0 for the last. */
    public int nextCityDistance;
    /** Metres from the previous city; 0 for the first. */
    public int preCityDistance;
    /** The city the user has reached, set when this city is entered on the map. */
    public int currLocationCity;
    public float x;
    public float y;
}

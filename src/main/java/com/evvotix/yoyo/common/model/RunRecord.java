package com.evvotix.yoyo.common.model;

import java.util.ArrayList;
import java.util.List;

/**
 * A run: its summary fields as the server names them, its track and its kilometre points.
 */
public class RunRecord implements java.io.Serializable {
    public String id;
    /** Start, in milliseconds. */
    public long starttime;
    /** End, in seconds. */
    public String endtime;
    /** Running time, in milliseconds. */
    public long totalTime;
    /** Running time, in seconds. */
    public double second;
    public String metre;
    public String totalDistance;
    public String step;
    public String cal;
    public String per;
    public String pace;
    public String averPace;
    public String speed;
    public String lap;
    public String mapid;
    /** "1" outdoor, "2" indoor, "3"/"4" world run. */
    public String maptype;
    public String cityId;
    /** 3 marks a world-run record. */
    public int tag;
    public List<Position> pointsList = new ArrayList<>();
    public List<Position> kmPoints = new ArrayList<>();
}

/*
 * Holds one run's summary, its track and its kilometre points, and carries them through a Parcel
 * so a record can go between screens. writeToParcel and createFromParcel must handle the same
 * values in the same order: id, the three time values, twenty text fields packed as one string
 * array, tag, then the track points and the kilometre points, each list as a count followed by its
 * points.
 */
package com.evvotix.yoyo.common.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.amap.api.maps.model.LatLng;

import java.util.ArrayList;
import java.util.List;

/**
 * A run: its summary fields as the server names them, its track and its kilometre points.
 */
public class RunRecord implements Parcelable {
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
    public String fastPace;
    public String slowPace;
    public String speed;
    public String lap;
    public String mapid;
    /** "1" outdoor, "2" indoor, "3"/"4" world run. */
    public String maptype;
    public String cityId;
    /** A world run: the metres run so far in its city, toward the next one. */
    public String city_metre;
    public String uid;
    public String status;
    /** "0" when the run broke the rules (the record shows a warning). */
    public String rule;
    /** A course record's title and its count of courses. */
    public String course_title;
    public String course_cnt;
    /** 3 marks a world-run record. */
    public int tag;
    public List<Position> pointsList = new ArrayList<>();
    public List<Position> kmPoints = new ArrayList<>();

    /**
     * Leaves every text field null and both point lists empty; createFromParcel starts from this
     * and fills the lists by appending.
     */
    public RunRecord() {
    }

    /** Passes a record between screens (the "record" extra), points included. */
    public static final Creator<RunRecord> CREATOR = new Creator<RunRecord>() {
        @Override
        public RunRecord createFromParcel(Parcel in) {
            RunRecord r = new RunRecord();
            r.id = in.readString();
            r.starttime = in.readLong();
            r.endtime = in.readString();
            r.totalTime = in.readLong();
            r.second = in.readDouble();
            // The twenty text fields arrive as one array whose positions match the array built in
            // writeToParcel; a new text field must take the same index in both, or every later
            // field shifts.
            String[] texts = in.createStringArray();
            r.metre = texts[0]; r.totalDistance = texts[1]; r.step = texts[2]; r.cal = texts[3]; r.per = texts[4];
            r.pace = texts[5]; r.averPace = texts[6]; r.speed = texts[7]; r.lap = texts[8]; r.mapid = texts[9];
            r.maptype = texts[10]; r.cityId = texts[11];
            r.fastPace = texts[12]; r.slowPace = texts[13]; r.city_metre = texts[14]; r.uid = texts[15]; r.status = texts[16];
            r.rule = texts[17]; r.course_title = texts[18]; r.course_cnt = texts[19];
            // tag is read after the array because writeToParcel writes it there.
            r.tag = in.readInt();
            // The track points come before the kilometre points, as they were written; readPoints
            // appends to these lists, which are empty on a new record.
            readPoints(in, r.pointsList);
            readPoints(in, r.kmPoints);
            return r;
        }

        @Override
        public RunRecord[] newArray(int size) {
            return new RunRecord[size];
        }
    };

    @Override
    public void writeToParcel(Parcel out, int flags) {
        out.writeString(id);
        out.writeLong(starttime);
        out.writeString(endtime);
        out.writeLong(totalTime);
        out.writeDouble(second);
        // Indexes 0 to 19, with fastPace at 12 after cityId, so this order must stay exactly as
        // createFromParcel reads it.
        out.writeStringArray(new String[]{metre, totalDistance, step, cal, per, pace, averPace, speed, lap, mapid, maptype, cityId,
                fastPace, slowPace, city_metre, uid, status, rule, course_title, course_cnt});
        out.writeInt(tag);
        writePoints(out, pointsList);
        writePoints(out, kmPoints);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    private static void writePoints(Parcel out, List<Position> points) {
        // The count goes first so readPoints knows how many points follow; an empty list writes
        // just 0.
        out.writeInt(points.size());
        for (Position p : points) {
            // A 1 or 0 marks whether a coordinate follows, since a point may have no LatLng;
            // without it the reader could not tell which doubles belong to the coordinate.
            out.writeInt(p._position == null ? 0 : 1);
            if (p._position != null) {
                out.writeDouble(p._position.latitude);
                out.writeDouble(p._position.longitude);
            }
            out.writeDouble(p.altitude);
            out.writeString(p.metre);
            out.writeDouble(p.second);
            out.writeString(p.step);
            out.writeString(p.state);
        }
    }

    private static void readPoints(Parcel in, List<Position> points) {
        // Reads the count, then that many points with their fields in the order writePoints wrote
        // them; a count of 0 adds nothing.
        for (int n = in.readInt(); n > 0; n--) {
            Position p = new Position();
            if (in.readInt() == 1) {
                p._position = new LatLng(in.readDouble(), in.readDouble());
            }
            p.altitude = in.readDouble();
            p.metre = in.readString();
            p.second = in.readDouble();
            p.step = in.readString();
            p.state = in.readString();
            points.add(p);
        }
    }
}

/*
 * Carries one run record: its type, state, times, step count, distance, speeds, lap, map fields
 * and a settings string. Every field is a nullable wrapper, so an unset value is null rather than
 * zero. It can be passed between Android components as a Parcelable; writeToParcel, the Parcel
 * constructor and readFromParcel must all visit the fields in the same order. RunDaoExcutor fills
 * it on creation, stores it and picks runs by its state value.
 */
package com.wq.runlibrary.model;

import android.os.Parcel;
import android.os.Parcelable;
import android.util.Log;

public class RunInfo implements Parcelable {

    /**
     * Null until the row is inserted; RunDaoExcutor.createNewRuninfo sets it from the returned row
     * id.
     */
    private Long id;
    private Integer runType;
    /**
     * RunDaoExcutor sets 0 for a new run, queries 1 or 2 for the open run, and deletes the run
     * found with 3 in emptyRunInfo().
     */
    private Integer state;
    /**
     * startTime and endTime hold millisecond timestamps from System.currentTimeMillis when
     * createNewRuninfo sets them.
     */
    private Long startTime;
    private Long pausedTime;
    private Long endTime;
    private Integer step;
    /**
     * Settings string written from RunSetting.readSelf and parsed back by getRunSetting.
     */
    private String runExt;
    private Float distance;
    private Float fastSpeed;
    private Float lowSpeed;
    private Integer lap;
    private Integer mapId;
    private Integer mapType;
    private Float speed;
    /**
     * All fields stay null until set.
     */
    public RunInfo() {
    }

    /**
     * Key-only constructor; every other field stays null.
     */
    public RunInfo(Long id) {
        this.id = id;
    }

    /**
     * Takes all fields in declaration order, id first; since several parameters share a type,
     * arguments passed out of order land in the wrong fields without any error.
     */
    public RunInfo(Long id, Integer runType, Integer state, Long startTime, Long pausedTime, Long endTime, Integer step, String runExt, Float distance, Float fastSpeed, Float lowSpeed, Integer lap, Integer mapId, Integer mapType, Float speed) {
        this.id = id;
        this.runType = runType;
        this.state = state;
        this.startTime = startTime;
        this.pausedTime = pausedTime;
        this.endTime = endTime;
        this.step = step;
        this.runExt = runExt;
        this.distance = distance;
        this.fastSpeed = fastSpeed;
        this.lowSpeed = lowSpeed;
        this.lap = lap;
        this.mapId = mapId;
        this.mapType = mapType;
        this.speed = speed;
    }

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public Integer getRunType() {
        return runType;
    }

    public void setRunType(Integer runType) {
        this.runType = runType;
    }

    public Integer getState() {
        return state;
    }

    public void setState(Integer state) {
        this.state = state;
    }

    public Long getStartTime() {
        return startTime;
    }

    public void setStartTime(Long startTime) {
        this.startTime = startTime;
    }

    public Long getPausedTime() {
        return pausedTime;
    }

    public void setPausedTime(Long pausedTime) {
        this.pausedTime = pausedTime;
    }

    public Long getEndTime() {
        return endTime;
    }

    public void setEndTime(Long endTime) {
        this.endTime = endTime;
    }

    public Integer getStep() {
        return step;
    }

    public void setStep(Integer step) {
        this.step = step;
    }

    public String getRunExt() {
        return runExt;
    }

    public void setRunExt(String runExt) {
        this.runExt = runExt;
    }

    public Float getDistance() {
        return distance;
    }

    public void setDistance(Float distance) {
        this.distance = distance;
    }

    public Float getFastSpeed() {
        return fastSpeed;
    }

    public void setFastSpeed(Float fastSpeed) {
        this.fastSpeed = fastSpeed;
    }

    public Float getLowSpeed() {
        return lowSpeed;
    }

    public void setLowSpeed(Float lowSpeed) {
        this.lowSpeed = lowSpeed;
    }

    public Integer getLap() {
        return lap;
    }

    public void setLap(Integer lap) {
        this.lap = lap;
    }

    public Integer getMapId() {
        return mapId;
    }

    public void setMapId(Integer mapId) {
        this.mapId = mapId;
    }

    public Integer getMapType() {
        return mapType;
    }

    public void setMapType(Integer mapType) {
        this.mapType = mapType;
    }

    public Float getSpeed() {
        return speed;
    }

    public void setSpeed(Float speed) {
        this.speed = speed;
    }

    /**
     * Builds a new RunSetting from runExt on each call. Changes to it do not reach runExt unless
     * written back with setRunExt. An unset runExt gives the default settings.
     */
    public RunSetting getRunSetting(){
        // Logs the raw runExt at error level on every call.
        Log.e("run_ext", "-------------------------\n" + "...." + runExt + "....\n" + "--------------------------");
        return new RunSetting(runExt == null ? "{}" : runExt);
    }

    @Override
    public int describeContents() {
        // No file descriptors are written, so no content flags are reported.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // writeValue tags each value with its type and handles null, so null wrappers come back as
        // null.
        dest.writeValue(this.id);
        dest.writeValue(this.runType);
        dest.writeValue(this.state);
        dest.writeValue(this.startTime);
        dest.writeValue(this.pausedTime);
        dest.writeValue(this.endTime);
        dest.writeValue(this.step);
        // writeString also keeps null, which readString gives back as null.
        dest.writeString(this.runExt);
        dest.writeValue(this.distance);
        dest.writeValue(this.fastSpeed);
        dest.writeValue(this.lowSpeed);
        dest.writeValue(this.lap);
        dest.writeValue(this.mapId);
        dest.writeValue(this.mapType);
        dest.writeValue(this.speed);
    }

    /**
     * Reads in exactly the write order; a field read out of order picks up another field's value
     * or fails on the cast.
     */
    protected RunInfo(Parcel in) {
        this.id = (Long) in.readValue(Long.class.getClassLoader());
        this.runType = (Integer) in.readValue(Integer.class.getClassLoader());
        this.state = (Integer) in.readValue(Integer.class.getClassLoader());
        this.startTime = (Long) in.readValue(Long.class.getClassLoader());
        this.pausedTime = (Long) in.readValue(Long.class.getClassLoader());
        this.endTime = (Long) in.readValue(Long.class.getClassLoader());
        this.step = (Integer) in.readValue(Integer.class.getClassLoader());
        this.runExt = in.readString();
        this.distance = (Float) in.readValue(Float.class.getClassLoader());
        this.fastSpeed = (Float) in.readValue(Float.class.getClassLoader());
        this.lowSpeed = (Float) in.readValue(Float.class.getClassLoader());
        this.lap = (Integer) in.readValue(Integer.class.getClassLoader());
        this.mapId = (Integer) in.readValue(Integer.class.getClassLoader());
        this.mapType = (Integer) in.readValue(Integer.class.getClassLoader());
        this.speed = (Float) in.readValue(Float.class.getClassLoader());
    }

    /**
     * Android uses CREATOR to rebuild RunInfo objects and arrays from a Parcel, for example when
     * one is carried in an Intent or Bundle.
     */
    public static final Creator<RunInfo> CREATOR = new Creator<RunInfo>() {
        @Override
        public RunInfo createFromParcel(Parcel source) {
            return new RunInfo(source);
        }

        @Override
        public RunInfo[] newArray(int size) {
            // Array slots start as null.
            return new RunInfo[size];
        }
    };

    /**
     * Overwrites every field of this existing object in place, in the same order as writeToParcel;
     * the Parcel must be positioned at the start of a written RunInfo.
     */
    public void readFromParcel(Parcel in){
        id = (Long) in.readValue(Long.class.getClassLoader());
        runType = (Integer) in.readValue(Integer.class.getClassLoader());
        state = (Integer) in.readValue(Integer.class.getClassLoader());
        startTime = (Long) in.readValue(Long.class.getClassLoader());
        pausedTime = (Long) in.readValue(Long.class.getClassLoader());
        endTime = (Long) in.readValue(Long.class.getClassLoader());
        step = (Integer) in.readValue(Integer.class.getClassLoader());
        runExt = in.readString();
        distance = (Float) in.readValue(Float.class.getClassLoader());
        fastSpeed = (Float) in.readValue(Float.class.getClassLoader());
        lowSpeed = (Float) in.readValue(Float.class.getClassLoader());
        lap = (Integer) in.readValue(Integer.class.getClassLoader());
        mapId = (Integer) in.readValue(Integer.class.getClassLoader());
        mapType = (Integer) in.readValue(Integer.class.getClassLoader());
        speed = (Float) in.readValue(Float.class.getClassLoader());
    }

}

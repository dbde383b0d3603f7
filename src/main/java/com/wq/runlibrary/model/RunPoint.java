/*
 * Holds one point of a run as plain fields with getters and setters, which RunPointDao writes and
 * reads column by column. Every stored field except id is a primitive, so a new point starts at
 * zero or false. id stays null until RunPointDao.updateKeyAfterInsert copies the new row id into
 * it.
 */
package com.wq.runlibrary.model;

import com.amap.api.maps.model.LatLng;

/**
 * One located point of a run, stored by RunPointDao. Status 1 marks a point that counts.
 */
public class RunPoint {

    /**
     * This is the only nullable field. RunPointDao binds _id only when this is set.
     */
    private Long id;
    private long runInfoId;
    private long saveTime;
    private double latitude;
    private double longitude;
    private float accuracy;
    private float speed;
    private float distance;
    private int satellites;
    private boolean isGps;
    private int currentStep;
    private int status;
    /** Heading of a GPS fix in degrees; kept with the point in memory, not stored. */
    private float bearing;

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public long getRunInfoId() {
        return runInfoId;
    }

    public void setRunInfoId(long runInfoId) {
        this.runInfoId = runInfoId;
    }

    public long getSaveTime() {
        return saveTime;
    }

    public void setSaveTime(long saveTime) {
        this.saveTime = saveTime;
    }

    public double getLatitude() {
        return latitude;
    }

    public void setLatitude(double latitude) {
        this.latitude = latitude;
    }

    public double getLongitude() {
        return longitude;
    }

    public void setLongitude(double longitude) {
        this.longitude = longitude;
    }

    public float getAccuracy() {
        return accuracy;
    }

    public void setAccuracy(float accuracy) {
        this.accuracy = accuracy;
    }

    public float getSpeed() {
        return speed;
    }

    public void setSpeed(float speed) {
        this.speed = speed;
    }

    public float getDistance() {
        return distance;
    }

    public void setDistance(float distance) {
        this.distance = distance;
    }

    public int getSatellites() {
        return satellites;
    }

    public void setSatellites(int satellites) {
        this.satellites = satellites;
    }

    public boolean getIsGps() {
        return isGps;
    }

    public void setIsGps(boolean isGps) {
        this.isGps = isGps;
    }

    public int getCurrentStep() {
        return currentStep;
    }

    public void setCurrentStep(int currentStep) {
        this.currentStep = currentStep;
    }

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    /**
     * There is a setter but no getter, and bearing is left out of toString, so outside code can
     * write it but not read it back.
     */
    public void setBearing(float bearing) {
        this.bearing = bearing;
    }

    /**
     * Builds a new AMap LatLng from the two coordinates on each call, so later changes to this
     * point do not alter a LatLng already returned.
     */
    public LatLng getLatlng() {
        return new LatLng(latitude, longitude);
    }

    @Override
    public String toString() {
        // Lists every stored field, for logging.
        return "RunPoint{id=" + id + ", runInfoId=" + runInfoId + ", saveTime=" + saveTime
                + ", lat=" + latitude + ", lng=" + longitude + ", accuracy=" + accuracy + ", speed=" + speed
                + ", distance=" + distance + ", satellites=" + satellites + ", isGps=" + isGps
                + ", step=" + currentStep + ", status=" + status + "}";
    }
}

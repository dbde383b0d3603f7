/*
 * Contract for drawing a run track on a map: feeding single points, redrawing or replacing a whole
 * point list, ending a run, forwarding map pause and resume, reacting to location fixes, and
 * placing the start and end markers.
 */
package com.wq.runlibrary.run.runout.model;

import com.amap.api.location.AMapLocation;
import com.amap.api.maps.model.LatLng;
import com.wq.runlibrary.model.RunPoint;

import java.util.List;

public interface IPolylineControl {
    public abstract void addRunPoint(RunPoint runPoint);

    public abstract void onPause();

    public abstract void onResum();

    public abstract void hasLocation(AMapLocation aMapLocation);

    public abstract void markInit();

    public abstract void restoreDrawLine(List<RunPoint> runPoints, boolean animate);

    void drawLine(RunPoint runPoint);

    public abstract void resetRunPoints(List<RunPoint> runPoints);

    void stopRun();

    void changeFirstMark(LatLng latLng);

    void changeLastMark(LatLng latLng);
}

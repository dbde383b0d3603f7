/*
 * Buffers a run's location points in one process-wide instance, filtering each new fix against the
 * last buffered point and marking it usable or unusable. Outdoor fixes go through addPoint, which
 * measures distance from the last buffered point and applies checkSpeed; indoor step samples go
 * through addRuninPoint. Once the buffer reaches nine points, saveCurrentPoints hands a copy to
 * RunDaoExcutor and keeps only the last point, so the next distance is still measured from it.
 * addfirstPoint seeds an empty buffer after a restore, and StopRun flushes and empties it.
 */
package com.wq.runlibrary.service;

import android.util.Log;

import com.amap.api.maps.AMapUtils;
import com.wq.runlibrary.model.RunDaoExcutor;
import com.wq.runlibrary.model.RunPoint;
import com.wq.runlibrary.util.RunConstant;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class PointManger {
    private static final String TAG = "PointManger";
    private LinkedList<RunPoint> bufferPoints = new LinkedList<>();
    public static PointManger INSTANCE = new PointManger();
    private static  ExecutorService executor = Executors.newSingleThreadExecutor();
    private LogListener logListener;

    public static PointManger getInstance() {
        return INSTANCE;
    }

    /**
     * The returned point's status tells the caller whether its distance may be added to the run
     * total. The first buffered fix never counts. A first fix with accuracy 75 or worse is not
     * buffered, so the next fix is treated as the first again.
     */
    public RunPoint addPoint(RunPoint point) {
        //判断集合中是否有点了
        if (bufferPoints.isEmpty()) {
            //判断精度是否足够
            if (point.getAccuracy() < 75) {
                point.setDistance(0f);
                // Non-GPS first fixes are given zero speed and satellites.
                if (!point.getIsGps()) {
                    point.setSpeed(0f);
                    point.setSatellites(0);
                }
                bufferPoints.add(0, point);
                point.setStatus(RunConstant.POINT_STATUS_NO_USE);
            } else {
                point.setStatus(RunConstant.POINT_STATUS_NO_USE);
            }
        } else {
            //集合中有点了
            int startCoreSize = bufferPoints.size();
            //获取上一个点
            RunPoint lastPoint = bufferPoints.getLast();
            //计算距离
            float delta = AMapUtils.calculateLineDistance(lastPoint.getLatlng(), point.getLatlng());// 距离增量
            //设置距离
            point.setDistance(delta);
            //判断速度合法性
            RunPoint validPoint = checkSpeed(lastPoint, point);
            //有效性验证通过,且集合中不存在
            if (validPoint != null && !bufferPoints.contains(validPoint)) {
                //可用
                validPoint.setStatus(RunConstant.POINT_STATUS_SUCCESS);
                //如果增量小于1,,就算是不动的点
                if (validPoint.getDistance() <= 1) {
                    // A move of 1 m or less counts as standing still. The point is still buffered
                    // as the new reference, but it adds no distance.
                    validPoint.setStatus(RunConstant.POINT_STATUS_NO_USE);
                }
                bufferPoints.add(startCoreSize, validPoint);
                // startCoreSize was read before the append, so 8 here means nine buffered points.
                // The flush keeps the ninth as the reference.
                if (startCoreSize == 8) {
                    saveCurrentPoints();
                }
                point = validPoint;
            } else {
                // Rejected fixes are not buffered, so the next fix is still measured from the last
                // accepted one.
                point.setStatus(RunConstant.POINT_STATUS_NO_USE);
            }
        }
        return point;
    }

    /**
     * saveTime comes from System.currentTimeMillis in RunService, so 15 * 60 is 900 ms. A sample
     * more than that after the last buffered one becomes SUCCESS and is appended. A closer one is
     * returned unbuffered with its status unchanged.
     */
    public RunPoint addRuninPoint(RunPoint point) {
        //判断集合中是否有点了
        if (bufferPoints.isEmpty()) {
            point.setStatus(RunConstant.POINT_STATUS_NO_USE);
            bufferPoints.add(point);
        } else {
            RunPoint lastPoint = bufferPoints.getLast();
            long lastTime = lastPoint.getSaveTime();
            if (point.getSaveTime() - lastTime > 15 * 60l) {
                point.setStatus(RunConstant.POINT_STATUS_SUCCESS);
                bufferPoints.add(point);
                if (bufferPoints.size() == 9) {
                    saveCurrentPoints();
                }
            }
        }
        return point;
    }

    /**
     * Seeds only an empty buffer with a non-null point, so the first new fix after a restore
     * measures from where the run left off.
     */
    public void addfirstPoint(RunPoint firstPoint) {
        if (firstPoint != null && bufferPoints.isEmpty()) {
            bufferPoints.clear();
            bufferPoints.add(0, firstPoint);
        }
    }

    //验证有效点:非GPS或没有卫星时,速度>=200或精度>=150的点无效
    private RunPoint checkSpeed(RunPoint lastPoint, RunPoint currentPoint) {
        //时间差(秒)
        long interval = (currentPoint.getSaveTime() - lastPoint.getSaveTime()) / 1000;
        //当前点速度
        float currentSpeed = currentPoint.getSpeed();
        //如果当前点速度0,用距离和时间差算出此刻的速度
        if (currentSpeed <= 0) {
            // interval is whole seconds, so fixes under 1 s apart divide by zero. That gives
            // Infinity for a positive distance, which fails the 200 check for non-GPS points. For
            // example, 500 m over 2 s gives 250, which is rejected.
            currentSpeed = currentPoint.getDistance() / interval;
        }
        boolean isGoodPoint = true;//是否是合法点
        //非GPS或没有卫星时才判断
        if (!currentPoint.getIsGps() || currentPoint.getSatellites() < 1) {
            //速度>=200 或者 定位精度>=150
            if (currentSpeed >= 200 || currentPoint.getAccuracy() >= 150) {
                //不通过
                isGoodPoint = false;
            }
        }
        if (!isGoodPoint) {
            return null;
        } else {
            //通过,返回当前点
            return currentPoint;
        }
    }


    //保存当前队列中的点
    public synchronized void saveCurrentPoints() {
        if (!bufferPoints.isEmpty()) {
            //点集合中有点
            if(executor==null){
                executor = Executors.newSingleThreadExecutor();
            }
            log("保存当前点:" + bufferPoints.size(), true);
            // The shallow clone is what gets saved, so clearing the buffer below does not empty
            // the saved list.
            ArrayList<RunPoint> points=new ArrayList<>();
            points.addAll((Collection<? extends RunPoint>) bufferPoints.clone());
            RunDaoExcutor.newInstance().saveCurrentPoints(points);
            // Keeping the last point makes each batch's first fix measure from the end of the
            // previous batch.
            RunPoint lastPoint = bufferPoints.getLast();
            bufferPoints.clear();
            bufferPoints.add(0, lastPoint);
        }
    }

    /**
     * Unlike saveCurrentPoints, this leaves the buffer empty, so the next run starts with no
     * reference point.
     */
    public void StopRun() {
        saveCurrentPoints();
        bufferPoints.clear();
    }

    //定位有效性校验,通过精度校验
    public static ArrayList<RunPoint> Correct9Ppint(ArrayList<RunPoint> points) {
        //没有卫星信号需要矫正的点
        HashMap<Integer, RunPoint> gpsnoUsepoints = new HashMap<>();
        int size = points.size();
        //平均经纬度
        double averageLatitude = 0;
        double averageLongtite = 0;
        // Coordinates of all points are summed, including the ones that will be corrected. Every
        // point with accuracy above 75 and no satellites is recorded by its index.
        for (int i = 0; i < size; i++) {
            RunPoint point = points.get(i);
            averageLatitude += point.getLatitude();
            averageLongtite += point.getLongitude();
            //判断精度是否足够
            //判断有没有卫星
            if (point.getAccuracy() > 75 && point.getSatellites() < 1) {
                gpsnoUsepoints.put(i, point);
            }
        }
        if (gpsnoUsepoints.size() >= 1) {
            //如果真的有需要矫正的点
            RunPoint point;
            averageLatitude = averageLatitude / size;
            averageLongtite = averageLongtite / size;
            for (Integer index : gpsnoUsepoints.keySet()) {
                //矫正经纬度
                point = points.get(index);
                // The point moves halfway toward the mean. For example, latitude 30.000 with a
                // mean of 30.002 becomes 30.001.
                double newLatitude = (averageLatitude + point.getLatitude()) / 2;
                double newLongtite = (averageLongtite + point.getLongitude()) / 2;
                point.setLongitude(newLongtite);
                point.setLatitude(newLatitude);
                //矫正distane
                if (index > 0 && index + 1 < points.size()) {
                    //下一个点
                    RunPoint nexPoint = points.get(index + 1);
                    // Only points with a neighbour on both sides get their distance and speed
                    // recomputed toward the next point. Speed is metres per second, from the
                    // millisecond saveTime gap.
                    float interval = AMapUtils.calculateLineDistance(nexPoint.getLatlng(), point.getLatlng());
                    float speed = interval / ((nexPoint.getSaveTime() - point.getSaveTime()) / 1000f);
                    point.setSpeed(speed);
                    point.setDistance(interval);
                }
                points.remove(index);
            }
        }
        return points;
    }

    /**
     * Goes to the listener only when one is set and toScreen is true; otherwise it goes to Logcat
     * at error level.
     */
    public void log(String msg, boolean toScreen) {
        if (logListener != null) {
            if (toScreen && logListener != null) {
                logListener.sendLog(TAG, msg);
            } else {
                Log.e(TAG, msg);
            }
        } else {
            Log.e(TAG, msg);
        }
    }

    public void setLogListener(LogListener logListener) {
        this.logListener = logListener;

    }
}

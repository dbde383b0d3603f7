/*
 * Builds the JSON bodies for a finished run, either from a stored RunRecord or from a RunInfo
 * summary plus its raw RunPoint list. toRunInfoJson and toTrackJson share one pass: they copy the
 * summary fields, then walk the points once. That pass emits per-point time deltas, collects the
 * pace between neighbouring points and keeps the first point past each whole kilometre. The
 * kilometre map then goes to toKmPointsArray, which calls toPointJson for each entry. Point lists
 * are stored in the result as JSON text strings, not as nested arrays.
 */
package com.evvotix.yoyo.common.api;

import com.evvotix.yoyo.AppConfig2;
import com.evvotix.yoyo.common.model.Position;
import com.evvotix.yoyo.common.model.RunRecord;
import com.evvotix.yoyo.common.util.CommonUtils;
import com.wq.runlibrary.model.RunInfo;
import com.wq.runlibrary.model.RunPoint;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 运动数据JSON导出工具类
 */
public class RunJsonExporter {

    /**
     * 将RunRecord转换为JSON格式
     * @param runRecord 运动记录
     * @return JSON格式的数据
     * @throws JSONException
     */
    public static JSONObject toRunJson(RunRecord runRecord) throws JSONException {
        JSONObject data = new JSONObject();

        // Token
        String token = AppConfig2.getSysToken();
        // The system token from AppConfig2 travels inside the body next to the run data.
        data.put("token", token);

        // 基本信息
        long startTime = runRecord.starttime / 1000;
        // starttime is in milliseconds and is divided down. endtime is a decimal string that must
        // parse as an int, or parseInt throws NumberFormatException.
        long endTime = Integer.parseInt(runRecord.endtime);

        // An end time below 9999 counts as unset and becomes the current time in seconds; 0, for
        // example, becomes now.
        if (endTime < 9999) {
            endTime = System.currentTimeMillis() / 1000;
        }
        data.put("startTime", startTime);
        data.put("endTime", endTime);
        data.put("step", runRecord.step);
        data.put("second", runRecord.second);
        data.put("metre", runRecord.metre);
        data.put("cal", runRecord.cal);
        data.put("per", runRecord.per);
        data.put("lap", runRecord.lap);
        data.put("mapId", runRecord.mapid);

        // 地图类型
        data.put("mapType", runRecord.maptype);
        // metre must be a numeric string. Pace is in seconds per kilometre: 1800 s over "6000" m
        // gives 1800 / 6.0 = 300. The result is written back into runRecord, so the caller's
        // record changes. At zero distance the existing averPace is kept.
        float km = Float.parseFloat(runRecord.metre) / 1000;
        if (km > 0) {
            runRecord.averPace = "" + (int) ((int) runRecord.second / km);
        }
        data.put("averpace", runRecord.averPace);

        // cityid is sent only for tag 3 with a non-null cityId.
        if (runRecord.tag == 3 && runRecord.cityId != null) {
            data.put("cityid", runRecord.cityId);
        }

        // 轨迹点数据
        JSONArray positionsArray = new JSONArray();
        // pointsList is read without a null check, so it must be non-null. kmPoints may be null or
        // empty, which yields an empty array.
        List<Position> pointsList = runRecord.pointsList;
        List<Position> kmPoints = runRecord.kmPoints;

        for (Position mPosition : pointsList) {
            JSONObject jobject = new JSONObject();
            jobject.put("second", mPosition.second);
            jobject.put("metre", mPosition.metre);
            jobject.put("step", mPosition.step);
            positionsArray.put(jobject);
        }

        data.put("points", positionsArray.toString());

        // 公里点数据
        JSONArray kilometerPoints = new JSONArray();
        if (kmPoints != null && kmPoints.size() > 0) {
            for (Position mPosition : kmPoints) {
                JSONObject jobject = new JSONObject();
                jobject.put("second", mPosition.second);
                jobject.put("metre", mPosition.metre);
                jobject.put("step", mPosition.step);
                kilometerPoints.put(jobject);
            }
        }

        data.put("kmpoints", kilometerPoints.toString());

        // 计算最快和最慢配速
        List<Integer> pace = new ArrayList<Integer>();
        // With two or more kilometre points, the pace of each adjacent pair is collected and zeros
        // are dropped. The average pace is added, and the list is sorted ascending, so the first
        // value is the fastest and the last the slowest. With fewer points both fields are 0.
        if (kmPoints != null && kmPoints.size() > 1) {
            for (int i = 0; i < kmPoints.size(); i++) {
                Position mPosition = kmPoints.get(i);
                if (i < kmPoints.size() - 1) {
                    int calculateSpeed = (int) CommonUtils.calculateSpeed(kmPoints.get(i + 1), mPosition);
                    if (calculateSpeed != 0) {
                        pace.add(calculateSpeed);
                    }
                }
            }

            // averPace must hold an integer string here, either set above or already on the
            // record.
            pace.add(Integer.parseInt(runRecord.averPace));
            Collections.sort(pace);
            data.put("fastpace", pace.get(0));
            data.put("slowpace", pace.get(pace.size() - 1));
        } else {
            data.put("fastpace", 0);
            data.put("slowpace", 0);
        }

        return data;
    }

    /**
     * 将RunInfo和List<RunPoint>转换为JSON格式（mapType为2，环跑为4并带cityid，点不含坐标）
     * @param runInfo 运动信息
     * @param list 轨迹点列表
     * @return JSON格式的数据
     */
    public static JSONObject toRunInfoJson(RunInfo runInfo, List<RunPoint> list) {
        // 准备数据
        JSONObject data2 = new JSONObject();

        // A JSONException from any put is printed, not thrown, so the caller gets whatever fields
        // were added before it.
        try {
            // 基本信息
            data2.put("startTime", runInfo.getStartTime() / 1000);
            data2.put("endTime", runInfo.getEndTime() / 1000);
            data2.put("step", runInfo.getStep());
            // Active seconds: start 100000 ms, end 1900000 ms and 300000 ms paused give 1500.
            data2.put("second", (runInfo.getEndTime() - runInfo.getStartTime() - runInfo.getPausedTime()) / 1000);
            data2.put("metre", runInfo.getDistance());
            // For example, 5000 m gives 170 × 5.0 × 1.036 = 880.6, truncated to 880.
            data2.put("cal", (int)(170 * (runInfo.getDistance() / 1000.0F) * 1.036));  // 估算卡路里
            // mapType falls back to 2 when RunInfo has none. cityid is added only when a mapType
            // is set, and it reuses the map id.
            data2.put("mapType", runInfo.getMapType() != null ? runInfo.getMapType() : 2);
            if (runInfo.getMapType() != null) {
                data2.put("cityid", runInfo.getMapId()); // a world run's city
            }
            data2.put("lap", runInfo.getLap());
            data2.put("mapid", runInfo.getMapId());

            JSONArray positionsArray = new JSONArray();
            List<Integer> pace = new ArrayList<Integer>();
            HashMap<Integer, RunPoint> mapRunPoint = new HashMap<Integer, RunPoint>();

            int lineSize = list.size();
            RunPoint runPoint;
            // Holds the save time of the previous non-null point, or 0 before the first one. Each
            // point's second is therefore the gap since the previous recorded point, or since the
            // run start for the first.
            long saveTime = 0;

            for (int i = 0; i < lineSize; i++) {
                runPoint = list.get(i);

                if (runPoint != null) {
                    JSONObject jobject = new JSONObject();

                    // 记录点信息
                    jobject.put("metre", runPoint.getDistance());
                    jobject.put("step", runPoint.getCurrentStep());
                    jobject.put("second", ((saveTime != 0) ? (runPoint.getSaveTime() - saveTime)
                            : (runPoint.getSaveTime() - runInfo.getStartTime())) / 1000);

                    saveTime = runPoint.getSaveTime();
                    positionsArray.put(jobject);

                    // 计算速度
                    if (i > 0) {
                        RunPoint old = list.get(i - 1);
                        // 前一个点为空时，该点不参与公里点统计
                        if (old == null) {
                            // The point is already in positionsArray; only its pace and kilometre
                            // bookkeeping are skipped.
                            continue;
                        }
                        // The pace between neighbouring points is in seconds per km. For example,
                        // 30000 ms over 100 m gives 30 / 0.1 = 300. The time is truncated to whole
                        // seconds before dividing. Pairs whose distance has not changed are
                        // skipped.
                        int speed = (int) (((runPoint.getSaveTime() - old.getSaveTime()) / 1000) / (((float)(runPoint.getDistance() - old.getDistance())/1000)));
                        if (runPoint.getDistance() - old.getDistance() != 0) {
                            pace.add(speed);
                        }
                    }

                    // 计算公里点
                    int points = (int) (runPoint.getDistance() / 1000.0F);
                    if (!mapRunPoint.containsKey(points) && points > 0) {
                        // 获取公里点
                        mapRunPoint.put(points, runPoint);
                    }
                }
            }

            // 如果没有公里点，使用最后一个点
            if (mapRunPoint.size() <= 0 && list.size() > 0) {
                // A run under 1 km uses its last entry under key 1, giving a single kilometre
                // point. If that entry is null, toKmPointsArray emits nothing for it.
                mapRunPoint.put(1, list.get(list.size() - 1));
            }

            int fastest;
            int low;

            // Fast and slow pace need at least two kilometre entries and one recorded pace;
            // otherwise both are 0. The ascending sort puts the fewest seconds per km, the
            // fastest, first.
            if (mapRunPoint.size() < 2 || pace.isEmpty()) {
                fastest = 0;
                low = 0;
            } else {
                Collections.sort(pace);
                fastest = pace.get(0);
                low = pace.get(pace.size() - 1);
            }

            // 计算平均配速
            int averpace = runInfo.getDistance() > 0 ? (int)((runInfo.getEndTime() - runInfo.getStartTime() - runInfo.getPausedTime()) / 1000 / (runInfo.getDistance() / 1000.0F)) : 0;

            // 构建最终JSON
            data2.put("kmpoints", toKmPointsArray(runInfo, mapRunPoint).toString());
            data2.put("points", positionsArray.toString());
            data2.put("fastpace", fastest);
            data2.put("slowpace", low);
            data2.put("averpace", averpace);

        } catch (JSONException e) {
            e.printStackTrace();
        }

        return data2;
    }

    /**
     * 将RunInfo和List<RunPoint>转换为JSON格式（mapType为1，环跑为3，点含坐标）
     * @param runInfo 运动信息
     * @param list 轨迹点列表
     * @return JSON格式的数据
     */
    public static JSONObject toTrackJson(RunInfo runInfo, List<RunPoint> list) {
        // 准备数据
        JSONObject data2 = new JSONObject();

        // Same flow and error handling as toRunInfoJson. The differences are a default mapType of
        // 1, no lap, mapid or cityid, and longitude and latitude on every point.
        try {
            // 基本信息
            data2.put("startTime", runInfo.getStartTime() / 1000);
            data2.put("endTime", runInfo.getEndTime() / 1000);
            data2.put("step", runInfo.getStep());
            data2.put("second", (runInfo.getEndTime() - runInfo.getStartTime() - runInfo.getPausedTime()) / 1000);
            data2.put("metre", runInfo.getDistance());
            data2.put("cal", (int)(170 * (runInfo.getDistance() / 1000.0F) * 1.036));  // 估算卡路里
            data2.put("mapType", runInfo.getMapType() != null ? runInfo.getMapType() : 1);

            JSONArray positionsArray = new JSONArray();
            List<Integer> pace = new ArrayList<Integer>();
            HashMap<Integer, RunPoint> mapRunPoint = new HashMap<Integer, RunPoint>();

            int lineSize = list.size();
            RunPoint runPoint;
            long saveTime = 0;

            for (int i = 0; i < lineSize; i++) {
                runPoint = list.get(i);

                if (runPoint != null) {
                    JSONObject jobject = new JSONObject();

                    // 记录点信息
                    jobject.put("x", runPoint.getLongitude());
                    jobject.put("y", runPoint.getLatitude());
                    jobject.put("z", runPoint.getLatitude());
                    jobject.put("metre", runPoint.getDistance());
                    jobject.put("step", runPoint.getCurrentStep());
                    jobject.put("second", ((saveTime != 0) ? (runPoint.getSaveTime() - saveTime)
                            : (runPoint.getSaveTime() - runInfo.getStartTime())) / 1000);

                    saveTime = runPoint.getSaveTime();
                    positionsArray.put(jobject);

                    // 计算速度
                    if (i > 0) {
                        RunPoint old = list.get(i - 1);
                        // 前一个点为空时，该点不参与公里点统计
                        if (old == null) {
                            continue;
                        }
                        // Seconds per km as in toRunInfoJson. A zero distance step makes the float
                        // divisor zero, and the check below leaves that value out.
                        int speed = (int) (((runPoint.getSaveTime() - old.getSaveTime()) / 1000) / (((float)(runPoint.getDistance() - old.getDistance())/1000)));
                        if (runPoint.getDistance() - old.getDistance() != 0) {
                            pace.add(speed);
                        }
                    }

                    // 计算公里点
                    int points = (int) (runPoint.getDistance() / 1000.0F);
                    if (!mapRunPoint.containsKey(points) && points > 0) {
                        // 获取公里点
                        mapRunPoint.put(points, runPoint);
                    }
                }
            }

            // 如果没有公里点，使用最后一个点
            if (mapRunPoint.size() <= 0 && lineSize > 0) {
                // The fallback point is stored under key 0 here and under key 1 in toRunInfoJson.
                // toKmPointsArray reads keys 0 to size.
                mapRunPoint.put(0, list.get(lineSize - 1));
            }

            int fastest;
            int low;

            if (mapRunPoint.size() < 2 || pace.isEmpty()) {
                fastest = 0;
                low = 0;
            } else {
                Collections.sort(pace);
                fastest = pace.get(0);
                low = pace.get(pace.size() - 1);
            }

            // 计算平均配速
            int averpace = runInfo.getDistance() > 0 ? (int)((runInfo.getEndTime() - runInfo.getStartTime() - runInfo.getPausedTime()) / 1000 / (runInfo.getDistance() / 1000.0F)) : 0;

            // 构建最终JSON
            data2.put("kmpoints", toKmPointsArray(runInfo, mapRunPoint).toString());
            data2.put("points", positionsArray.toString());
            data2.put("fastpace", fastest);
            data2.put("slowpace", low);
            data2.put("averpace", averpace);

        } catch (JSONException e) {
            e.printStackTrace();
        }

        return data2;
    }

    /**
     * 将公里点HashMap转换为JSONArray
     * @param runInfo 运动信息
     * @param kmPoints 公里点HashMap
     * @return JSONArray格式的公里点数据
     */
    public static JSONArray toKmPointsArray(RunInfo runInfo, HashMap<Integer, RunPoint> kmPoints) {
        JSONArray kilometerPoints = new JSONArray();

        // Keys are read in order from 0 to size, and absent keys are skipped. Each second is
        // measured from the previous point that was emitted, or from the run start.
        int mapKmSize = kmPoints.size();
        long pTime = 0;
        // The loop runs up to size inclusive. When keys run consecutively from 1 to n, or are the
        // single fallback key 0 or 1, every entry is reached.
        for (int i = 0; i <= mapKmSize; i++) {
            RunPoint runPoint = kmPoints.get(i);

            if (runPoint != null) {
                long second;
                second = (pTime != 0) ? (runPoint.getSaveTime() - pTime)
                        : (runPoint.getSaveTime() - runInfo.getStartTime());
                pTime = runPoint.getSaveTime();

                // With one entry, its distance is replaced by the run total. This changes the
                // caller's RunPoint in place, and the only kilometre point then reports the full
                // distance.
                if (mapKmSize <= 1) {
                    runPoint.setDistance(runInfo.getDistance());
                }
                try {
                    JSONObject pointJson = toPointJson(runPoint, second / 1000);
                    if(pointJson != null) {
                        // The array index equals the map key, and JSONArray.put pads lower unused
                        // indexes. With keys starting at 1, the array therefore begins with a null
                        // element.
                        kilometerPoints.put(i, pointJson);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }
        return kilometerPoints;
    }

    /**
     * 将RunPoint转换为JSONObject
     * @param pTrack RunPoint对象
     * @param second 时间（秒）
     * @return JSONObject格式的点数据
     * @throws JSONException
     */
    public static JSONObject toPointJson(RunPoint pTrack, long second) throws JSONException {
        final JSONObject data2 = new JSONObject();
        data2.put("x", pTrack.getLongitude());
        data2.put("y", pTrack.getLatitude());
        data2.put("z", pTrack.getLatitude());
        data2.put("metre", pTrack.getDistance());
        data2.put("step", pTrack.getCurrentStep());
        // A gap of zero or fewer seconds, such as two saves within the same second, is sent as 1.
        data2.put("second", second <= 0 ? 1 : second);
        return data2;
    }
}

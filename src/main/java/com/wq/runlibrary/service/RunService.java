/*
 * An Android service that runs one timed run and exposes it to the UI through the IRunService
 * binder. startRun, pauseRun, resumeRun and stopRun move runStatus among 1 (running), 2 (paused),
 * 3 (stopped) and 4 (no record), with 0 before a run. Each of them starts or stops step counting,
 * location, the voice player, the one-second RunTickTask and the foreground notification, and
 * saves the record through updateRunInfo. Outdoor fixes arrive in onHasLocation and indoor steps
 * in the step listener, and both pass through PointManger. Run state sits in static fields, and
 * restoreRuninfo refills them from the latest saved record.
 */
package com.wq.runlibrary.service;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.os.IBinder;
import android.os.RemoteException;
import android.support.annotation.Nullable;
import android.util.Log;

import com.amap.api.location.AMapLocation;
import com.wq.runlibrary.R;
import com.wq.runlibrary.model.RunDaoExcutor;
import com.wq.runlibrary.model.RunInfo;
import com.wq.runlibrary.model.RunPoint;
import com.wq.runlibrary.model.RunSetting;
import com.wq.runlibrary.run.media.RunPlayer;
import com.wq.runlibrary.run.runin.RunInActivity;
import com.wq.runlibrary.run.runout.RunOutActivity;
import com.wq.runlibrary.util.RunConstant;
import com.wq.runlibrary.util.StepAccelerometer;

import de.greenrobot.dao.query.QueryBuilder;

import java.text.DecimalFormat;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

public class RunService extends LocationService {
    private static StepAccelerometer detector;
    private static SensorManager mSensorManager;
    /**
     * Starts at 1. A reset in restoreRuninfo sets it to 0, and a restore copies the saved count.
     */
    private static int CurrentStep = 1;//当前步数
    /**
     * Sum of finished pauses in ms. pausedStarTime holds the current pause's start, or 0 when not
     * paused.
     */
    private static long pausedTime = 0;//当前总的暂停时长
    private static long pausedStarTime = 0;
    private static float mCurrentDistance = 0;//当前总距离- 米
    public static final int FLAG_DEFAULT_RESTORE = 0;
    public static final int FLAG_JUST_RUNINFO = 10;
    public static final int NOTIFY_FAKEPLAYER_ID = 101;
    private RunPlayer runPlayer;
    private Notification.Builder mBuild = null;
    /**
     * onHasLocation, updateRunInData and startNotification dereference this without a null check,
     * so they rely on startRun or a restore having set it.
     */
    private static RunInfo runInfo = null;
    private static ScheduledExecutorService mScheduledExecutorService = null;
    private IRemoteCallback iRemoteCallback;
    /**
     * True for run type 1 (outdoor). Indoor runs turn each step into a point through
     * updateRunInData.
     */
    private boolean isRunOut = true;
    private DecimalFormat decimalFormat = new DecimalFormat("0.00");

    private final IRunService.Stub mRunBinder = new IRunService.Stub() {
        @Override
        public int getRunStatus() throws RemoteException {
            return runStatus;
        }

        @Override
        public RunInfo startRun(RunSetting runSetting) throws RemoteException {
            // Only status 0 creates a new database record and starts the notification and voice. A
            // failed create reports status 4 and returns null.
            if (runStatus == 0) {
                runInfo = createNewRuninfo(runSetting);
                if (runInfo == null) {
                    runStatus = 4;
                    sendStatuToUI();
                    return null;
                }
                startNotification();
                getRunPlayer().Start();
            }
            // Any other status with no record in memory falls back to the latest saved record.
            if (runInfo == null) {
                runInfo = readRuninfofromDB();
                if (runInfo == null) {
                    runStatus = 4;
                    sendStatuToUI();
                    return null;
                }
            }
            isRunOut = runInfo.getRunType() == 1;
            runStatus = 1;
            // An earlier scheduler is shut down first so only one tick task runs. It fires every
            // 1000 ms after a 1000 ms delay.
            if (mScheduledExecutorService != null) {
                mScheduledExecutorService.shutdownNow();
            }
            mScheduledExecutorService = new ScheduledThreadPoolExecutor(1);
            RunTickTask runTask = new RunTickTask();
            mScheduledExecutorService.scheduleWithFixedDelay(runTask, 1000, 1000, TimeUnit.MILLISECONDS);
            startStepCount();
            if (runInfo.getRunType() == 1) {
                //如果是室外流程
                startLocation(runInfo.getRunSetting().getLocationtype());
            }
            sendStatuToUI();
            return runInfo;
        }

        @Override
        public void updateRunSetting(RunSetting runSetting) throws RemoteException {

        }

        @Override
        public void pauseRun() throws RemoteException {
            // The tick scheduler is left running, so the notification keeps updating while paused.
            // Buffered points are flushed before location stops, and the record is saved last with
            // state 2.
            runStatus = 2;
            pausedStarTime = System.currentTimeMillis();
            sendStatuToUI();
            PointManger.getInstance().saveCurrentPoints();
            getRunPlayer().Pause();
            stopStepCount();
            stopLocation();
            updateRunInfo();
            Log.e("RunService", "pauseRun----------");
        }

        @Override
        public void resumeRun() throws RemoteException {
            runStatus = 1;
            // The finished pause is added to pausedTime. For example, pausing at 60000 ms and
            // resuming at 90000 ms adds 30000. Status becomes 1 before the record check, and a
            // missing record turns it to 4.
            if (pausedStarTime > 0) {
                long temp = System.currentTimeMillis() - pausedStarTime;
                if (temp > 0) {
                    pausedTime += temp;
                    updateRunInfo();
                }
                pausedStarTime = 0;
            }
            if (runInfo == null) {
                runStatus = 4;
                sendStatuToUI();
            } else {
                getRunPlayer().RePause();
                if (mBuild == null) {
                    startNotification();
                }
                // The scheduler is recreated only when absent, since pauseRun keeps it.
                if (mScheduledExecutorService == null) {
                    mScheduledExecutorService = new ScheduledThreadPoolExecutor(1);
                    RunTickTask runTask = new RunTickTask();
                    mScheduledExecutorService.scheduleWithFixedDelay(runTask, 1000, 1000, TimeUnit.MILLISECONDS);
                }
                startStepCount();
                if (runInfo.getRunType() == 1) {
                    //如果是室外流程
                    startLocation(runInfo.getRunSetting().getLocationtype());
                }
                sendStatuToUI();

            }
        }

        @Override
        public int stopRun() throws RemoteException {
            Log.e("RunService", "stopRun----------");
            // Status 3 is set first so the final updateRunInfo saves the record as finished, which
            // a later restore treats as nothing to resume. Points are flushed and cleared before
            // that save, and the service stops itself at the end.
            runStatus = 3;
            stopStepCount();
            sendStatuToUI();
            stopLocation();
            PointManger.getInstance().StopRun();
            updateRunInfo();
            getRunPlayer().Done();
            CancleNoti();
            if (mScheduledExecutorService != null) {
                mScheduledExecutorService.shutdownNow();
                mScheduledExecutorService = null;
            }
            RunService.this.stopSelf();
            return -1;
        }

        @Override
        public RunInfo restoreRuninfo(int flag) throws RemoteException {
            // This local runInfo shadows the static field, so the reset branch nulls only the
            // returned value.
            RunInfo runInfo = readRuninfofromDB();
            switch (flag) {
                case FLAG_DEFAULT_RESTORE:
                    // A missing or finished record resets the counters and returns null.
                    if (runInfo == null || runInfo.getState() == 3) {
                        runStatus = 0;
                        CurrentStep = 0;
                        pausedTime = 0;
                        mCurrentDistance = 0;
                        runInfo = null;
                        sendStatuToUI();
                        Log.e("RunService", "恢复失败,,,,,,,,,,");

                    } else {
                        RunService.runInfo = runInfo;
                        mCurrentDistance = runInfo.getDistance();
                        CurrentStep = runInfo.getStep();
                        runStatus = RunService.runInfo.getState();
                        pausedTime = runInfo.getPausedTime();
                        if (runStatus == 2 && pausedStarTime == 0) {
                            // A paused record was last saved by pauseRun, so its end time marks the pause start.
                            pausedStarTime = runInfo.getEndTime();
                        }
                        isRunOut = runInfo.getRunType() == 1;
                        // Seeding PointManger with the last saved point makes the first new fix
                        // measure distance from where the run stopped.
                        RunPoint lastPoint = readLastPoints(runInfo.getId());
                        if (lastPoint != null) {
                            PointManger.getInstance().addfirstPoint(lastPoint);
                        }
                        // A record saved as running is fully restarted through resumeRun; a paused
                        // one only reports its status.
                        if (runStatus == 1) {
                            resumeRun();
                        } else {
                            sendStatuToUI();
                        }
                    }
                    break;
                // FLAG_JUST_RUNINFO returns the saved record without touching service state, and
                // any other flag returns null.
                case FLAG_JUST_RUNINFO:
                    break;
                default:
                    return null;
            }
            return runInfo;
        }

        @Override
        public void registerCallback(IRemoteCallback callback) throws RemoteException {
            // Only one callback is kept; registering replaces the previous one.
            iRemoteCallback = callback;
        }

        @Override
        public void unregisterCallback(IRemoteCallback callback) throws RemoteException {
            PointManger.getInstance().saveCurrentPoints();
            iRemoteCallback = null;
            CancleNoti();
        }
    };

    /**
     * 更新通知栏
     * 1,耗时
     * 2，距离
     */
    public void updateNotification(int step, float distace, long costime) {
        // Does nothing until startNotification has built mBuild.
        if (mBuild != null) {
            mBuild.setContentText(getNotiInfo(step, distace, costime));
            NotificationManager notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
            notificationManager.notify(NOTIFY_FAKEPLAYER_ID, mBuild.build());
        }
    }

    public String getNotiInfo(int step, float distance, long costime) {
        StringBuilder notifInfo = new StringBuilder();
        if (runStatus == 1) {
            notifInfo.append("正在跑步:");
        } else if (runStatus == 2) {
            notifInfo.append("暂停跑步:");
        }
        float dis = distance;
        // With no measured distance, 0.35 m per step is used. For example, 1000 steps give 350 m,
        // shown as 0.35 km. costime is in ms and shown as whole minutes, so 150000 reads as 2.
        if (distance <= 0) {
            //计算距离为步数*0.35M
            dis = (float) (step * 0.35);
        }
        notifInfo.append("耗时" + ((int) costime / 1000 / 60) + "分钟 总共跑了" + decimalFormat.format(dis / 1000) + "公里");
        return notifInfo.toString();
    }

    /**
     * 启动前台Notification，通知栏提示
     */
    public void startNotification() {
        //设置点击通知动作
        Class<?> targerClass = runInfo.getRunType() == 0 ? RunInActivity.class : RunOutActivity.class;
        // Type 0 opens the indoor screen and any other type opens the outdoor one, passing the run
        // settings along.
        Intent intent = new Intent(this, targerClass);
        intent.putExtra("run_config", runInfo.getRunSetting());
        PendingIntent contentIntent = PendingIntent.getActivity(this, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);
        //设置图标
        int roundId = runInfo.getRunType() == 0 ? R.mipmap.ic_slim_feed_runin : R.mipmap.ic_slim_feed_runout;
        String title = runInfo.getRunType() == 0 ? "室内跑步" : "室外跑步";
        mBuild = new Notification.Builder(this)
                .setSmallIcon(roundId)
                .setTicker("闪瘦跑步")
                .setContentTitle(title)
                .setPriority(Notification.PRIORITY_HIGH)
                        /*设置跑步内容*/
                .setContentText("跑步正在进行中....")
                        /*设置点击跳转*/
                .setContentIntent(contentIntent)
                .setOngoing(true);
        // Makes this a foreground service with an ongoing notification, which CancleNoti removes.
        startForeground(NOTIFY_FAKEPLAYER_ID, mBuild.build());
    }


    public void CancleNoti() {
        stopForeground(true);
        NotificationManager manager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        manager.cancel(NOTIFY_FAKEPLAYER_ID);
    }


    public RunPlayer getRunPlayer() {
        if (runPlayer == null) {
            runPlayer = new RunPlayer(this);
        }
        return runPlayer;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // Makes greenDAO log the values bound into its queries.
        QueryBuilder.LOG_VALUES = true;
        registAlerManger();
        PointManger.getInstance().setLogListener(new LogListener() {
            @Override
            public void sendLog(String str, String msg) {
                log(str, msg, true);

            }
        });
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        Log.e("RunService", "onStartCommand----------" + (flags == 2));
        // Flag 2 is Service.START_FLAG_RETRY, so a retried start resumes the run. START_STICKY
        // asks the system to recreate the service after it is killed.
        if (2 == flags) {
            if (mRunBinder != null) {
                try {
                    mRunBinder.resumeRun();
                } catch (RemoteException e) {
                    e.printStackTrace();
                }
            }
        }
        return START_STICKY;
    }

    @Nullable
    @Override
    public IBinder onBind(Intent intent) {
        return mRunBinder;
    }


    /**
     * 计步器
     */
    private void startStepCount() {
        // Registers only once. stopStepCount nulls detector so the next start registers again.
        if (detector == null) {
            detector = new StepAccelerometer();
            detector.setStepInLister(new StepAccelerometer.StepInListener() {
                @Override
                public void onChange(int stepdelta) {
                    if (stepdelta > 0) {
                        // Each positive change adds exactly one step, whatever its size. Indoor
                        // runs turn every step into a point and a saved record.
                        CurrentStep++;
                        if (!isRunOut) {
                            updateRunInData(CurrentStep);
                        }
                    }
                }
            });
            mSensorManager = (SensorManager) getSystemService(Context.SENSOR_SERVICE);
            mSensorManager.registerListener(detector, mSensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER), SensorManager.SENSOR_DELAY_FASTEST);
        }
    }

    private void stopStepCount() {
        if (detector != null && mSensorManager != null) {
            mSensorManager.unregisterListener(detector);
        }
        detector = null;
        mSensorManager = null;
    }

    /*---------------------------------------------*/
    /**
     * 数据库操作
     */
    //创建新的跑步记录
    public RunInfo createNewRuninfo(RunSetting runSetting) {
        log("runSetting 创建runinfo--------------\n" + runSetting.toString() + "\n" + runSetting.readSelf());
        RunInfo runInfo = null;
        try {
            // Exceptions become null, which startRun reports as status 4.
            runInfo = RunDaoExcutor.newInstance().createNewRuninfo(runSetting);
        } catch (Exception e) {
            e.printStackTrace();
            log("创建跑步对象失败————————————————————————**********************");
        }
        return runInfo;
    }

    @Override
    public void onHasLocation(AMapLocation amapLocation) {
        RunPoint runPoint = new RunPoint();
        runPoint.setLongitude(amapLocation.getLongitude());
        runPoint.setSaveTime(System.currentTimeMillis());
        runPoint.setAccuracy(amapLocation.getAccuracy());
        runPoint.setLatitude(amapLocation.getLatitude());
        if (amapLocation.getProvider() != null && amapLocation.getProvider().equals("gps")) {
            //gps定位
            runPoint.setIsGps(true);
            int satellites = amapLocation.getSatellites();
            // Reported speed is kept only with more than one satellite. Otherwise checkSpeed
            // derives speed from distance and time when it is 0 or less.
            if (satellites > 1) {
                runPoint.setSpeed(amapLocation.getSpeed());
            }
            runPoint.setSatellites(satellites);
            runPoint.setBearing(amapLocation.getBearing());
        } else {
            runPoint.setIsGps(false);
            runPoint.setSpeed(0f);
            runPoint.setDistance(0f);
            runPoint.setSatellites(0);
        }
        runPoint.setRunInfoId(runInfo.getId());
        runPoint.setCurrentStep(CurrentStep);
        RunPoint resultPoint = PointManger.getInstance().addPoint(runPoint);
        // Every fix goes to the UI, but only SUCCESS points add distance.
        sendPointToUI(resultPoint);
        if (resultPoint.getStatus() == RunConstant.POINT_STATUS_SUCCESS) {
            updateRuninfo(resultPoint);
            log("RunService", "点:" + resultPoint.toString(), true);
        }
    }

    public void updateRunInData(int step) {
        // Distance is recomputed from the total step count rather than accumulated. Speed is
        // metres per millisecond of running time with pauses excluded, and it is set only when
        // positive.
        float dis = RunConstant.getMeterByStep(step);
        RunPoint runPoint = new RunPoint();
        runPoint.setSaveTime(System.currentTimeMillis());
        runPoint.setRunInfoId(runInfo.getId());
        runPoint.setCurrentStep(step);
        runPoint.setDistance(dis);
        float speed = dis / (runPoint.getSaveTime() - runInfo.getStartTime() - runInfo.getPausedTime());
        if (speed > 0) {
            runPoint.setSpeed(speed);
        }
        PointManger.getInstance().addRuninPoint(runPoint);
        runInfo.setDistance(dis);
        runInfo.setStep(step);
        updateRunInfo();
    }

    public void sendStatuToUI() {
        if (iRemoteCallback != null) {
            try {
                iRemoteCallback.updateRunStatus(runStatus);
            } catch (RemoteException e) {
                e.printStackTrace();
                loge(e);
            }
        }
    }

    public void sendPointToUI(RunPoint Point) {

        if (iRemoteCallback != null) {
            try {
                iRemoteCallback.updateRunPoint(Point);
                log("RunService", "更新点到UI", true);
            } catch (RemoteException e) {
                e.printStackTrace();
                loge(e);
            }
        }
    }

    public void updateRuninfo(RunPoint runPoint) {
        //数据同步

        runInfo.setStep(CurrentStep);
        // Adds the point's increment to the total; for example, 1200 m plus a 5.5 m point gives
        // 1205.5 m.
        mCurrentDistance += runPoint.getDistance();
        runInfo.setDistance(mCurrentDistance);
        updateRunInfo();

    }


    public synchronized void updateRunInfo() {
        if (runInfo != null) {
            // Every save stamps the current state, the accumulated pause and endTime as now, so
            // endTime is always the time of the last save.
            runInfo.setState(runStatus);
            runInfo.setPausedTime(pausedTime);
            runInfo.setEndTime(System.currentTimeMillis());
            RunDaoExcutor.newInstance().updateRunInfo(runInfo);
        }
    }


    public synchronized RunInfo readRuninfofromDB() {
        return RunDaoExcutor.newInstance().readRuninfofromDB();
    }


    public RunPoint readLastPoints(long runinfoId) {
        return RunDaoExcutor.newInstance().readLastPoints(runinfoId);
    }

    //错误日志
    public void loge(Exception e) {
        if (e != null) {
            Log.e("RunService", ":" + e.getMessage());
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    private class RunTickTask implements Runnable {
        @Override
        public void run() {
            if (runInfo != null) {
                // Elapsed wall time minus completed pauses and any pause in progress.
                long runtime = System.currentTimeMillis() - runInfo.getStartTime() - pausedTime;
                // For example, a run started 600000 ms ago with pausedTime 60000 and a pause
                // running for 30000 ms gives 510000 ms.
                if (runStatus == 2 && pausedStarTime > 0) {
                    runtime -= System.currentTimeMillis() - pausedStarTime;
                }
                // The UI is ticked only while running, but the notification refreshes every tick.
                // Throwable is caught so an exception does not cancel the scheduled task.
                if (runStatus == 1 && iRemoteCallback != null) {
                    try {
                        iRemoteCallback.updateRuninfo(runtime, CurrentStep, mCurrentDistance);
                    } catch (Throwable e) {
                        Log.e("RunService", "深坑 卧槽 -----------");
                    }
                }
                updateNotification(CurrentStep, mCurrentDistance, runtime);
                if (runStatus == 1) {
                    // The player receives distance in km and time in seconds.
                    getRunPlayer().RealTimeBoroadcastOut(mCurrentDistance / 1000, runtime / 1000);
                }
            }
        }
    }
}

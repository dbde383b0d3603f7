/*
 * Runs an outdoor run on a map screen and drives it through a bound run service. onCreate wires
 * the views, and once the map has loaded it creates the PolylineManger and binds and starts
 * RunService. onServiceConnected then restores a running or paused record, or starts a new one,
 * and registers a callback stub. The stub receives time, distance, GPS points and status from the
 * service and moves them onto the UI thread before updating the labels, the route line and,
 * through handler, the pause controls. The drag layout, the back key and the stop dialog send
 * pause, resume and stop back to the service, and status 3 or 4 closes the activity.
 */
package com.wq.runlibrary.run.runout;

import android.app.AlertDialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.ServiceConnection;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.os.RemoteException;
import android.util.Log;
import android.view.KeyEvent;
import android.widget.TextView;
import android.widget.Toast;

import com.amap.api.location.AMapLocation;
import com.amap.api.maps.AMap;
import com.amap.api.maps.MapView;
import com.wq.runlibrary.R;
import com.wq.runlibrary.app.view.DragPauseLayout;
import com.wq.runlibrary.model.RunDaoExcutor;
import com.wq.runlibrary.model.RunInfo;
import com.wq.runlibrary.model.RunPoint;
import com.wq.runlibrary.model.RunSetting;
import com.wq.runlibrary.run.runout.model.PolylineManger;
import com.wq.runlibrary.service.IRemoteCallback;
import com.wq.runlibrary.service.IRunService;
import com.wq.runlibrary.service.RunService;
import com.wq.runlibrary.util.RunConstant;
import com.wq.runlibrary.util.RunSettingConfig;
import com.wq.runlibrary.util.TimeUtil;

import java.util.List;

public class RunOutActivity extends LocationActivity implements Handler.Callback {

    public static final String TAG = "RunOutActivity";
    /**
     * The only code handleMessage handles; it redraws the controls from runStatus.
     */
    public static final int MSG_WHAT_REFRASH_STATUS = 12;
    private RunSetting runSetting;


    private TextView tv_cal;
    private TextView tv_speed;
    private TextView tv_run_distance;
    private TextView tv_total_time;
    PolylineManger polylineManger;
    private DragPauseLayout dragPauseLayout;

    TextView tv_gps_signal_1, tv_gps_signal_2, tv_gps_signal_3;
    /**
     * Backgrounds of the second and third GPS bars as laid out, kept so the empty look can be
     * restored when fewer satellites are seen.
     */
    private Drawable gpsSignal2Empty, gpsSignal3Empty;

    private IRunService iservice;
    /**
     * Run state from the service: 0 and 1 show the default controls, 2 the pause view, and 3 and 4
     * close the activity.
     */
    int runStatus = 0;

    Handler handler;
    /**
     * Last distance reported; the stop paths compare it with MIN_SAVE_DIS.
     */
    private float currentDis = 0;//当前的跑步距离

    private RunInfo runInfo = null;//系统内部管理的当前运行记录

    /** Takes the run service's updates on the UI thread (see PointDrawRunnable, TimedDrawRunnable). */
    interface RunUpdateListener {
        void updateRunPoint(RunPoint runPoint);

        void updateRunInfo(long time, int step, float distance);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_runout);
        mMapView = (MapView) findViewById(R.id.map);
        tv_cal = (TextView) findViewById(R.id.tv_cal);
        tv_speed = (TextView) findViewById(R.id.tv_speed);
        tv_run_distance = (TextView) findViewById(R.id.tv_run_distance);
        tv_total_time = (TextView) findViewById(R.id.tv_total_time);
        dragPauseLayout = (DragPauseLayout) findViewById(R.id.drag_layout);

        tv_gps_signal_1 = (TextView) findViewById(R.id.tv_gps_signal_1);
        tv_gps_signal_2 = (TextView) findViewById(R.id.tv_gps_signal_2);
        tv_gps_signal_3 = (TextView) findViewById(R.id.tv_gps_signal_3);
        gpsSignal2Empty = tv_gps_signal_2.getBackground();
        gpsSignal3Empty = tv_gps_signal_3.getBackground();

        mMapView.onCreate(null);
        dragPauseLayout.setOnControlistener(onControlClick);

        // Created on the main thread with this activity as callback, so handleMessage runs on the
        // UI thread.
        handler = new Handler(this);

        if (getIntent().hasExtra("run_config")) {
            runSetting = getIntent().getParcelableExtra("run_config");
        }

        // runStatus is still 0 here, so the default controls show before the service answers.
        handler.sendEmptyMessage(MSG_WHAT_REFRASH_STATUS);

        // Binding waits for the map, so polylineManger exists before any point or restored route
        // reaches it.
        mMapView.getMap().setOnMapLoadedListener(new AMap.OnMapLoadedListener() {
            @Override
            public void onMapLoaded() {
                if(runSetting == null){
                    polylineManger = new PolylineManger(RunOutActivity.this, mMapView, "");
                }else{
                    polylineManger = new PolylineManger(RunOutActivity.this, mMapView, runSetting.getIcon());
                }
                bindService(new Intent(RunOutActivity.this, RunService.class), connection, Context.BIND_AUTO_CREATE);
                startService(new Intent(RunOutActivity.this, RunService.class));
            }
        });
    }

    /**
     * Called from onServiceConnected on the main thread, so runOnUiThread runs the body at once.
     * States 1 and 2 continue the existing record; any other result, including null, starts a new
     * run with runSetting or the run-out defaults.
     */
    public void restoreRuninfoFromServer() {
        if (iservice != null) {
            runOnUiThread(new Runnable() {
                public void run() {
                    try {
                        int exemptRunningUserId = 0;
                        runInfo = iservice.restoreRuninfo(exemptRunningUserId);

                        Log.e(TAG, "restoreRuninfoFromServer:" + runInfo);
                        if (runInfo != null && (runInfo.getState() == 1 || runInfo.getState() == 2)) {
                            // Example: start 1,000,000, end 1,600,000 and paused 100,000 ms give
                            // 500,000 ms. A negative result falls back to the time since start.
                            long time = runInfo.getEndTime() - runInfo.getStartTime() - runInfo.getPausedTime();
                            if (time < 0) {
                                time = System.currentTimeMillis() - runInfo.getStartTime();
                            }

                            // Settings from the intent take priority over those stored with the
                            // record.
                            if(runSetting == null){
                                runSetting = runInfo.getRunSetting();
                            }
                            if(runSetting != null)
                                polylineManger.loadUserIcon(runSetting.getIcon());

                            updateRunInfo(time, runInfo.getStep(), runInfo.getDistance());

                            List<RunPoint> runpoint = RunDaoExcutor.newInstance().getrunPoints(runInfo.getId());

                            // Location updates start here only when the record has no stored
                            // points; the route is reset from the list either way.
                            if (runpoint.isEmpty()) {
                                startlocation();
                            }
                            polylineManger.resetRunPoints(runpoint);
                            runStatus = runInfo.getState();
                            handler.sendEmptyMessage(MSG_WHAT_REFRASH_STATUS);
                        } else {
                            // Status 0 is shown before startRun, so the default controls appear
                            // for the new run.
                            runStatus = 0;
                            handler.sendEmptyMessage(MSG_WHAT_REFRASH_STATUS);
                            startlocation();
                            runInfo = iservice.startRun(runSetting != null ? runSetting : RunSettingConfig.getRunOutDefaults());//开始新的运动
                            if (runInfo != null && getIntent().getIntExtra("tag", 0) == 3) {
                                runInfo.setMapType(3); // the world run (tag 3), kept as the record's map type
                            }
                            if(runSetting != null)
                                polylineManger.loadUserIcon(runSetting.getIcon());
                        }
                    } catch (RemoteException e) {
                        e.printStackTrace();
                    }
                }
            });
        }
    }


    //在服务端消息回调中调用该方法，更新界面上的跑步信息
    public void updateRunInfo(long time, int setp, float distance) {
        // A non-positive time leaves the clock label unchanged.
        if (time > 0) {
            tv_total_time.setText(TimeUtil.formatTime(time));
        }
        currentDis = distance;
        tv_run_distance.setText(TimeUtil.getShortValue((float) distance / 1000));
        // Calories are int(170 × distance/1000 × 1.036); a distance of 5000 gives 170 × 5 × 1.036
        // = 880.6, shown as 880.
        tv_cal.setText((int) (170 * ((float) distance / 1000) * 1.036) + "");
        // Pace takes the distance divided by 1000 and the time in seconds, from milliseconds
        // divided by 1000.
        tv_speed.setText(TimeUtil.getSpeedPace((float) distance / 1000, time / 1000));
    }

    @Override
    public boolean handleMessage(Message msg) {
        boolean flag = false;
        switch (msg.what) {
            case MSG_WHAT_REFRASH_STATUS:
                updateRunStatus(runStatus);
                flag = true;
                break;
        }
        // Returning false for any other code lets Handler's own handleMessage run as well.
        return flag;
    }

    /**
     * Stores the status before updating the controls; values outside 0–4 change nothing visible.
     */
    public void updateRunStatus(int status) {
        runStatus = status;
        switch (status) {
            case 0:
                dragPauseLayout.showDefaultView();
                break;
            case 1:
                dragPauseLayout.showDefaultView();
                break;
            case 2:
                dragPauseLayout.showPauseView();
                break;
            case 3:
                // A run shorter than MIN_SAVE_DIS is emptied through the DAO before the screen
                // closes.
                if (currentDis < RunConstant.MIN_SAVE_DIS) {
                    RunDaoExcutor.newInstance().emptyRunInfo();
                }
                dragPauseLayout.showDefaultView();
                finish();
                break;
            case 4:
                dragPauseLayout.showDefaultView();
                finish();
                break;
        }
    }


    /**
     * Pause and resume from the drag layout go straight to the service.
     */
    public DragPauseLayout.onViewControlistener onControlClick = new DragPauseLayout.onViewControlistener() {

        @Override
        public void onResum(DragPauseLayout dragPauseLayout) {
            try {
                iservice.resumeRun();
            } catch (RemoteException e) {
                e.printStackTrace();
            }
        }

        @Override
        public void onPause(DragPauseLayout dragPauseLayout) {
            try {
                iservice.pauseRun();
            } catch (RemoteException e) {
                e.printStackTrace();
            }
        }

        @Override
        public void onsuccess(DragPauseLayout dragPauseLayout) {
            // Short runs open the dialog, which says the record cannot be saved; longer runs stop
            // at once after a toast.
            if (currentDis < RunConstant.MIN_SAVE_DIS) {
                showStopRunAlert();
            } else {
                try {
                    Toast.makeText(RunOutActivity.this, "跑步数据正在后台提交中", Toast.LENGTH_SHORT).show();
                    iservice.stopRun();
                } catch (RemoteException e) {
                    e.printStackTrace();
                }
            }
        }
    };

    /**
     * 服务器回调函数
     */
    private IRemoteCallback.Stub stub = new IRemoteCallback.Stub() {

        @Override
        public void updateRuninfo(final long time, final int step, final float distance)
                throws RemoteException {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    applyRunInfo(time, step, distance);
                }
            });
        }

        void applyRunInfo(final long time, final int step, final float distance) {
            updateRunInfo(time, step, distance);
        }

        @Override
        public void updateRunPoint(final RunPoint runPoint)
                throws RemoteException {
            // Null points are dropped before anything is posted.
            if (runPoint == null) {
                return;
            }
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    applyRunPoint(runPoint);
                }
            });
        }

        void applyRunPoint(final RunPoint runPoint) {
            // Only points with success status extend the route, but every point updates the GPS
            // bars.
            if (runPoint.getStatus() == RunConstant.POINT_STATUS_SUCCESS) {
                polylineManger.addRunPoint(runPoint);
            }

            int satellites = runPoint.getSatellites();
            // One satellite fills bar 1, two fill bars 1 and 2, and three or more fill all three.
            // Zero or below leaves the bars as they were.
            if (satellites >= 1) {
                if (satellites < 2) {
                    tv_gps_signal_1.setBackgroundResource(R.mipmap.ic_gsp_full);
                    tv_gps_signal_2.setBackgroundDrawable(gpsSignal2Empty);
                    tv_gps_signal_3.setBackgroundDrawable(gpsSignal3Empty);
                } else if (satellites < 3) {
                    tv_gps_signal_1.setBackgroundResource(R.mipmap.ic_gsp_full);
                    tv_gps_signal_2.setBackgroundResource(R.mipmap.ic_gsp_full);
                    tv_gps_signal_3.setBackgroundDrawable(gpsSignal3Empty);
                } else {
                    tv_gps_signal_1.setBackgroundResource(R.mipmap.ic_gsp_full);
                    tv_gps_signal_2.setBackgroundResource(R.mipmap.ic_gsp_full);
                    tv_gps_signal_3.setBackgroundResource(R.mipmap.ic_gsp_full);
                }
            }

        }

        @Override
        public void updateRunStatus(int status) throws RemoteException {
            Log.w(TAG, status + "......");
            // Going through handler applies the status on the main thread; 3 or 4 ends the
            // activity there.
            runStatus = status;
            handler.sendEmptyMessage(MSG_WHAT_REFRASH_STATUS);
        }
    };

    private ServiceConnection connection = new ServiceConnection() {

        @Override
        public void onServiceDisconnected(ComponentName arg0) {
            // iservice is set to null only if unregistering does not throw.
            try {
                iservice.unregisterCallback(stub);
                iservice = null;
            } catch (RemoteException e) {
                e.printStackTrace();
            }

        }

        @Override
        public void onServiceConnected(ComponentName arg0, IBinder arg1) {
            iservice = IRunService.Stub.asInterface(arg1);
            if (iservice != null) {
                // Restoring runs synchronously on the main thread, so the record is restored or
                // started before the callback is registered.
                restoreRuninfoFromServer();
                try {
                    iservice.registerCallback(stub);
                } catch (RemoteException e) {
                    e.printStackTrace();
                }
            }

        }
    };

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean isHandler = false;
        // The back key never leaves directly; it opens the stop dialog and is consumed.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            showStopRunAlert();
            isHandler = true;
        } else {
            isHandler = super.onKeyDown(keyCode, event);
        }
        return isHandler;
    }


    private void showStopRunAlert() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle("停止跑步");
        // Both messages end in the same buttons, so confirming still stops a short run.
        if (currentDis < RunConstant.MIN_SAVE_DIS) {
            builder.setMessage("当前跑步距离太短,无法提交保存运动记录");
        } else {
            builder.setMessage("确定提交运动记录？");
        }
        builder.setPositiveButton("确定", StopRunAlertListener.create(this));
        builder.setNegativeButton("继续跑步", StopRunAlertListener.create(this));
        builder.create().show();
    }

    /** The stop dialog's buttons, as StopRunAlertListener forwards them: confirm stops, cancel resumes. */
    final void onStopRunAlertClick(DialogInterface dialog, int which) {
        // A confirmed stop goes to the service even for a short run. If status 3 follows,
        // updateRunStatus empties the record.
        if (which == DialogInterface.BUTTON_POSITIVE) {
            try {
                if (iservice != null)
                    iservice.stopRun();
            } catch (RemoteException e) {
                e.printStackTrace();
            }
        } else {
            resumeRunOnCancel(dialog, which);
        }
    }

    /**
     * Dismisses the dialog, then resumes the run through the service when one is bound.
     */
    final void resumeRunOnCancel(DialogInterface dialog, int which) {
        dialog.cancel();
        try {
            if (iservice != null)
                iservice.resumeRun();
        } catch (RemoteException e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Forwards the pause and resume lifecycle to the route manager once the map has created
        // it.
        if (polylineManger != null)
            polylineManger.onPause();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        mMapView.onSaveInstanceState(outState);

    }

    @Override
    protected void onResume() {
        super.onResume();
        if (polylineManger != null)
            polylineManger.onResum();
    }

    @Override
    protected void onDestroy() {
        if (iservice != null) {//iservice没有绑定上时跳过，否则会产生异常
            try {
                iservice.unregisterCallback(stub);
            } catch (RemoteException e) {
                e.printStackTrace();
            }
        }
        super.onDestroy();
        mMapView.onDestroy();
        // polylineManger is set in the same onMapLoaded callback that calls bindService, so a
        // non-null value means a bind was made and unbinding is valid.
        if (polylineManger != null)
            unbindService(connection);
    }

    @Override
    public void onLocationChanged(AMapLocation aLocation) {
        super.onLocationChanged(aLocation);
        // Only fixes with error code 0 reach the route manager.
        if (aLocation != null && aLocation.getErrorCode() == 0) {
            polylineManger.hasLocation(aLocation);
        }
    }
}

/*
 * Binds to RunService and keeps the screen in step with it. onCreate builds the views and the map,
 * then binds and starts the service. Once connected, a stored run in state 1 or 2 is shown again
 * or a new run is started, and the activity registers its callback. The service then pushes time,
 * steps and distance, which runOnUiThread hands to updateRunInfo. Status changes go through the
 * handler to updateRunStatus. runStatus and currentDis are the state shared by the callbacks, the
 * handler and the stop dialog.
 */
package com.wq.runlibrary.run.runin;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.os.RemoteException;
import android.util.Log;
import android.view.KeyEvent;
import android.widget.TextView;
import android.widget.Toast;

import com.wq.runlibrary.R;
import com.wq.runlibrary.app.view.DragPauseLayout;
import com.wq.runlibrary.model.RunDaoExcutor;
import com.wq.runlibrary.model.RunInfo;
import com.wq.runlibrary.model.RunPoint;
import com.wq.runlibrary.model.RunSetting;
import com.wq.runlibrary.run.runin.view.RunInHouseMapView;
import com.wq.runlibrary.service.IRemoteCallback;
import com.wq.runlibrary.service.IRunService;
import com.wq.runlibrary.service.RunService;
import com.wq.runlibrary.util.RunConstant;
import com.wq.runlibrary.util.RunSettingConfig;
import com.wq.runlibrary.util.TimeUtil;

/**
 * The indoor run: steps counted by RunService from the accelerometer, the distance they make, the
 * time and pace, and the runner's avatar moving along the indoor map's track. Opened with the run
 * setting in "run_config" (the indoor defaults without one); "tag" 4 with "cityId" runs on the
 * world run city's map. Pause, resume and stop go to RunService as on the outdoor run screen.
 */
public class RunInActivity extends Activity implements Handler.Callback {

    public static final String TAG = "RunInActivity";
    /**
     * This is the only message the handler acts on; it redraws the controls from runStatus.
     */
    public static final int MSG_WHAT_REFRASH_STATUS = 12;
    /** "tag" of a world run, whose map is the city's ("cityId"). */
    public static final int TAG_WORLD_RUN = 4;

    private RunSetting runSetting;
    private RunInHouseMapView mapView;
    private TextView tv_cal, tv_speed, tv_run_distance, tv_total_time, tv_step;
    private DragPauseLayout dragPauseLayout;

    private IRunService iservice;
    private boolean bound = false;
    /**
     * Last run state from the service, 0 on a fresh screen. The callback may write it, and it is
     * read when the handler's message runs.
     */
    int runStatus = 0;
    private Handler handler;
    /**
     * Distance in metres as last shown. The stop dialog and status 3 read it to decide whether the
     * run is kept.
     */
    private float currentDis = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_runin);
        mapView = (RunInHouseMapView) findViewById(R.id.map_runin);
        tv_cal = (TextView) findViewById(R.id.tv_cal);
        tv_speed = (TextView) findViewById(R.id.tv_speed);
        tv_run_distance = (TextView) findViewById(R.id.tv_run_distance);
        tv_total_time = (TextView) findViewById(R.id.tv_total_time);
        tv_step = (TextView) findViewById(R.id.tv_step);
        dragPauseLayout = (DragPauseLayout) findViewById(R.id.drag_layout);
        dragPauseLayout.setOnControlistener(onControlClick);
        // Handler(this) takes the main thread's looper here, so status messages sent from the
        // service callback are handled on the UI thread.
        handler = new Handler(this);

        runSetting = getIntent().getParcelableExtra("run_config");
        if (runSetting == null) {
            runSetting = RunSettingConfig.getRunInDefaults();
        }
        try {
            // An empty uid is passed to the map as "0".
            mapView.InitUser(runSetting.getUid().isEmpty() ? "0" : runSetting.getUid(), runSetting.getIcon(),
                    runSetting.getGender());
            if (getIntent().getIntExtra("tag", 0) == TAG_WORLD_RUN) {
                mapView.iniWorldMapView(getIntent().getIntExtra("cityId", 0));
            } else {
                mapView.initRunInMaptView(0);
            }
        } catch (Exception e) {
            // A map that cannot be read ends the screen before a run starts.
            Log.e(TAG, "map " + e);
            Toast.makeText(this, "地图加载失败", Toast.LENGTH_SHORT).show();
            finish();
            return;
        }
        // Draws the controls for status 0 before the service connects.
        handler.sendEmptyMessage(MSG_WHAT_REFRASH_STATUS);
        // bound records whether binding succeeded, so onDestroy only unbinds a live binding. The
        // extra startService keeps the service running on its own after this screen unbinds.
        bound = bindService(new Intent(this, RunService.class), connection, Context.BIND_AUTO_CREATE);
        startService(new Intent(this, RunService.class));
    }

    /** Resumes a stored indoor run (states 1 and 2), or starts a new one. */
    private void restoreRuninfoFromServer() {
        try {
            RunInfo runInfo = iservice.restoreRuninfo(RunService.FLAG_DEFAULT_RESTORE);
            if (runInfo != null && (runInfo.getState() == 1 || runInfo.getState() == 2)) {
                // Elapsed time is the span minus the paused part. For example, start 1000, end
                // 61000 and paused 10000 give 50000 ms.
                long time = runInfo.getEndTime() - runInfo.getStartTime() - runInfo.getPausedTime();
                updateRunInfo(time, runInfo.getStep(), runInfo.getDistance());
                // The stored state becomes runStatus, so a run stored while paused (2) reopens
                // with the pause controls once the message below is handled.
                runStatus = runInfo.getState();
            } else {
                runStatus = 0;
                // The local binder hands back the service's own record: a world run keeps its tag
                // as the map type and its city as the map id, saved with the record's next update.
                RunInfo started = iservice.startRun(runSetting);
                if (started != null && getIntent().getIntExtra("tag", 0) == TAG_WORLD_RUN) {
                    started.setMapType(TAG_WORLD_RUN);
                    started.setMapId(getIntent().getIntExtra("cityId", 0));
                }
            }
            // Sent after either branch, so the controls match the restored or the new status.
            handler.sendEmptyMessage(MSG_WHAT_REFRASH_STATUS);
        } catch (RemoteException e) {
            e.printStackTrace();
        }
    }

    /**
     * Time in milliseconds. Indoors the service counts steps only, so the distance is the steps'
     * (RunConstant.getMeterByStep) unless one is given. The runner's avatar moves with the steps.
     */
    public void updateRunInfo(long time, int step, float distance) {
        if (distance <= 0) {
            distance = RunConstant.getMeterByStep(step);
        }
        // A time of 0 or less leaves the time text unchanged.
        if (time > 0) {
            tv_total_time.setText(TimeUtil.formatTime(time));
        }
        currentDis = distance;
        tv_step.setText(String.valueOf(step));
        // Distance is shown in kilometres: 2500 m is passed as 2.5.
        tv_run_distance.setText(TimeUtil.getShortValue(distance / 1000));
        // Calories are 170 times km times 1.036, cut to an int. For example, 2500 m gives 170 x
        // 2.5 x 1.036 = 440.3, shown as 440.
        tv_cal.setText((int) (170 * (distance / 1000) * 1.036) + "");
        // Pace is worked from kilometres and whole seconds, so time is divided by 1000 first.
        tv_speed.setText(TimeUtil.getSpeedPace(distance / 1000, time / 1000));
        mapView.Refresh(step);
    }

    @Override
    public boolean handleMessage(Message msg) {
        // true marks the message as handled; any other what returns false.
        if (msg.what == MSG_WHAT_REFRASH_STATUS) {
            updateRunStatus(runStatus);
            return true;
        }
        return false;
    }

    /** As on the outdoor run: 2 shows the pause controls, 3 and 4 close the screen. */
    public void updateRunStatus(int status) {
        runStatus = status;
        switch (status) {
            case 2:
                dragPauseLayout.showPauseView();
                break;
            case 3:
                // When a stop leaves the run below the minimum distance, the stored record is
                // emptied before the screen closes. Status 4 closes without this check.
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
            // 0, 1 and any other value show the default controls.
            default:
                dragPauseLayout.showDefaultView();
                break;
        }
    }

    /**
     * Pause and resume go straight to the service; completing the drag opens the stop dialog
     * instead of stopping at once.
     */
    private final DragPauseLayout.onViewControlistener onControlClick = new DragPauseLayout.onViewControlistener() {
        @Override
        public void onPause(DragPauseLayout rl) {
            try {
                iservice.pauseRun();
            } catch (RemoteException e) {
                e.printStackTrace();
            }
        }

        @Override
        public void onResum(DragPauseLayout rl) {
            try {
                iservice.resumeRun();
            } catch (RemoteException e) {
                e.printStackTrace();
            }
        }

        @Override
        public void onsuccess(DragPauseLayout rl) {
            showStopRunAlert();
        }
    };

    /**
     * The service calls these methods, possibly off the main thread, so view work is handed to the
     * UI thread.
     */
    private final IRemoteCallback.Stub stub = new IRemoteCallback.Stub() {
        @Override
        public void updateRuninfo(final long time, final int step, final float distance) {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // Updates that arrive after finish() are dropped, so the views of a closing
                    // screen are not touched.
                    if (!isFinishing()) {
                        updateRunInfo(time, step, distance);
                    }
                }
            });
        }

        @Override
        public void updateRunPoint(RunPoint runPoint) {
            // Indoor points carry no position; the avatar follows the steps.
        }

        @Override
        public void updateRunStatus(int status) {
            // The status is stored first, then the handler redraws from runStatus on the main
            // thread.
            runStatus = status;
            handler.sendEmptyMessage(MSG_WHAT_REFRASH_STATUS);
        }
    };

    private final ServiceConnection connection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName name, IBinder binder) {
            // asInterface returns the local object itself when the service runs in the same
            // process, otherwise a proxy.
            iservice = IRunService.Stub.asInterface(binder);
            if (iservice != null) {
                // If restoring throws RemoteException, it is only logged and registration still
                // goes ahead.
                restoreRuninfoFromServer();
                try {
                    iservice.registerCallback(stub);
                } catch (RemoteException e) {
                    e.printStackTrace();
                }
            }
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
            // The service's process went away. The binding is kept, so the system may connect
            // again later.
            iservice = null;
        }
    };

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back never leaves directly: it opens the stop dialog and consumes the key.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            showStopRunAlert();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    /** Confirming stops the run; under 70 m the record is not kept. Cancelling resumes. */
    private void showStopRunAlert() {
        // The dialog only sends stopRun or resumeRun. The screen closes only when a status of 3 or
        // 4 comes back through the callback.
        new AlertDialog.Builder(this)
                .setTitle("停止跑步")
                .setMessage(currentDis < RunConstant.MIN_SAVE_DIS ? "当前跑步距离太短,无法提交保存运动记录" : "确定提交运动记录？")
                .setPositiveButton("确定", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        try {
                            iservice.stopRun();
                        } catch (RemoteException e) {
                            e.printStackTrace();
                        }
                    }
                })
                .setNegativeButton("继续跑步", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        try {
                            iservice.resumeRun();
                        } catch (RemoteException e) {
                            e.printStackTrace();
                        }
                    }
                })
                .create().show();
    }

    @Override
    protected void onDestroy() {
        // The callback is unregistered while the service is still bound, and only then is the
        // binding released.
        if (iservice != null) {
            try {
                iservice.unregisterCallback(stub);
            } catch (RemoteException e) {
                e.printStackTrace();
            }
        }
        if (bound) {
            unbindService(connection);
        }
        mapView.onDestroy();
        super.onDestroy();
    }
}

/*
 * Runs a workout in a bound service. The binder starts and stops the run, and a one-second
 * scheduled task advances the running clock. AMap location fixes extend a point list and distance,
 * while accelerometer steps are stored and broadcast. Run data lives in static fields, so the
 * service, its binder and the step listener share one record, one clock and one state. Location
 * and step broadcasts are muted while paused. Stopping fills a summary that recomputes distance
 * from steps, replacing the GPS total.
 */
package com.evvotix.yoyo.module.run;

import android.app.Notification;
import android.app.Service;
import android.content.Intent;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.location.Location;
import android.os.Build;
import android.os.Bundle;
import android.os.IBinder;
import android.os.Parcelable;
import android.os.PowerManager;

import com.amap.api.location.AMapLocation;
import com.amap.api.location.AMapLocationListener;
import com.amap.api.location.LocationManagerProxy;
import com.amap.api.maps.AMapUtils;
import com.amap.api.maps.LocationSource;
import com.amap.api.maps.model.LatLng;
import com.evvotix.yoyo.AppConfig2;
import com.evvotix.yoyo.common.control.stepcount.StepCounter;
import com.evvotix.yoyo.common.model.Position;
import com.evvotix.yoyo.common.model.RunRecord;
import com.evvotix.yoyo.common.util.CommonUtils;
import com.evvotix.yoyo.common.util.Logger;

import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

public class RunnerService extends Service implements AMapLocationListener,
		LocationSource {

	private static final String TAG = "RunnerService";

	public static final int STATE_NONE = -1;
	public static final int STATE_IDLE = 0;
	public static final int STATE_RUNNING = 1;
	public static final int STATE_PAUSED = 2;
	public static final int MODE_NORMAL = 0;
	public static final int MODE_GPS = 1;
	public static final int MODE_STEP = 2;

	/**
	 * The binder holds the service so its calls reach the instance methods that start sensors,
	 * location and the wake lock.
	 */
	private final IRunnerService.RunnerBinder binder = new RunnerBinderImpl(this);
	private PowerManager.WakeLock wakeLock;

	private static SensorManager sensorManager;
	static StepCounter stepCounter;
	static RunRecord runRecord;

	static long startTimeMillis;
	static long endTimeMillis;
	static long totalTimeMillis;

	private static LocationManagerProxy locationManager = null;
	static int pendingState = STATE_NONE;
	static boolean enabled = true;
	static ScheduledExecutorService scheduler = null;

	/**
	 * Read by the location callback, both broadcasts and the clock task; only the binder changes
	 * it.
	 */
	static int runState = STATE_IDLE;
	/**
	 * Metres. GPS segments grow it during the run, and the step-based figure replaces it when the
	 * run stops.
	 */
	public static float distance = 0f;

	@Override
	public void onCreate() {
		super.onCreate();
		if (Build.VERSION.SDK_INT < 18) {
			startForeground(1, new Notification());
		}

		runRecord = new RunRecord();

		Logger.debug(TAG, "========onCreate========");
	}

	@Override
	public IBinder onBind(Intent intent) {
		return binder;
	}

	final void startStepCounting() {
		if (stepCounter == null) {
			stepCounter = new StepCounter();
			stepCounter.setStepListener(new StepListener(this));
			sensorManager = (SensorManager) getSystemService(SENSOR_SERVICE);
			sensorManager.registerListener(
					stepCounter,
					sensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER),
					SensorManager.SENSOR_DELAY_FASTEST);

		}
	}

	final void stopStepCounting() {
		if (stepCounter != null && sensorManager != null) {
			sensorManager.unregisterListener(stepCounter);
		}
		stepCounter = null;
		sensorManager = null;
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		// A sticky start asks the system to recreate the service after its process is killed.
		return START_STICKY;
	}

	@Override
	public void onLocationChanged(Location location) {
	}

	@Override
	public void onProviderDisabled(String arg0) {
	}

	@Override
	public void onProviderEnabled(String arg0) {
	}

	@Override
	public void onStatusChanged(String arg0, int arg1, Bundle arg2) {
	}

	@Override
	public void onLocationChanged(AMapLocation amapLocation) {
		//高德定位,runstate == pause的时候不广播，也不记录
		if (amapLocation != null && runState != RunnerService.STATE_PAUSED) {
			recordLocation(amapLocation, runRecord);
			broadcastLocation(amapLocation);
		}
	}

	private void broadcastLocation(Parcelable data) {
		if (runState != RunnerService.STATE_PAUSED) {
			Intent intent = new Intent("com.evvotix.yoyo.action.LOCATION_CHANGED");
			intent.putExtra("data", data);
			sendBroadcast(intent);
		}
	}

	final void broadcastStep(int steps) {
		if (runState != RunnerService.STATE_PAUSED) {
			// Stored as text because fillRecordSummary parses it back with Integer.parseInt.
			// startRun seeds "0" so a run without steps still parses.
			runRecord.step = "" + steps;
			Intent intent = new Intent("com.evvotix.yoyo.action.STEP_CHANGED");
			intent.putExtra("data", steps);
			sendBroadcast(intent);
		}
	}

	final void startLocationUpdates() {
		// The proxy is created once, but each call here requests updates again.
		if (locationManager == null) {
			locationManager = LocationManagerProxy.getInstance(this);
			locationManager.setGpsEnable(true);
		}

		// 最短距离为10m
		locationManager.requestLocationData("lbs",
				RunConstants.LOCATION_MIN_TIME, 10, this);
	}

	final void stopLocationUpdates() {
		if (locationManager != null) {
			this.locationManager.removeUpdates(this);
		}
	}

	final void fillRecordSummary(RunRecord record) {
		// 完善跑步记录信息
		record.starttime = startTimeMillis;
		record.endtime = String.valueOf(endTimeMillis);
		record.totalTime = totalTimeMillis;
		// This distance comes from steps, not GPS, and it overwrites the shared distance field.
		double dis = CommonUtils.stepsToMeters(Integer.parseInt(record.step));
		record.cal = "" + CommonUtils.calories(dis);
		record.totalDistance = "" + CommonUtils.kmFromMetres(dis);
		distance = (float) dis;
		record.metre = "" + dis;
		record.per = RunConstants.PACE_UNIT;
		// 毫秒转为秒
		int sec = (int) totalTimeMillis / 1000;
		// The average pace below is seconds per kilometre: 1500 s over 5000 m gives 1500 / 5.0 =
		// 300.
		record.second = sec;
		// 平均配速，单位为秒
		record.averPace = "" + (int) (sec / (dis / 1000.0));

		Position p = new Position();
		p.metre = record.metre;
		p.second = record.second;
		p.step = record.step;
		record.kmPoints.add(p);
	}

	private void recordLocation(Location location, RunRecord runRecord) {
		// 完善跑步记录信息
		runRecord.starttime = startTimeMillis;
		runRecord.endtime = String.valueOf(endTimeMillis);
		runRecord.totalTime = totalTimeMillis;
		// Taken before the new point is added, so 0 means this fix is the run's first.
		int count = runRecord.pointsList.size();
		// 精度差于30m时不记录
		if (!AppConfig2.debug && count > 0) {
			if (location.getAccuracy() > 30 ) {
				return;
			}
		}

		Position p = new Position();
		p._position = new LatLng(location.getLatitude(), location.getLongitude());

		String pace = "00'00''";
		if (count > 0) {
			// 把前后两个点的距离差在10000m以上的存储记录都视为误差
			float factor = AMapUtils.calculateLineDistance(
					runRecord.pointsList.get(count - 1)._position, p._position);
			// A zero distance means the same spot as the last point, so repeated fixes are dropped
			// and add nothing.
			if (factor <= 0 || factor > 10000) {
				return;
			}
			distance += factor;
		}
		// 刚开始的第一段
		if (totalTimeMillis == 0) {
			p.second = 0;
			p.step = "0";
			p.metre = "0";
		} else {
			// 配速
			double disTance = distance / 1000.0f ;
			double totalTime = totalTimeMillis / 1000L ;
			pace = CommonUtils.formatPace(disTance, totalTime);
			p.second = (int) totalTime;
			p.step = "" + runRecord.step;
			p.metre = "" + (int) distance;
			if (disTance >= 1) {
				// One point is added per new whole kilometre: at 2.3 km with one point stored, 2
				// exceeds 1, so this point becomes the second.
				if (runRecord.kmPoints.size() < (int) disTance) {
					runRecord.kmPoints.add(p);
				}
			}
		}
		runRecord.metre = "" + (int) distance;
		runRecord.pace = pace;

		if (distance != 0) {
			// Milliseconds per metre equals seconds per kilometre: 600000 ms over 2000 m gives
			// 300.
			runRecord.averPace = "" + (int) (totalTimeMillis / distance);
		} else {
			runRecord.averPace = "0";
		}
		runRecord.pointsList.add(p);
		// Weight times kilometres times 1.036: 60 kg over 2 km gives 124.32, cut to 124.
		runRecord.cal = ""
				+ (int) (Float.parseFloat(AppConfig2.getWeight().equals("0") ? RunConstants.DEFAULT_WEIGHT : AppConfig2.getWeight()) * (distance / 1000.0f) * 1.036);
		runRecord.totalDistance = "" + distance;
		int sec = (int) (totalTimeMillis / 1000);

		runRecord.second = sec;
		// When sec is 0, as on the first fix, the float division gives NaN or Infinity rather than
		// throwing.
		runRecord.speed = "" + distance * 100 / sec;
	}

	@Override
	public void activate(OnLocationChangedListener onLocationChangedListener) {
		// Requests updates only when no proxy exists yet, so after startLocationUpdates this call
		// does nothing.
		if (locationManager == null) {
			locationManager = LocationManagerProxy.getInstance(this);
			locationManager.setGpsEnable(true);
			locationManager.requestLocationData(
					"lbs",
					RunConstants.LOCATION_MIN_TIME, 10, this);
		}
	}

	@Override
	public void deactivate() {
		stopLocationUpdates();
	}

	final void acquireWakeLock() {
		if (wakeLock == null) {
			PowerManager pm = (PowerManager) getSystemService(POWER_SERVICE);
			// A partial lock keeps the CPU running with the screen off, so the clock and sensors
			// keep working.
			wakeLock = pm.newWakeLock(
					PowerManager.PARTIAL_WAKE_LOCK
							| PowerManager.ON_AFTER_RELEASE,
					"RunnerService");
			if (wakeLock != null) {
				wakeLock.acquire();
			}
		}
	}

	final void releaseWakeLock() {
		if (wakeLock != null) {
			wakeLock.release();
			// Nulled so the next acquireWakeLock creates and acquires a fresh lock.
			wakeLock = null;
		}
	}

	@Override
	public void onDestroy() {
		super.onDestroy();

		stopLocationUpdates();
		if (locationManager != null) {
			locationManager.destory();
			locationManager = null;
		}
		stopStepCounting();
		releaseWakeLock();
		pendingState = STATE_NONE;

		Logger.debug(TAG, "========onDestroy========");

		// The service starts itself again as it is torn down.
		startService(new Intent(this, RunnerService.class));
	}

	public RunRecord getRecord() {
		return runRecord;
	}

	/** Hands each new step total to the run. */
	static class StepListener implements StepCounter.StepListener {
		private final RunnerService service;

		StepListener(RunnerService service) {
			this.service = service;
		}

		@Override
		public void onStep(int steps) {
			service.broadcastStep(steps);
		}
	}

	/** Runs the run on the service: location, steps, the running clock and the wake lock. */
	static class RunnerBinderImpl extends IRunnerService.RunnerBinder {
		private final RunnerService service;

		RunnerBinderImpl(RunnerService service) {
			this.service = service;
		}

		@Override
		public void startRun() {
			// A new record and zeroed distance and clock drop any data left from an earlier run.
			runRecord = new RunRecord();
			runRecord.step = "0";
			distance = 0f;
			startTimeMillis = System.currentTimeMillis();
			totalTimeMillis = 0;
			runState = STATE_RUNNING;
			// Each run gets a new executor, which stopRun shuts down. The task counts only while
			// running, so paused time is excluded, and the first tick comes one second after
			// start.
			scheduler = Executors.newSingleThreadScheduledExecutor();
			scheduler.scheduleAtFixedRate(new Runnable() {
				@Override
				public void run() {
					if (runState == STATE_RUNNING) {
						totalTimeMillis += 1000;
					}
				}
			}, 1, 1, TimeUnit.SECONDS);
			service.startLocationUpdates();
			service.startStepCounting();
			service.acquireWakeLock();
		}

		@Override
		public void pauseRun() {
			if (runState == STATE_RUNNING) {
				runState = STATE_PAUSED;
			}
		}

		@Override
		public void resumeRun() {
			if (runState == STATE_PAUSED) {
				runState = STATE_RUNNING;
			}
		}

		@Override
		public RunRecord stopRun() {
			// Taken before fillRecordSummary, which copies it into the record.
			endTimeMillis = System.currentTimeMillis();
			runState = STATE_IDLE;
			if (scheduler != null) {
				scheduler.shutdownNow();
				scheduler = null;
			}
			service.stopLocationUpdates();
			service.stopStepCounting();
			service.releaseWakeLock();
			// Runs after the sensors stop, so the step total it parses is final.
			service.fillRecordSummary(runRecord);
			return runRecord;
		}

		@Override
		public int getRunState() {
			return runState;
		}
	}
}

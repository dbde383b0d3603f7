/*
 * Background service that delivers AMap location fixes and accelerometer step counts to a bound
 * client over a Messenger. The client sends control messages (mode, start/stop location, stop
 * sensor, step count, flag) to IncomingHandler, which also records the sender's replyTo. Locations
 * come back as MSG_LOCATION_RESULT with a Parcelable under "value", and steps as MSG_SENSOR_RESULT
 * with a Bundle in obj. Results can only be sent after the client has sent at least one message
 * carrying a replyTo.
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
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.os.Messenger;
import android.os.Parcelable;
import android.os.RemoteException;
import android.support.v4.content.LocalBroadcastManager;

import com.amap.api.location.AMapLocation;
import com.amap.api.location.AMapLocationListener;
import com.amap.api.location.LocationManagerProxy;
import com.amap.api.maps.LocationSource;
import com.evvotix.yoyo.common.control.stepcount.StepCounter;
import com.evvotix.yoyo.common.util.Logger;

public class LocationService extends Service implements AMapLocationListener,
		LocationSource {
	/**
	 * The client puts the mode in a Bundle under "value" as msg.obj.
	 */
	static public final int MSG_SET_MODE = 100;
	static public final int MODE_START_GPS = 0;
	static public final int MODE_START_SENSOR = 1;
	/**
	 * Starts both location updates and the step counter.
	 */
	static public final int MODE_START_ALL = 2;
	static public final int MODE_STOP = -1;
	static public final int MSG_START_LOCATION = 101;
	static public final int MSG_STOP_LOCATION = 102;
	static public final int MSG_STOP_SENSOR = 103;

	static public final int MSG_LOCATION_RESULT = 104;
	static public final int MSG_SENSOR_RESULT = 105;
	static public final int MSG_SET_SENSOR = 106;
	static public final int MSG_SET_FLAG = 107;

	/**
	 * Static and set only in onDestroy here, so a restart through onStartCommand applies MODE_STOP
	 * and starts nothing until a client sends MSG_SET_MODE.
	 */
	private static int currentMode = MODE_STOP;
	  private LocationManagerProxy locationManager = null;
	  private LocalBroadcastManager localBroadcastManager = null;
      private SensorManager sensorManager;
      private StepCounter stepCounter;
	  /**
	   * Its binder is what onBind hands to clients; messages reach IncomingHandler on the thread
	   * that created the service.
	   */
	  private Messenger messenger = new Messenger(new IncomingHandler());
	  /**
	   * Overwritten by every incoming message, so results go to whichever client messaged last.
	   */
	  private Messenger replyMessenger;

	  /**
	   * Lets the static StepCountListener deliver counts through the service's private
	   * sendIntValue.
	   */
	  static void relayIntValue(LocationService service, int what, int value) {
        service.sendIntValue(what, value);
    }
  @Override
  public IBinder onBind(Intent intent) {
      return messenger.getBinder();
  }

  
  @Override
  public void onCreate() {
	  super.onCreate();
	 
	  // On API levels below 18 the service is put in the foreground with id 1 and an empty
	  // Notification.
	  if (Build.VERSION.SDK_INT < 18) {  
	        startForeground(1, new Notification());  
	    }
  }
  
  private void startStepCounter() {
	    // Returns early if a counter is already running, so the accelerometer listener is never
	    // registered twice.
	    if (stepCounter != null)
	      return;

	    this.stepCounter = new StepCounter();
	    this.stepCounter.setStepListener(new StepCountListener(this));
	    this.sensorManager = ((SensorManager)getSystemService(SENSOR_SERVICE));
	    // The StepCounter receives every accelerometer event at the fastest rate and reports
	    // totals through StepCountListener.
	    this.sensorManager.registerListener(this.stepCounter, this.sensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER), SensorManager.SENSOR_DELAY_FASTEST);
	  }

@Override
  public void onDestroy() {
      super.onDestroy();
      stopLocation();
      stopStepCounter();
      // Location and sensors stop first, then the mode is reset, so the restarted instance applies
      // MODE_STOP.
      currentMode = MODE_STOP;
      // Asks the system to start the service again right after it is destroyed.
      startService(new Intent(this, LocationService.class));
  }
	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		applyMode(currentMode);
		// START_STICKY has the system recreate the service after it is killed, calling
		// onStartCommand again.
		return START_STICKY;
	}
	 
  /**
   * Fixes arrive through the AMapLocation overload; this plain-Location callback does nothing.
   */
  @Override
  public void onLocationChanged(Location location) {
  }

  @Override
  public void onProviderDisabled(String s) {
  }

  @Override
  public void onProviderEnabled(String s) {
  }

  @Override
  public void onStatusChanged(String s, int i, Bundle bundle) {
  }

  private void applyMode(int mode) {
    switch (mode) {
    // default sits above MODE_STOP, so an unknown mode does nothing, like MODE_STOP.
    default:
    case MODE_STOP:
    	break;
    case MODE_START_ALL:
    	startLocation();
	    startStepCounter();
    	break;
    case MODE_START_GPS:
    	startLocation();
    	break;
    case MODE_START_SENSOR:
    	startStepCounter();
    	break;
     
    }
  }

  @Override
  public void onLocationChanged(AMapLocation location) {
    // A null fix is skipped rather than sent to the client.
    if (location != null) {
    	sendParcelable(MSG_LOCATION_RESULT, location);
    }
  }
 
  private void sendIntValue(int what, int value) {
	  Bundle bundle = new Bundle();
      bundle.putInt("value", value);
      // The value goes in obj as a Bundle, which can cross processes, whereas sendParcelable uses
      // the message data.
      Message msg = Message.obtain(null, what, bundle);
      // The reply carries this service's messenger so the client can answer.
      msg.replyTo = this.messenger;
      try {
          this.replyMessenger.send(msg);
      } catch (RemoteException e) {
          Logger.logException(e);
      }
 }

 private void sendParcelable(int what, Parcelable value) {
      Message msg = Message.obtain(null, what);
      // The Parcelable goes in the message's data Bundle under "value", not in obj.
      msg.getData().putParcelable("value", value);
      msg.replyTo = this.messenger;
      try {
          this.replyMessenger.send(msg);
      } catch (RemoteException e) {
          Logger.logException(e);
      }
 }
  
  /**
   * 开始定位。
   */
  private void startLocation() {
    // Both managers are created lazily and kept across start/stop cycles of location.
    if (localBroadcastManager == null) {
    	localBroadcastManager = LocalBroadcastManager.getInstance(this);
    }
    if (locationManager == null) {
    	locationManager = LocationManagerProxy.getInstance(this);
    }
    // GPS is enabled alongside the "lbs" provider, requesting fixes at
    // RunConstants.LOCATION_INTERVAL with a minimum distance of 10.
    locationManager.setGpsEnable(true);
    locationManager.requestLocationData("lbs",
          RunConstants.LOCATION_INTERVAL, 10, this); 
  }

  /**
   * 停止定位。
   */
  private void stopLocation() {
    // Unregisters this listener before destroying the proxy; the null check lets stop run when
    // location never started.
    if (locationManager != null) {
      locationManager.removeUpdates(this);
      locationManager.destory(); 
    }
    // Nulling the proxy makes the next startLocation or activate fetch a new one through
    // getInstance.
    locationManager = null;
  }

  /**
   * 激活定位。
   */
  @Override
  public void activate(OnLocationChangedListener listener) {
    // Only sets up updates when no proxy exists, so activating while location is already running
    // changes nothing.
    if (locationManager == null) {
      locationManager = LocationManagerProxy.getInstance(this);
      // Request location updates from both GPS and Network
      locationManager.setGpsEnable(true);
      locationManager.requestLocationData("lbs",
          RunConstants.LOCATION_INTERVAL, 10, this); 
    }
  }
  /**
   * 停止定位。
   */
  @Override
  public void deactivate() {
	  stopLocation();
  }

/**
 * Handles client control messages on the service's thread and keeps the reply target for results.
 */
class IncomingHandler extends Handler  
{  
    @Override  
    public void handleMessage(Message msg) {
    	// Stored before the switch, so even an unknown message updates the reply target.
    	replyMessenger = msg.replyTo;
		 switch (msg.what) {  
		 case MSG_SET_MODE:
        	 // Messages without an obj Bundle are ignored for this case.
        	 if (msg.obj != null) {
        		 Bundle msgObj = (Bundle) msg.obj;
        		 int mode = msgObj.getInt("value");
        		 applyMode(mode);
        	 }
		 	break;
		 case MSG_START_LOCATION:
			 startLocation();
			 break;
		 case MSG_STOP_LOCATION:
			 stopLocation();
			 break;
		 // No break: it falls through into MSG_SET_SENSOR, where the now-null stepCounter makes
		 // that branch do nothing.
		 case MSG_STOP_SENSOR:
			 stopStepCounter();
        // Sets the counter's running total from the "value" int, only while a counter exists.
        case MSG_SET_SENSOR:
 	 		if (msg.obj != null && stepCounter != null) {
 	 			Bundle msgObj = (Bundle) msg.obj;
 	 			int step = msgObj.getInt("value");
 	 			stepCounter.setStepCount(step);
 	 		}
 	 		break;
 	 	case MSG_SET_FLAG:
 	 		if (msg.obj != null && stepCounter != null) {
 	 			Bundle msgObj = (Bundle) msg.obj;
 	 			// "value" 1 sets the flag true; every other value sets it false.
 	 			boolean flag = msgObj.getInt("value") == 1 ? true : false;
 	 			stepCounter.flag=flag;
 	 		}
 	 		break;
		 }
         // The base Handler does nothing with the message; the switch above has already handled
         // it.
         super.handleMessage(msg);  
     }  
}

/** Sends each step total to the client as MSG_SENSOR_RESULT. */
static class StepCountListener implements StepCounter.StepListener {
    /**
     * Holds the service so each step total can be relayed through its Messenger.
     */
    private final LocationService service;

    StepCountListener(LocationService service) {
        this.service = service;
    }

    @Override
    public void onStep(int steps) {
        // Sends the running total, not the change since the last step.
        relayIntValue(service, MSG_SENSOR_RESULT, steps);
    }
}

/**
 * Unregisters only when both exist, then clears both so startStepCounter can build a fresh
 * counter.
 */
private void stopStepCounter() {
    if (stepCounter != null && sensorManager != null)
      sensorManager.unregisterListener(stepCounter);
    // With stepCounter null, MSG_SET_SENSOR and MSG_SET_FLAG are ignored until the counter is
    // started again.
    stepCounter = null;
    sensorManager = null;  
  }
}

package com.wq.runlibrary.service;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.os.Bundle;
import android.os.SystemClock;
import android.util.Log;

import com.amap.api.location.AMapLocation;
import com.amap.api.location.AMapLocationListener;
import com.amap.api.location.LocationManagerProxy;

/**
 * Base of RunService: holds the run status, keeps the service alive with a repeating alarm, writes
 * the log and starts or stops location. Each good fix (error code 0) goes to onHasLocation.
 */
public abstract class LocationService extends Service implements AMapLocationListener {

    private static final String TAG = "LocationService";
    /** How often the alarm restarts the service, and the shortest time between two fixes. */
    public static final long ALARM_INTERVAL = 60 * 1000;
    public static final long LOCATION_INTERVAL = 2000;

    /** 0 no run, 1 running, 2 paused, 3 stopped, 4 no run record (see RunService). */
    protected static int runStatus = 0;

    private LocationManagerProxy locationManager;

    public abstract void onHasLocation(AMapLocation location);

    /** A repeating alarm that starts this service again, so a killed run service comes back. */
    public void registAlerManger() {
        AlarmManager alarmManager = (AlarmManager) getSystemService(Context.ALARM_SERVICE);
        PendingIntent restart = PendingIntent.getService(this, 0, new Intent(this, getClass()), 0);
        alarmManager.setRepeating(AlarmManager.ELAPSED_REALTIME_WAKEUP,
                SystemClock.elapsedRealtime() + ALARM_INTERVAL, ALARM_INTERVAL, restart);
    }

    /**
     * Starts location; locationType is the run setting's: 0 or more uses network and GPS, a
     * negative type (the indoor run) none.
     */
    public void startLocation(int locationType) {
        if (locationType < 0) {
            return;
        }
        if (locationManager == null) {
            locationManager = LocationManagerProxy.getInstance(this);
        }
        locationManager.setGpsEnable(true);
        locationManager.requestLocationData("lbs", LOCATION_INTERVAL, 0, this);
    }

    public void stopLocation() {
        if (locationManager != null) {
            locationManager.removeUpdates(this);
            locationManager.destory();
            locationManager = null;
        }
    }

    @Override
    public void onLocationChanged(AMapLocation location) {
        if (location != null && location.getErrorCode() == 0) {
            onHasLocation(location);
        }
    }

    @Override
    public void onLocationChanged(Location location) {
    }

    @Override
    public void onStatusChanged(String provider, int status, Bundle extras) {
    }

    @Override
    public void onProviderEnabled(String provider) {
    }

    @Override
    public void onProviderDisabled(String provider) {
    }

    public void log(String msg) {
        Log.i(TAG, msg);
    }

    /** toScreen marks a line meant for the on-screen log as well; here both go to the log. */
    public void log(String tag, String msg, boolean toScreen) {
        Log.i(tag, msg);
    }

    @Override
    public void onDestroy() {
        stopLocation();
        super.onDestroy();
    }
}

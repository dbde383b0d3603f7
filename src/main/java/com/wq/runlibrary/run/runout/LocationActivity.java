/*
 * Base activity for the outdoor run map screen that owns the map view and a location manager.
 * startlocation and stoplocation pair up around the manager field, and onDestroy ends updates.
 */
package com.wq.runlibrary.run.runout;

import android.app.Activity;
import android.location.Location;
import android.os.Bundle;

import com.amap.api.location.AMapLocation;
import com.amap.api.location.AMapLocationListener;
import com.amap.api.location.LocationManagerProxy;
import com.amap.api.maps.MapView;

/**
 * Base of the outdoor run screen: holds its map and follows the device's own location on it,
 * from startlocation() until the screen is destroyed. Subclasses take each fix in
 * onLocationChanged(AMapLocation).
 */
public abstract class LocationActivity extends Activity implements AMapLocationListener {

    /**
     * Milliseconds between requested fixes, passed with a minimum distance of 0.
     */
    public static final long LOCATION_INTERVAL = 2000;

    protected MapView mMapView;
    /**
     * Null whenever location is off, so stoplocation is a no-op then.
     */
    private LocationManagerProxy locationManager;

    public void startlocation() {
        if (locationManager == null) {
            // Created lazily and kept, so repeated startlocation calls reuse one manager.
            locationManager = LocationManagerProxy.getInstance(this);
        }
        locationManager.setGpsEnable(true);
        locationManager.requestLocationData("lbs", LOCATION_INTERVAL, 0, this);
    }

    public void stoplocation() {
        if (locationManager != null) {
            locationManager.removeUpdates(this);
            locationManager.destory();
            // Clearing it lets a later startlocation get a fresh instance.
            locationManager = null;
        }
    }

    @Override
    public void onLocationChanged(AMapLocation location) {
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

    @Override
    protected void onDestroy() {
        // Stopped before super.onDestroy so no fixes reach this listener after the screen is gone.
        stoplocation();
        super.onDestroy();
    }
}

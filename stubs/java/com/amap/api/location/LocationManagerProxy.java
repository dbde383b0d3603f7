// Stand-in for the AMap location SDK 1.x (native code and a network location service, not
// served by any registry). Locations come from Android's LocationManager: provider "lbs" is
// the network provider, plus GPS once setGpsEnable(true); "gps" is GPS. Each Android fix is
// handed to the listener as an AMapLocation, on the main thread.
package com.amap.api.location;

import android.content.Context;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Looper;
import android.util.Log;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class LocationManagerProxy {

    private static final String TAG = "LocationManagerProxy";

    private final LocationManager locationManager;
    private final Map<AMapLocationListener, List<LocationListener>> registrations =
            new HashMap<AMapLocationListener, List<LocationListener>>();
    private boolean gpsEnable;

    private LocationManagerProxy(Context context) {
        locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
    }

    public static LocationManagerProxy getInstance(Context context) {
        return new LocationManagerProxy(context);
    }

    public synchronized void setGpsEnable(boolean enable) {
        gpsEnable = enable;
    }

    public synchronized void requestLocationData(String provider, long minTime, float minDistance,
            final AMapLocationListener listener) {
        removeUpdates(listener);
        List<String> providers = new ArrayList<String>();
        if ("lbs".equals(provider)) {
            providers.add(LocationManager.NETWORK_PROVIDER);
            if (gpsEnable) {
                providers.add(LocationManager.GPS_PROVIDER);
            }
        } else {
            providers.add(provider);
        }
        List<LocationListener> forwarders = new ArrayList<LocationListener>();
        for (String name : providers) {
            LocationListener forwarder = new LocationListener() {
                @Override
                public void onLocationChanged(Location location) {
                    listener.onLocationChanged(new AMapLocation(location));
                }

                @Override
                public void onStatusChanged(String p, int status, Bundle extras) {
                    listener.onStatusChanged(p, status, extras);
                }

                @Override
                public void onProviderEnabled(String p) {
                    listener.onProviderEnabled(p);
                }

                @Override
                public void onProviderDisabled(String p) {
                    listener.onProviderDisabled(p);
                }
            };
            try {
                locationManager.requestLocationUpdates(name, minTime, minDistance, forwarder,
                        Looper.getMainLooper());
                forwarders.add(forwarder);
            } catch (IllegalArgumentException | SecurityException e) {
                Log.w(TAG, "no updates from " + name + ": " + e);
            }
        }
        registrations.put(listener, forwarders);
    }

    public synchronized void removeUpdates(AMapLocationListener listener) {
        List<LocationListener> forwarders = registrations.remove(listener);
        if (forwarders != null) {
            for (LocationListener forwarder : forwarders) {
                locationManager.removeUpdates(forwarder);
            }
        }
    }

    /** Stops every request of this proxy (the SDK's own spelling). */
    public synchronized void destory() {
        for (AMapLocationListener listener : new ArrayList<AMapLocationListener>(registrations.keySet())) {
            removeUpdates(listener);
        }
    }
}

// Stand-in for the AMap location SDK 1.x (not served by any registry; see LocationManagerProxy):
// an Android LocationListener that is also given each fix as an AMapLocation.
package com.amap.api.location;

import android.location.LocationListener;

public interface AMapLocationListener extends LocationListener {

    void onLocationChanged(AMapLocation location);
}

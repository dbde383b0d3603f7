// Stand-in for the AMap location SDK 1.x (not served by any registry; see LocationManagerProxy):
// an Android Location with an error code and a satellite count. Network fixes carry the
// provider name "lbs", GPS fixes "gps"; the satellite count comes from the fix's "satellites"
// extra.
package com.amap.api.location;

import android.location.Location;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Parcel;
import android.os.Parcelable;

public class AMapLocation extends Location {

    private int errorCode;
    private int satellites;

    public AMapLocation(String provider) {
        super(provider);
    }

    public AMapLocation(Location location) {
        super(location);
        if (LocationManager.NETWORK_PROVIDER.equals(location.getProvider())) {
            setProvider("lbs");
        }
        Bundle extras = location.getExtras();
        if (extras != null) {
            satellites = extras.getInt("satellites", 0);
        }
        if (location instanceof AMapLocation) {
            errorCode = ((AMapLocation) location).errorCode;
            satellites = ((AMapLocation) location).satellites;
        }
    }

    public int getErrorCode() {
        return errorCode;
    }

    public int getSatellites() {
        return satellites;
    }

    public void setSatellites(int satellites) {
        this.satellites = satellites;
    }

    @Override
    public void writeToParcel(Parcel parcel, int flags) {
        super.writeToParcel(parcel, flags);
        parcel.writeInt(errorCode);
        parcel.writeInt(satellites);
    }

    public static final Parcelable.Creator<AMapLocation> CREATOR = new Parcelable.Creator<AMapLocation>() {
        @Override
        public AMapLocation createFromParcel(Parcel in) {
            AMapLocation location = new AMapLocation(Location.CREATOR.createFromParcel(in));
            location.errorCode = in.readInt();
            location.satellites = in.readInt();
            return location;
        }

        @Override
        public AMapLocation[] newArray(int size) {
            return new AMapLocation[size];
        }
    };
}

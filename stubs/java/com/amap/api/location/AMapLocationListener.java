package com.amap.api.location;

import android.location.LocationListener;

/**
 * Stand-in for the AMap location SDK: receives the fixes that LocationManagerProxy hands on.
 */
public interface AMapLocationListener extends LocationListener {

	void onLocationChanged(AMapLocation location);
}

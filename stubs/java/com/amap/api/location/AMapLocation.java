package com.amap.api.location;

import android.location.Location;

/**
 * Stand-in for the AMap location SDK: a fix, as the platform's LocationManager gave it.
 */
public class AMapLocation extends Location {

	public AMapLocation(Location location) {
		super(location);
	}
}

package com.amap.api.location;

import android.content.Context;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Looper;

import java.util.HashMap;
import java.util.Map;

/**
 * Stand-in for the AMap location SDK (an outside location service). It hands on the platform
 * LocationManager's fixes: the last known one at once, then each update.
 */
public class LocationManagerProxy {

	private static final String[] PROVIDERS = { LocationManager.GPS_PROVIDER, LocationManager.NETWORK_PROVIDER };
	private final LocationManager locationManager;
	private final Map<AMapLocationListener, LocationListener> listeners = new HashMap<AMapLocationListener, LocationListener>();

	private LocationManagerProxy(Context context) {
		locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
	}

	public static LocationManagerProxy getInstance(Context context) {
		return new LocationManagerProxy(context);
	}

	/**
	 * provider "lbs" asks for the best fix the platform has: GPS, then the network.
	 */
	public void requestLocationUpdates(String provider, long minTime, float minDistance, final AMapLocationListener listener) {
		LocationListener platformListener = new LocationListener() {
			@Override
			public void onLocationChanged(Location location) {
				listener.onLocationChanged(new AMapLocation(location));
			}

			@Override
			public void onStatusChanged(String provider, int status, Bundle extras) {
				listener.onStatusChanged(provider, status, extras);
			}

			@Override
			public void onProviderEnabled(String provider) {
				listener.onProviderEnabled(provider);
			}

			@Override
			public void onProviderDisabled(String provider) {
				listener.onProviderDisabled(provider);
			}
		};
		listeners.put(listener, platformListener);
		// The provider argument is ignored: fixes come from the platform's GPS and network
		// providers, whereas the AMap SDK's "lbs" provider locates through AMap's own network
		// service.
		for (String name : PROVIDERS) {
			try {
				locationManager.requestLocationUpdates(name, minTime, minDistance, platformListener, Looper.getMainLooper());
			} catch (RuntimeException e) {
				// provider absent or not permitted
			}
		}
		for (String name : PROVIDERS) {
			Location last = null;
			try {
				last = locationManager.getLastKnownLocation(name);
			} catch (RuntimeException e) {
			}
			if (last != null && listeners.containsKey(listener)) {
				listener.onLocationChanged(new AMapLocation(last));
				return;
			}
		}
	}

	public void removeUpdates(AMapLocationListener listener) {
		LocationListener platformListener = listeners.remove(listener);
		if (platformListener != null) {
			locationManager.removeUpdates(platformListener);
		}
	}

	public void destory() {
		for (LocationListener platformListener : listeners.values()) {
			locationManager.removeUpdates(platformListener);
		}
		listeners.clear();
	}
}

/*
 * Stand-in for the Baidu Location SDK client (com.baidu.location.LocationClient): a device
 * stand-in. After start() it hands every registered listener, on the main thread, a BDLocation
 * made from Android's own LocationManager.getLastKnownLocation (GPS provider, then network
 * provider): locType 61 with latitude, longitude and accuracy radius, plus city and address from
 * android.location.Geocoder when the option asks for an address ("" when the geocoder has no
 * answer); locType 167 when there is no fix or no location permission. It does so once, or every
 * scan span (>= 1000 ms) until stop().
 */
package com.baidu.location;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationManager;
import android.os.Handler;
import android.os.Looper;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class LocationClient {

	private final Context context;
	private final Handler handler = new Handler(Looper.getMainLooper());
	private final List<BDLocationListener> listeners = new ArrayList<BDLocationListener>();
	private LocationClientOption option = new LocationClientOption();
	private boolean started;

	private final Runnable scan = new Runnable() {
		@Override
		public void run() {
			if (!started) {
				return;
			}
			BDLocation location = locate();
			for (BDLocationListener l : new ArrayList<BDLocationListener>(listeners)) {
				l.onReceiveLocation(location);
			}
			if (started && option.scanSpan >= 1000) {
				handler.postDelayed(this, option.scanSpan);
			}
		}
	};

	public LocationClient(Context context) {
		this.context = context.getApplicationContext();
	}

	public void registerLocationListener(BDLocationListener listener) {
		listeners.add(listener);
	}

	public void setLocOption(LocationClientOption option) {
		this.option = option;
	}

	public void start() {
		if (!started) {
			started = true;
			handler.post(scan);
		}
	}

	public void stop() {
		started = false;
		handler.removeCallbacks(scan);
	}

	public boolean isStarted() {
		return started;
	}

	private BDLocation locate() {
		BDLocation result = new BDLocation();
		result.locType = BDLocation.TypeServerError;
		if (!granted(Manifest.permission.ACCESS_FINE_LOCATION) && !granted(Manifest.permission.ACCESS_COARSE_LOCATION)) {
			return result;
		}
		LocationManager manager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
		Location fix = option.openGps ? manager.getLastKnownLocation(LocationManager.GPS_PROVIDER) : null;
		if (fix == null) {
			fix = manager.getLastKnownLocation(LocationManager.NETWORK_PROVIDER);
		}
		if (fix == null) {
			return result;
		}
		result.locType = BDLocation.TypeGpsLocation;
		result.latitude = fix.getLatitude();
		result.longitude = fix.getLongitude();
		result.radius = fix.getAccuracy();
		if (option.needAddress) {
			android.location.Address place = geocode(fix.getLatitude(), fix.getLongitude());
			result.city = place == null || place.getLocality() == null ? "" : place.getLocality();
			result.address = new Address(place == null ? "" : addressText(place));
		}
		return result;
	}

	private boolean granted(String permission) {
		return context.checkCallingOrSelfPermission(permission) == PackageManager.PERMISSION_GRANTED;
	}

	private android.location.Address geocode(double latitude, double longitude) {
		try {
			List<android.location.Address> found = new Geocoder(context, Locale.CHINA).getFromLocation(latitude, longitude, 1);
			return found == null || found.isEmpty() ? null : found.get(0);
		} catch (IOException e) {
			return null;
		}
	}

	/** The first address line, or else the locality, sub-locality, street and feature joined. */
	private static String addressText(android.location.Address place) {
		if (place.getMaxAddressLineIndex() >= 0 && place.getAddressLine(0) != null) {
			return place.getAddressLine(0);
		}
		StringBuilder sb = new StringBuilder();
		for (String part : new String[] { place.getLocality(), place.getSubLocality(), place.getThoroughfare(), place.getFeatureName() }) {
			if (part != null) {
				sb.append(part);
			}
		}
		return sb.toString();
	}
}

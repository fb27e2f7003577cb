/*
 * Stand-in for the Baidu Map SDK map controller (com.baidu.mapapi.map.BaiduMap). It keeps what the
 * app sets (centre and zoom, markers, traffic flag, my-location layer) and its MapView draws that.
 * Listeners: a map-state change (setMapStatus, or a drag on the map view) reports
 * start/change/finish with the new MapStatus; a marker view's click reports the Marker; a tap on
 * the empty map reports its LatLng; onMapLoaded comes once the map view is attached.
 */
package com.baidu.mapapi.map;

import android.os.Handler;
import android.os.Looper;

import com.baidu.mapapi.model.LatLng;

import java.util.ArrayList;
import java.util.List;

public class BaiduMap {

	static final float MIN_ZOOM = 3;
	static final float MAX_ZOOM = 21;

	public interface OnMapStatusChangeListener {
		void onMapStatusChangeStart(MapStatus status);

		void onMapStatusChangeStart(MapStatus status, int reason);

		void onMapStatusChange(MapStatus status);

		void onMapStatusChangeFinish(MapStatus status);
	}

	public interface OnMarkerClickListener {
		boolean onMarkerClick(Marker marker);
	}

	public interface OnMapClickListener {
		void onMapClick(LatLng point);

		boolean onMapPoiClick(MapPoi poi);
	}

	public interface OnMapLoadedCallback {
		void onMapLoaded();
	}

	private final MapView view;
	private final Handler handler = new Handler(Looper.getMainLooper());
	private final UiSettings uiSettings = new UiSettings();
	private final List<Marker> markers = new ArrayList<Marker>();
	/** A map that nobody has moved yet shows the middle of Beijing. */
	LatLng target = new LatLng(39.915, 116.404);
	float zoom = 12;
	private boolean trafficEnabled;
	boolean myLocationEnabled;
	MyLocationData myLocationData;
	MyLocationConfiguration myLocationConfiguration;
	private OnMapStatusChangeListener statusListener;
	private OnMarkerClickListener markerListener;
	private OnMapClickListener clickListener;
	private OnMapLoadedCallback loadedCallback;

	BaiduMap(MapView view) {
		this.view = view;
	}

	public UiSettings getUiSettings() {
		return uiSettings;
	}

	public void setOnMapStatusChangeListener(OnMapStatusChangeListener l) {
		statusListener = l;
	}

	public void setOnMarkerClickListener(OnMarkerClickListener l) {
		markerListener = l;
	}

	public void setOnMapClickListener(OnMapClickListener l) {
		clickListener = l;
	}

	public void setOnMapLoadedCallback(OnMapLoadedCallback cb) {
		loadedCallback = cb;
	}

	public MapStatus getMapStatus() {
		return new MapStatus(target, zoom, view.bound());
	}

	public float getMaxZoomLevel() {
		return MAX_ZOOM;
	}

	/** Applies the change, then reports start, change and finish with the new state on the main thread. */
	public void setMapStatus(MapStatusUpdate update) {
		if (update.target != null) {
			target = update.target;
		}
		if (!Float.isNaN(update.zoom)) {
			zoom = update.zoom;
		}
		zoom = Math.max(MIN_ZOOM, Math.min(MAX_ZOOM, zoom + update.zoomBy));
		view.requestLayout();
		final MapStatus status = getMapStatus();
		handler.post(new Runnable() {
			@Override
			public void run() {
				if (statusListener != null) {
					statusListener.onMapStatusChangeStart(status);
					statusListener.onMapStatusChange(status);
					statusListener.onMapStatusChangeFinish(status);
				}
			}
		});
	}

	public boolean isTrafficEnabled() {
		return trafficEnabled;
	}

	public void setTrafficEnabled(boolean enabled) {
		trafficEnabled = enabled;
	}

	public void setMyLocationEnabled(boolean enabled) {
		myLocationEnabled = enabled;
		view.updateMyLocation();
	}

	public void setMyLocationConfigeration(MyLocationConfiguration configuration) {
		myLocationConfiguration = configuration;
		view.updateMyLocation();
	}

	public void setMyLocationData(MyLocationData data) {
		myLocationData = data;
		view.updateMyLocation();
	}

	public Overlay addOverlay(OverlayOptions options) {
		Overlay overlay = options.create();
		if (overlay instanceof Marker) {
			markers.add((Marker) overlay);
			view.addMarker((Marker) overlay);
		}
		return overlay;
	}

	/** Removes every marker (my-location layer stays). */
	public void clear() {
		for (Marker m : markers) {
			view.removeMarker(m);
		}
		markers.clear();
	}

	// ---- reports from the map view ----

	void loaded() {
		if (loadedCallback != null) {
			loadedCallback.onMapLoaded();
		}
	}

	void markerClicked(Marker marker) {
		if (markerListener != null) {
			markerListener.onMarkerClick(marker);
		}
	}

	void mapClicked(LatLng point) {
		if (clickListener != null) {
			clickListener.onMapClick(point);
		}
	}

	void dragStarted() {
		if (statusListener != null) {
			statusListener.onMapStatusChangeStart(getMapStatus());
		}
	}

	/** The centre moves to the place now under the screen centre after a drag of (dx, dy) pixels. */
	void draggedBy(float dx, float dy) {
		target = view.fromPoint(view.getWidth() / 2f - dx, view.getHeight() / 2f - dy);
		view.requestLayout();
		if (statusListener != null) {
			statusListener.onMapStatusChange(getMapStatus());
		}
	}

	void dragFinished() {
		if (statusListener != null) {
			statusListener.onMapStatusChangeFinish(getMapStatus());
		}
	}
}

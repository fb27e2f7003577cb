/*
 * Stand-in for the Baidu Map SDK map view (com.baidu.mapapi.map.MapView): a FrameLayout that
 * draws no base map but shows the markers and my-location image of its BaiduMap as ImageView
 * children, placed by a flat projection around the map centre at the current zoom (a marker's
 * view carries the Marker as its tag; clicking it reports the marker). A tap on the empty map
 * (touch down/up, or performClick() for the centre) reports the tapped LatLng; a drag moves the
 * centre and reports a map-state change.
 */
package com.baidu.mapapi.map;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.model.LatLngBounds;

public class MapView extends FrameLayout {

	private final BaiduMap map;
	private final int touchSlop;
	private ImageView myLocationView;
	private boolean loadPosted;
	private float downX, downY, lastX, lastY;
	private boolean dragging;
	private boolean tapped;
	private float tapX, tapY;

	public MapView(Context context, AttributeSet attrs) {
		super(context, attrs);
		map = new BaiduMap(this);
		touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
	}

	public BaiduMap getMap() {
		return map;
	}

	/** The stand-in draws no zoom controls. */
	public void showZoomControls(boolean show) {
	}

	/** Nothing to pause, resume or free: the stand-in has no render thread. */
	public void onResume() {
	}

	public void onPause() {
	}

	public void onDestroy() {
	}

	@Override
	protected void onAttachedToWindow() {
		super.onAttachedToWindow();
		if (!loadPosted) {
			loadPosted = true;
			post(new Runnable() {
				@Override
				public void run() {
					map.loaded();
				}
			});
		}
	}

	// ---- projection: x east, y south, centre of the view = map centre ----

	/** Pixels per degree of longitude at the current zoom (256 px for the whole world at zoom 0). */
	private double pixelsPerDegree() {
		return 256 * Math.pow(2, map.zoom) / 360 * getResources().getDisplayMetrics().density;
	}

	LatLng fromPoint(float x, float y) {
		double ppd = pixelsPerDegree();
		double cos = Math.cos(Math.toRadians(map.target.latitude));
		return new LatLng(map.target.latitude - (y - getHeight() / 2.0) * cos / ppd,
				map.target.longitude + (x - getWidth() / 2.0) / ppd);
	}

	private float[] toPoint(double latitude, double longitude) {
		double ppd = pixelsPerDegree();
		double cos = Math.cos(Math.toRadians(map.target.latitude));
		return new float[] { (float) (getWidth() / 2.0 + (longitude - map.target.longitude) * ppd),
				(float) (getHeight() / 2.0 - (latitude - map.target.latitude) * ppd / cos) };
	}

	/** The area on screen (just the centre before the view has a size). */
	LatLngBounds bound() {
		return new LatLngBounds(fromPoint(0, getHeight()), fromPoint(getWidth(), 0));
	}

	// ---- overlay views ----

	void addMarker(final Marker marker) {
		ImageView v = new ImageView(getContext());
		int min = Math.round(24 * getResources().getDisplayMetrics().density);
		v.setMinimumWidth(min);
		v.setMinimumHeight(min);
		v.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
		if (marker.icon != null) {
			v.setImageResource(marker.icon.resId);
		}
		v.setTag(marker);
		v.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				map.markerClicked(marker);
			}
		});
		marker.view = v;
		addView(v, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
	}

	void removeMarker(Marker marker) {
		if (marker.view != null) {
			removeView(marker.view);
			marker.view = null;
		}
	}

	/** Shows my location with the configured image while the layer is on and there is data. */
	void updateMyLocation() {
		MyLocationData data = map.myLocationData;
		MyLocationConfiguration config = map.myLocationConfiguration;
		if (!map.myLocationEnabled || data == null || config == null || config.customMarker == null) {
			if (myLocationView != null) {
				myLocationView.setVisibility(View.GONE);
			}
			return;
		}
		if (myLocationView == null) {
			myLocationView = new ImageView(getContext());
			addView(myLocationView, 0, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
		}
		myLocationView.setImageResource(config.customMarker.resId);
		myLocationView.setRotation(config.enableDirection ? data.direction : 0);
		myLocationView.setVisibility(View.VISIBLE);
		requestLayout();
	}

	@Override
	protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
		super.onLayout(changed, left, top, right, bottom);
		for (int i = 0; i < getChildCount(); i++) {
			View child = getChildAt(i);
			int w = child.getMeasuredWidth();
			int h = child.getMeasuredHeight();
			if (child.getTag() instanceof Marker) {
				LatLng p = ((Marker) child.getTag()).position;
				if (p != null) {
					// the marker's foot is on its point
					float[] xy = toPoint(p.latitude, p.longitude);
					int x = Math.round(xy[0]) - w / 2;
					int y = Math.round(xy[1]) - h;
					child.layout(x, y, x + w, y + h);
				}
			} else if (child == myLocationView && map.myLocationData != null) {
				float[] xy = toPoint(map.myLocationData.latitude, map.myLocationData.longitude);
				int x = Math.round(xy[0]) - w / 2;
				int y = Math.round(xy[1]) - h / 2;
				child.layout(x, y, x + w, y + h);
			}
		}
	}

	// ---- touch: tap or drag on the empty map ----

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		float x = event.getX();
		float y = event.getY();
		switch (event.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
			downX = lastX = x;
			downY = lastY = y;
			dragging = false;
			break;
		case MotionEvent.ACTION_MOVE:
			if (!dragging && Math.hypot(x - downX, y - downY) > touchSlop) {
				dragging = true;
				map.dragStarted();
			}
			if (dragging) {
				map.draggedBy(x - lastX, y - lastY);
				lastX = x;
				lastY = y;
			}
			break;
		case MotionEvent.ACTION_UP:
			if (dragging) {
				dragging = false;
				map.dragFinished();
			} else {
				tapped = true;
				tapX = x;
				tapY = y;
				performClick();
			}
			break;
		case MotionEvent.ACTION_CANCEL:
			if (dragging) {
				dragging = false;
				map.dragFinished();
			}
			break;
		}
		return true;
	}

	/** A click on the map: the tapped point, or the centre when no touch came before. */
	@Override
	public boolean performClick() {
		super.performClick();
		LatLng point = tapped ? fromPoint(tapX, tapY) : map.target;
		tapped = false;
		map.mapClicked(point);
		return true;
	}
}

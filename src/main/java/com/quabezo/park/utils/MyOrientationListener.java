/*
 * Reports the device's heading from the orientation sensor to one optional callback. It filters
 * out changes of 1 degree or less. start registers this object with the sensor manager and stop
 * unregisters it, so the two calls must be paired.
 */
package com.quabezo.park.utils;

import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;

/**
 * 方向传感器监听：方位角变化超过 1 度时回调
 */
public class MyOrientationListener implements SensorEventListener {
	private final SensorManager mSensorManager;
	private OnOrientationListener mOnOrientationListener;
	/**
	 * Last heading passed to the callback. It starts at 0, so a first reading of, say, 0.5 is not
	 * reported.
	 */
	private float lastX;

	public MyOrientationListener(Context context) {
		mSensorManager = (SensorManager) context.getSystemService(Context.SENSOR_SERVICE);
	}

	/** 开始监听（没有方向传感器的设备上不做任何事） */
	@SuppressWarnings("deprecation")
	public void start() {
		Sensor sensor = mSensorManager.getDefaultSensor(Sensor.TYPE_ORIENTATION);
		if (sensor != null) {
			mSensorManager.registerListener(this, sensor, SensorManager.SENSOR_DELAY_UI);
		}
	}

	/** 停止监听 */
	public void stop() {
		// Removes this listener from every sensor it was registered for.
		mSensorManager.unregisterListener(this);
	}

	@Override
	public void onSensorChanged(SensorEvent event) {
		// 只注册了方向传感器，values[0] 即方位角
		float x = event.values[0];
		// With lastX at 10.0, a reading of 10.8 is dropped and 11.5 is reported and stored. Going
		// from 359.5 to 0.3 counts as a change of 359.2 and is reported.
		if (Math.abs(x - lastX) > 1.0) {
			lastX = x;
			if (mOnOrientationListener != null) {
				mOnOrientationListener.onOrientationChanged(x);
			}
		}
	}

	@Override
	public void onAccuracyChanged(Sensor sensor, int accuracy) {
	}

	public void setOnOrientationListener(OnOrientationListener listener) {
		mOnOrientationListener = listener;
	}

	public interface OnOrientationListener {
		void onOrientationChanged(float x);
	}
}

/*
 * Triggers camera autofocus once when started, then again whenever the accelerometer shows the
 * device has moved, and retries a failed focus once. startAutoFocus stores the camera and fires
 * the first focus. onSensorChanged filters changes in acceleration magnitude and refocuses only
 * when the last focus has completed, focusing has been started and it is not paused. stopAutoFocus
 * drops the camera and clears both flags, so motion has no effect again until startAutoFocus and
 * resumeAutoFocus are both called.
 */
package com.gartarix.zikr.capture;

import android.hardware.Camera;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;

public class AutoFocusManager implements Camera.AutoFocusCallback,
		SensorEventListener {

	/**
	 * Cleared when a motion refocus starts and set again by onAutoFocus, so only one motion
	 * refocus runs at a time.
	 */
	private boolean focusingCompleted = true;

	private Camera mCamera;
	private boolean mAutoFocus;
	private int unsucessTry;
	private float[] mGravity;
	private double mAccel;
	private double mAccelCurrent;
	private double mAccelLast;
	private long mCurrentTime;

	private boolean isFocusResume = true;

	/**
	 * Starts auto focus process in single-shot mode
	 */
	public void startAutoFocus(Camera camera) {
		if (!mAutoFocus) {
			mCamera = camera;
			mCamera.autoFocus(this);
			mAutoFocus = true;
			mCurrentTime = System.currentTimeMillis();
		}
	}

	/**
	 * Stops triggering auto focus and releases the camera reference
	 */
	public void stopAutoFocus() {
		mCamera = null;
		mAutoFocus = false;
		isFocusResume = false;
	}

	public void pauseAutoFocus() {
		isFocusResume = false;
	}

	public void resumeAutoFocus() {
		isFocusResume = true;
	}

	@Override
	public void onAutoFocus(boolean success, Camera camera) {
		if (!success) {
			if (camera != null) {
				// One retry on failure; a second failure resets the counter and still marks
				// focusing complete so motion can trigger again.
				if (unsucessTry < 1) {
					camera.autoFocus(this);
					unsucessTry++;
				} else {
					unsucessTry = 0;
					focusingCompleted = true;
				}
			}
		} else {
			unsucessTry = 0;
			focusingCompleted = true;
		}
	}

	@Override
	public void onAccuracyChanged(Sensor sensor, int accuracy) {
	}

	@Override
	public void onSensorChanged(SensorEvent event) {
		if (event.sensor.getType() == Sensor.TYPE_ACCELEROMETER) {
			mGravity = event.values.clone();
			final float x = mGravity[0];
			final float y = mGravity[1];
			final float z = mGravity[2];

			mAccelLast = mAccelCurrent;
			mAccelCurrent = Math.sqrt(x * x + y * y + z * z);
			double delta = (mAccelCurrent - mAccelLast);
			// Each delta adds to mAccel while older values decay by 0.9 per event; a single jump
			// of 2.0 followed by zero deltas gives 2.0, 1.8, 1.62, 1.46, 1.31, 1.18, then 1.06,
			// below the 1.1 threshold.
			mAccel = mAccel * 0.9 + delta; // perform low-cut filter

			// Refocus when the device has noticeably moved
			if ((mAccel > 1.1 || mAccel < -1.1) && focusingCompleted
					&& mAutoFocus && isFocusResume) {
				System.err.println(">>>>>>>>>>>" + mAccel);
				// Cleared before the call so sensor events arriving before onAutoFocus cannot
				// start a second focus.
				focusingCompleted = false;
				mCamera.autoFocus(this);
			}
		}

	}

}

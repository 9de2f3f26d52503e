// Stand-in for the AndEngine engine: forwards the accelerometer from SensorManager to a listener.
package org.andengine.input.sensor.acceleration;

import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.view.WindowManager;

public class AccelerationSensor implements SensorEventListener {
	private final SensorManager mSensorManager;
	private final IAccelerationListener mListener;
	private final int mDisplayRotation;
	private final AccelerationData mData = new AccelerationData();

	private AccelerationSensor(Context pContext, IAccelerationListener pListener) {
		mSensorManager = (SensorManager) pContext.getSystemService(Context.SENSOR_SERVICE);
		mListener = pListener;
		mDisplayRotation = ((WindowManager) pContext.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay().getRotation();
	}

	/** Registers for the accelerometer; null when the device has none. */
	public static AccelerationSensor register(Context pContext, IAccelerationListener pListener) {
		AccelerationSensor s = new AccelerationSensor(pContext, pListener);
		Sensor sensor = s.mSensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER);
		return sensor != null && s.mSensorManager.registerListener(s, sensor, SensorManager.SENSOR_DELAY_GAME) ? s : null;
	}

	public void unregister() {
		mSensorManager.unregisterListener(this);
	}

	@Override
	public void onSensorChanged(SensorEvent pEvent) {
		mData.setValues(pEvent.values, mDisplayRotation);
		mListener.onAccelerationChanged(mData);
	}

	@Override
	public void onAccuracyChanged(Sensor pSensor, int pAccuracy) {
		mListener.onAccelerationAccuracyChanged(mData);
	}
}

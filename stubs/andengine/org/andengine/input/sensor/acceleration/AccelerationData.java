// Stand-in for the AndEngine engine: accelerometer values turned to the display's rotation.
package org.andengine.input.sensor.acceleration;

import android.view.Surface;

public class AccelerationData {
	/**
	 * Holds only x and y; AndEngine's AccelerationData also keeps z.
	 */
	private final float[] mValues = new float[2];

	void setValues(float[] pValues, int pDisplayRotation) {
		float x = pValues[0], y = pValues[1];
		switch (pDisplayRotation) {
			case Surface.ROTATION_90: mValues[0] = -y; mValues[1] = x; break;
			case Surface.ROTATION_180: mValues[0] = -x; mValues[1] = -y; break;
			case Surface.ROTATION_270: mValues[0] = y; mValues[1] = -x; break;
			default: mValues[0] = x; mValues[1] = y;
		}
	}

	public float getX() { return mValues[0]; }

	public float getY() { return mValues[1]; }

}

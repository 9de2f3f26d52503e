// Stand-in for the AndEngine engine: a scene's plain colour background.
package org.andengine.entity.scene.background;

import org.andengine.engine.handler.IUpdateHandler;

public class Background implements IUpdateHandler {
	private float mRed, mGreen, mBlue;

	public Background(float pRed, float pGreen, float pBlue) {
		setColor(pRed, pGreen, pBlue);
	}

	public void setColor(float pRed, float pGreen, float pBlue) {
		mRed = pRed;
		mGreen = pGreen;
		mBlue = pBlue;
	}

	public float[] getColor() {
		return new float[] { mRed, mGreen, mBlue };
	}

	@Override
	public void onUpdate(float pSecondsElapsed) { }

	@Override
	public void reset() { }
}

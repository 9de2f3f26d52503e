// Stand-in for the AndEngine engine: a zooming camera that moves to its target centre and zoom at limited speeds.
package org.andengine.engine.camera;

public class SmoothCamera extends Camera {
	private float mMaxVelocityX, mMaxVelocityY, mMaxZoomFactorChange;
	private float mTargetCenterX, mTargetCenterY;
	private float mZoomFactor = 1, mTargetZoomFactor = 1;

	public SmoothCamera(float pX, float pY, float pWidth, float pHeight, float pMaxVelocityX, float pMaxVelocityY, float pMaxZoomFactorChange) {
		super(pX, pY, pWidth, pHeight);
		mMaxVelocityX = pMaxVelocityX;
		mMaxVelocityY = pMaxVelocityY;
		mMaxZoomFactorChange = pMaxZoomFactorChange;
		mTargetCenterX = getCenterX();
		mTargetCenterY = getCenterY();
	}

	@Override
	public float getWidth() { return super.getWidth() / mZoomFactor; }

	@Override
	public float getHeight() { return super.getHeight() / mZoomFactor; }

	public void setZoomFactor(float pZoomFactor) { mTargetZoomFactor = pZoomFactor; }

	public void setMaxVelocityX(float pMaxVelocityX) { mMaxVelocityX = pMaxVelocityX; }

	public void setMaxVelocityY(float pMaxVelocityY) { mMaxVelocityY = pMaxVelocityY; }

	public void setMaxVelocity(float pMaxVelocityX, float pMaxVelocityY) {
		mMaxVelocityX = pMaxVelocityX;
		mMaxVelocityY = pMaxVelocityY;
	}

	@Override
	public void setCenter(float pCenterX, float pCenterY) {
		mTargetCenterX = pCenterX;
		mTargetCenterY = pCenterY;
	}

	@Override
	protected void onMove(float pSecondsElapsed) {
		mZoomFactor += limit(mTargetZoomFactor - mZoomFactor, mMaxZoomFactorChange * pSecondsElapsed);
		super.setCenter(mCenterX + limit(mTargetCenterX - mCenterX, mMaxVelocityX * pSecondsElapsed),
				mCenterY + limit(mTargetCenterY - mCenterY, mMaxVelocityY * pSecondsElapsed));
	}

	private static float limit(float pValue, float pMax) {
		return Math.max(-pMax, Math.min(pMax, pValue));
	}
}

// Stand-in for the AndEngine engine: the visible rectangle of the scene, with chase entity, bounds and HUD.
package org.andengine.engine.camera;

import org.andengine.engine.camera.hud.HUD;
import org.andengine.engine.handler.IUpdateHandler;
import org.andengine.engine.handler.UpdateHandlerList;
import org.andengine.entity.IEntity;
import org.andengine.input.touch.TouchEvent;

public class Camera {
	protected float mCenterX, mCenterY;
	protected final float mWidth, mHeight;
	private boolean mBoundsEnabled;
	private float mBoundsXMin, mBoundsYMin, mBoundsXMax, mBoundsYMax;
	protected IEntity mChaseEntity;
	private HUD mHUD;
	private final UpdateHandlerList mUpdateHandlers = new UpdateHandlerList();

	public Camera(float pX, float pY, float pWidth, float pHeight) {
		mWidth = pWidth;
		mHeight = pHeight;
		mCenterX = pX + pWidth / 2;
		mCenterY = pY + pHeight / 2;
	}

	public float getWidth() { return mWidth; }

	public float getHeight() { return mHeight; }

	public float getXMin() { return mCenterX - getWidth() / 2; }

	public float getYMin() { return mCenterY - getHeight() / 2; }

	public float getCenterX() { return mCenterX; }

	public float getCenterY() { return mCenterY; }

	public void setCenter(float pCenterX, float pCenterY) {
		mCenterX = pCenterX;
		mCenterY = pCenterY;
		ensureInBounds();
	}

	public void setBounds(float pXMin, float pYMin, float pXMax, float pYMax) {
		mBoundsXMin = pXMin;
		mBoundsYMin = pYMin;
		mBoundsXMax = pXMax;
		mBoundsYMax = pYMax;
	}

	public void setBoundsEnabled(boolean pBoundsEnabled) { mBoundsEnabled = pBoundsEnabled; }

	protected void ensureInBounds() {
		if (mBoundsEnabled) {
			mCenterX = bound(mCenterX, mBoundsXMin, mBoundsXMax, getWidth());
			mCenterY = bound(mCenterY, mBoundsYMin, mBoundsYMax, getHeight());
		}
	}

	private static float bound(float pCenter, float pMin, float pMax, float pSize) {
		if (pMax - pMin <= pSize) {
			return (pMin + pMax) / 2;
		}
		return Math.max(pMin + pSize / 2, Math.min(pMax - pSize / 2, pCenter));
	}

	public void setChaseEntity(IEntity pChaseEntity) { mChaseEntity = pChaseEntity; }

	public void updateChaseEntity() {
		if (mChaseEntity != null) {
			float[] c = mChaseEntity.getSceneCenterCoordinates();
			setCenter(c[0], c[1]);
		}
	}

	public HUD getHUD() { return mHUD; }

	public void setHUD(HUD pHUD) { mHUD = pHUD; }

	public boolean hasHUD() { return mHUD != null; }

	public void registerUpdateHandler(IUpdateHandler pUpdateHandler) { mUpdateHandlers.add(pUpdateHandler); }

	public boolean unregisterUpdateHandler(IUpdateHandler pUpdateHandler) { return mUpdateHandlers.remove(pUpdateHandler); }

	/** Chase entity, own movement, bounds, update handlers, then the HUD. */
	public void onUpdate(float pSecondsElapsed) {
		updateChaseEntity();
		onMove(pSecondsElapsed);
		ensureInBounds();
		mUpdateHandlers.onUpdate(pSecondsElapsed);
		if (mHUD != null) {
			mHUD.onUpdate(pSecondsElapsed);
		}
	}

	protected void onMove(float pSecondsElapsed) { }

	/** Surface pixels to scene coordinates, filling the surface with the visible rectangle. */
	public void convertSurfaceToSceneTouchEvent(TouchEvent pEvent, int pSurfaceWidth, int pSurfaceHeight) {
		// This maps the touch straight onto the visible rectangle and ignores any rotation, unlike
		// AndEngine's Camera, which also turns the touch point by the camera's own rotation before
		// mapping it.
		pEvent.set(getXMin() + pEvent.getX() / pSurfaceWidth * getWidth(), getYMin() + pEvent.getY() / pSurfaceHeight * getHeight());
	}

	public void convertSceneToCameraSceneTouchEvent(TouchEvent pEvent) {
		pEvent.set((pEvent.getX() - getXMin()) / getWidth() * mWidth, (pEvent.getY() - getYMin()) / getHeight() * mHeight);
	}

	public void convertCameraSceneToSceneTouchEvent(TouchEvent pEvent) {
		pEvent.set(getXMin() + pEvent.getX() / mWidth * getWidth(), getYMin() + pEvent.getY() / mHeight * getHeight());
	}
}

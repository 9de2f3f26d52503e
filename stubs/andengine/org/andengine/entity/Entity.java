// Stand-in for the AndEngine engine: an entity of the scene tree (top-left origin, y down; nothing is drawn).
package org.andengine.entity;

import java.util.ArrayList;
import java.util.Collections;

import org.andengine.engine.camera.Camera;
import org.andengine.engine.handler.IUpdateHandler;
import org.andengine.engine.handler.UpdateHandlerList;
import org.andengine.entity.modifier.IEntityModifier;
import org.andengine.opengl.util.GLState;
import org.andengine.util.color.Color;

public class Entity implements IEntity {
	protected float mX, mY, mWidth, mHeight;
	protected float mRotation, mRotationCenterX, mRotationCenterY;
	protected float mScaleX = 1, mScaleY = 1, mScaleCenterX, mScaleCenterY, mSkewX, mSkewCenterY;
	protected float mRed = 1, mGreen = 1, mBlue = 1, mAlpha = 1;
	protected boolean mVisible = true;
	protected int mZIndex;
	protected Object mUserData;
	protected IEntity mParent;
	protected final ArrayList<IEntity> mChildren = new ArrayList<IEntity>();
	private final ArrayList<IEntityModifier> mModifiers = new ArrayList<IEntityModifier>();
	private final UpdateHandlerList mUpdateHandlers = new UpdateHandlerList();

	public Entity() {
		this(0, 0);
	}

	public Entity(float pX, float pY) {
		mX = pX;
		mY = pY;
	}

	public float getX() { return mX; }

	public float getY() { return mY; }

	public void setPosition(float pX, float pY) {
		mX = pX;
		mY = pY;
	}

	public float getRotation() { return mRotation; }

	public void setRotation(float pRotation) { mRotation = pRotation; }

	public float getRotationCenterX() { return mRotationCenterX; }

	public float getRotationCenterY() { return mRotationCenterY; }

	public void setRotationCenter(float pX, float pY) {
		mRotationCenterX = pX;
		mRotationCenterY = pY;
	}

	public void setScale(float pScale) { setScale(pScale, pScale); }

	public void setScale(float pScaleX, float pScaleY) {
		mScaleX = pScaleX;
		mScaleY = pScaleY;
	}

	public void setScaleCenter(float pX, float pY) {
		mScaleCenterX = pX;
		mScaleCenterY = pY;
	}

	public void setScaleCenterX(float pX) { mScaleCenterX = pX; }

	public void setScaleCenterY(float pY) { mScaleCenterY = pY; }

	public void setSkewX(float pSkewX) { mSkewX = pSkewX; }

	public void setSkewCenterY(float pY) { mSkewCenterY = pY; }

	public void setAlpha(float pAlpha) { mAlpha = pAlpha; }

	public void setColor(float pRed, float pGreen, float pBlue) {
		mRed = pRed;
		mGreen = pGreen;
		mBlue = pBlue;
	}

	public void setColor(float pRed, float pGreen, float pBlue, float pAlpha) {
		setColor(pRed, pGreen, pBlue);
		mAlpha = pAlpha;
	}

	public void setColor(Color pColor) {
		setColor(pColor.getRed(), pColor.getGreen(), pColor.getBlue(), pColor.getAlpha());
	}

	public boolean isVisible() { return mVisible; }

	public void setVisible(boolean pVisible) { mVisible = pVisible; }

	public int getZIndex() { return mZIndex; }

	public void setZIndex(int pZIndex) { mZIndex = pZIndex; }

	public Object getUserData() { return mUserData; }

	public void setUserData(Object pUserData) { mUserData = pUserData; }

	public IEntity getParent() { return mParent; }

	public void setParent(IEntity pParent) { mParent = pParent; }

	public boolean hasParent() { return mParent != null; }

	public int getChildCount() { return mChildren.size(); }

	public IEntity getChildByIndex(int pIndex) { return mChildren.get(pIndex); }

	public void attachChild(IEntity pEntity) {
		if (pEntity.hasParent()) {
			throw new IllegalStateException("pEntity already has a parent!");
		}
		mChildren.add(pEntity);
		pEntity.setParent(this);
	}

	public boolean detachChild(IEntity pEntity) {
		if (!mChildren.remove(pEntity)) {
			return false;
		}
		pEntity.setParent(null);
		pEntity.onDetached();
		return true;
	}

	public boolean detachSelf() {
		return mParent != null && mParent.detachChild(this);
	}

	public void detachChildren() {
		while (!mChildren.isEmpty()) {
			detachChild(mChildren.get(mChildren.size() - 1));
		}
	}

	public void sortChildren() {
		Collections.sort(mChildren, (a, b) -> Integer.compare(a.getZIndex(), b.getZIndex()));
	}

	public void onDetached() { }

	public void registerEntityModifier(IEntityModifier pModifier) { mModifiers.add(pModifier); }

	public boolean unregisterEntityModifier(IEntityModifier pModifier) { return mModifiers.remove(pModifier); }

	public void clearEntityModifiers() { mModifiers.clear(); }

	public void registerUpdateHandler(IUpdateHandler pUpdateHandler) { mUpdateHandlers.add(pUpdateHandler); }

	public boolean unregisterUpdateHandler(IUpdateHandler pUpdateHandler) { return mUpdateHandlers.remove(pUpdateHandler); }

	public boolean unregisterUpdateHandlers(IUpdateHandler.IUpdateHandlerMatcher pMatcher) {
		return mUpdateHandlers.removeIf(pMatcher::matches);
	}

	public void clearUpdateHandlers() { mUpdateHandlers.clear(); }

	/** Local to parent: scale about the scale centre, rotate (clockwise degrees) about the rotation centre, move. */
	private void toParent(float[] p) {
		// Skew is left out of this transform: mSkewX and mSkewCenterY are stored but never used,
		// unlike AndEngine's Entity, whose local-to-parent transform also applies skew.
		float x = mScaleCenterX + (p[0] - mScaleCenterX) * mScaleX;
		float y = mScaleCenterY + (p[1] - mScaleCenterY) * mScaleY;
		double a = Math.toRadians(mRotation);
		float dx = x - mRotationCenterX, dy = y - mRotationCenterY;
		p[0] = mX + mRotationCenterX + (float) (dx * Math.cos(a) - dy * Math.sin(a));
		p[1] = mY + mRotationCenterY + (float) (dx * Math.sin(a) + dy * Math.cos(a));
	}

	private void fromParent(float[] p) {
		double a = Math.toRadians(-mRotation);
		float dx = p[0] - mX - mRotationCenterX, dy = p[1] - mY - mRotationCenterY;
		float x = mRotationCenterX + (float) (dx * Math.cos(a) - dy * Math.sin(a));
		float y = mRotationCenterY + (float) (dx * Math.sin(a) + dy * Math.cos(a));
		p[0] = mScaleCenterX + (x - mScaleCenterX) / mScaleX;
		p[1] = mScaleCenterY + (y - mScaleCenterY) / mScaleY;
	}

	public float[] convertLocalToSceneCoordinates(float pX, float pY) {
		float[] p = { pX, pY };
		for (IEntity e = this; e != null; e = e.getParent()) {
			((Entity) e).toParent(p);
		}
		return p;
	}

	public float[] convertSceneToLocalCoordinates(float pX, float pY) {
		float[] p = { pX, pY };
		ArrayList<Entity> chain = new ArrayList<Entity>();
		for (IEntity e = this; e != null; e = e.getParent()) {
			chain.add(0, (Entity) e);
		}
		for (Entity e : chain) {
			e.fromParent(p);
		}
		return p;
	}

	public float[] getSceneCenterCoordinates() {
		return convertLocalToSceneCoordinates(mWidth / 2, mHeight / 2);
	}

	@Override
	public void onUpdate(float pSecondsElapsed) {
		// This always runs onManagedUpdate, unlike AndEngine's Entity, which skips the whole
		// update when setIgnoreUpdate(true) has been called; this stub has no such flag.
		onManagedUpdate(pSecondsElapsed);
	}

	/** Modifiers (last to first, finished ones removed), update handlers, then the children still attached. */
	protected void onManagedUpdate(float pSecondsElapsed) {
		for (int i = mModifiers.size() - 1; i >= 0; i--) {
			if (i < mModifiers.size()) {
				IEntityModifier m = mModifiers.get(i);
				m.onUpdate(pSecondsElapsed, this);
				if (m.isFinished()) {
					mModifiers.remove(m);
				}
			}
		}
		mUpdateHandlers.onUpdate(pSecondsElapsed);
		for (IEntity child : mChildren.toArray(new IEntity[0])) {
			if (child.getParent() == this) {
				child.onUpdate(pSecondsElapsed);
			}
		}
	}

	/** No rotation, scale 1, white, visible, the position kept; modifiers and children reset too. */
	@Override
	public void reset() {
		mRotation = mSkewX = 0;
		mScaleX = mScaleY = 1;
		mRed = mGreen = mBlue = mAlpha = 1;
		mVisible = true;
		for (IEntityModifier m : mModifiers) {
			m.reset();
		}
		for (IEntity child : mChildren) {
			child.reset();
		}
	}

	/** Called once a frame; draws nothing, but runs the draw hooks of visible entities. */
	public void onDraw(GLState pGLState, Camera pCamera) {
		if (mVisible) {
			onManagedDraw(pGLState, pCamera);
		}
	}

	protected void preDraw(GLState pGLState, Camera pCamera) { }

	protected void onManagedDraw(GLState pGLState, Camera pCamera) {
		preDraw(pGLState, pCamera);
		for (IEntity child : mChildren.toArray(new IEntity[0])) {
			child.onDraw(pGLState, pCamera);
		}
	}
}

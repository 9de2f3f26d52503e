// Stand-in for the AndEngine engine: a node of the scene tree.
package org.andengine.entity;

import org.andengine.engine.camera.Camera;
import org.andengine.engine.handler.IUpdateHandler;
import org.andengine.entity.modifier.IEntityModifier;
import org.andengine.opengl.util.GLState;
import org.andengine.util.color.Color;

public interface IEntity extends IUpdateHandler {
	float getX();

	float getY();

	void setPosition(float pX, float pY);

	float getRotation();

	void setRotation(float pRotation);

	float getRotationCenterX();

	float getRotationCenterY();

	void setRotationCenter(float pX, float pY);

	void setScale(float pScale);

	void setScale(float pScaleX, float pScaleY);

	void setScaleCenter(float pX, float pY);

	void setSkewX(float pSkewX);

	void setAlpha(float pAlpha);

	void setColor(float pRed, float pGreen, float pBlue);

	void setColor(Color pColor);

	boolean isVisible();

	void setVisible(boolean pVisible);

	int getZIndex();

	void setZIndex(int pZIndex);

	Object getUserData();

	void setUserData(Object pUserData);

	IEntity getParent();

	void setParent(IEntity pParent);

	boolean hasParent();

	int getChildCount();

	IEntity getChildByIndex(int pIndex);

	void attachChild(IEntity pEntity);

	boolean detachChild(IEntity pEntity);

	boolean detachSelf();

	void detachChildren();

	void sortChildren();

	void onDetached();

	void registerEntityModifier(IEntityModifier pModifier);

	boolean unregisterEntityModifier(IEntityModifier pModifier);

	void clearEntityModifiers();

	void registerUpdateHandler(IUpdateHandler pUpdateHandler);

	boolean unregisterUpdateHandler(IUpdateHandler pUpdateHandler);

	boolean unregisterUpdateHandlers(IUpdateHandler.IUpdateHandlerMatcher pMatcher);

	void clearUpdateHandlers();

	float[] getSceneCenterCoordinates();

	float[] convertLocalToSceneCoordinates(float pX, float pY);

	float[] convertSceneToLocalCoordinates(float pX, float pY);

	void onDraw(GLState pGLState, Camera pCamera);
}

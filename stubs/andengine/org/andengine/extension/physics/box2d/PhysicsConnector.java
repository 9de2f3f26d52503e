// Stand-in for the AndEngine engine's Box2D extension: keeps a shape on its body (position x 32 minus half the
// shape's size, and the angle in degrees if asked).
package org.andengine.extension.physics.box2d;

import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.physics.box2d.Body;

import org.andengine.engine.handler.IUpdateHandler;
import org.andengine.entity.shape.IAreaShape;
import org.andengine.extension.physics.box2d.util.constants.PhysicsConstants;

public class PhysicsConnector implements IUpdateHandler {
	private final IAreaShape mShape;
	private final Body mBody;
	private final boolean mUpdatePosition, mUpdateRotation;
	private final float mPixelToMeterRatio;

	public PhysicsConnector(IAreaShape pShape, Body pBody, boolean pUpdatePosition, boolean pUpdateRotation) {
		this(pShape, pBody, pUpdatePosition, pUpdateRotation, PhysicsConstants.PIXEL_TO_METER_RATIO_DEFAULT);
	}

	public PhysicsConnector(IAreaShape pShape, Body pBody, boolean pUpdatePosition, boolean pUpdateRotation, float pPixelToMeterRatio) {
		mShape = pShape;
		mBody = pBody;
		mUpdatePosition = pUpdatePosition;
		mUpdateRotation = pUpdateRotation;
		mPixelToMeterRatio = pPixelToMeterRatio;
	}

	public IAreaShape getShape() { return mShape; }

	public Body getBody() { return mBody; }

	@Override
	public void onUpdate(float pSecondsElapsed) {
		if (mUpdatePosition) {
			Vector2 p = mBody.getPosition();
			// This stub reads the shape's width and height again on every update, while AndEngine
			// takes the half size once when the connector is made, so after a later setSize the
			// shape's offset from its body changes only in this stub.
			mShape.setPosition(p.x * mPixelToMeterRatio - mShape.getWidth() / 2, p.y * mPixelToMeterRatio - mShape.getHeight() / 2);
		}
		if (mUpdateRotation) {
			mShape.setRotation((float) Math.toDegrees(mBody.getAngle()));
		}
	}

	@Override
	public void reset() { }
}

// Stand-in for the AndEngine engine: rotates an entity about a given centre.
package org.andengine.entity.modifier;

import org.andengine.entity.IEntity;

public class RotationAtModifier extends EntityModifier {
	private final float mFrom, mTo, mCenterX, mCenterY;

	public RotationAtModifier(float pDuration, float pFrom, float pTo, float pCenterX, float pCenterY) {
		this(pDuration, pFrom, pTo, pCenterX, pCenterY, null);
	}

	public RotationAtModifier(float pDuration, float pFrom, float pTo, float pCenterX, float pCenterY, IEntityModifierListener pListener) {
		super(pDuration, pListener);
		mFrom = pFrom;
		mTo = pTo;
		mCenterX = pCenterX;
		mCenterY = pCenterY;
	}

	@Override
	protected void onStart(IEntity pItem) {
		pItem.setRotationCenter(mCenterX, mCenterY);
	}

	@Override
	protected void onValue(IEntity pItem, float pPercent) {
		pItem.setRotation(lerp(mFrom, mTo, pPercent));
	}
}

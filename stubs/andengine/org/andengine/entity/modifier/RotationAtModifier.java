// Stand-in for the AndEngine engine: rotates an entity about a given centre.
package org.andengine.entity.modifier;

import org.andengine.entity.IEntity;

public class RotationAtModifier extends RotationModifier {
	private final float mCenterX, mCenterY;

	public RotationAtModifier(float pDuration, float pFrom, float pTo, float pCenterX, float pCenterY) {
		this(pDuration, pFrom, pTo, pCenterX, pCenterY, null);
	}

	public RotationAtModifier(float pDuration, float pFrom, float pTo, float pCenterX, float pCenterY, IEntityModifierListener pListener) {
		super(pDuration, pFrom, pTo, pListener);
		mCenterX = pCenterX;
		mCenterY = pCenterY;
	}

	@Override
	protected void onStart(IEntity pItem) {
		pItem.setRotationCenter(mCenterX, mCenterY);
	}
}

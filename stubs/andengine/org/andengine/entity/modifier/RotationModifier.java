// Stand-in for the AndEngine engine: rotates an entity about its rotation centre (degrees, clockwise).
package org.andengine.entity.modifier;

import org.andengine.entity.IEntity;

public class RotationModifier extends EntityModifier {
	private final float mFrom, mTo;

	public RotationModifier(float pDuration, float pFrom, float pTo) {
		this(pDuration, pFrom, pTo, null);
	}

	public RotationModifier(float pDuration, float pFrom, float pTo, IEntityModifierListener pListener) {
		super(pDuration, pListener);
		mFrom = pFrom;
		mTo = pTo;
	}

	@Override
	protected void onValue(IEntity pItem, float pPercent) {
		pItem.setRotation(lerp(mFrom, mTo, pPercent));
	}
}

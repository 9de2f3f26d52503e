// Stand-in for the AndEngine engine: scales an entity about its scale centre.
package org.andengine.entity.modifier;

import org.andengine.entity.IEntity;

public class ScaleModifier extends EntityModifier {
	private final float mFromX, mToX, mFromY, mToY;

	public ScaleModifier(float pDuration, float pFrom, float pTo) {
		this(pDuration, pFrom, pTo, pFrom, pTo, null);
	}

	public ScaleModifier(float pDuration, float pFrom, float pTo, IEntityModifierListener pListener) {
		this(pDuration, pFrom, pTo, pFrom, pTo, pListener);
	}

	public ScaleModifier(float pDuration, float pFromX, float pToX, float pFromY, float pToY, IEntityModifierListener pListener) {
		super(pDuration, pListener);
		mFromX = pFromX;
		mToX = pToX;
		mFromY = pFromY;
		mToY = pToY;
	}

	@Override
	protected void onValue(IEntity pItem, float pPercent) {
		pItem.setScale(lerp(mFromX, mToX, pPercent), lerp(mFromY, mToY, pPercent));
	}
}

// Stand-in for the AndEngine engine: scales an entity about a given centre.
package org.andengine.entity.modifier;

import org.andengine.entity.IEntity;

public class ScaleAtModifier extends ScaleModifier {
	private final float mCenterX, mCenterY;

	public ScaleAtModifier(float pDuration, float pFrom, float pTo, float pCenterX, float pCenterY) {
		this(pDuration, pFrom, pTo, pCenterX, pCenterY, null);
	}

	public ScaleAtModifier(float pDuration, float pFrom, float pTo, float pCenterX, float pCenterY, IEntityModifierListener pListener) {
		super(pDuration, pFrom, pTo, pListener);
		mCenterX = pCenterX;
		mCenterY = pCenterY;
	}

	@Override
	protected void onStart(IEntity pItem) {
		pItem.setScaleCenter(mCenterX, mCenterY);
	}
}

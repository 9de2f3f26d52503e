// Stand-in for the AndEngine engine: skews an entity along x.
package org.andengine.entity.modifier;

import org.andengine.entity.IEntity;

public class SkewXModifier extends EntityModifier {
	private final float mFrom, mTo;

	public SkewXModifier(float pDuration, float pFrom, float pTo) {
		super(pDuration, null);
		mFrom = pFrom;
		mTo = pTo;
	}

	@Override
	protected void onValue(IEntity pItem, float pPercent) {
		pItem.setSkewX(lerp(mFrom, mTo, pPercent));
	}
}

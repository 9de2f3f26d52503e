// Stand-in for the AndEngine engine: moves an entity along y.
package org.andengine.entity.modifier;

import org.andengine.entity.IEntity;

public class MoveYModifier extends EntityModifier {
	private final float mFrom, mTo;

	public MoveYModifier(float pDuration, float pFrom, float pTo) {
		this(pDuration, pFrom, pTo, null);
	}

	public MoveYModifier(float pDuration, float pFrom, float pTo, IEntityModifierListener pListener) {
		super(pDuration, pListener);
		mFrom = pFrom;
		mTo = pTo;
	}

	@Override
	protected void onValue(IEntity pItem, float pPercent) {
		pItem.setPosition(pItem.getX(), lerp(mFrom, mTo, pPercent));
	}
}

// Stand-in for the AndEngine engine: moves an entity along x.
package org.andengine.entity.modifier;

import org.andengine.entity.IEntity;

public class MoveXModifier extends EntityModifier {
	private final float mFrom, mTo;

	public MoveXModifier(float pDuration, float pFrom, float pTo) {
		this(pDuration, pFrom, pTo, null);
	}

	public MoveXModifier(float pDuration, float pFrom, float pTo, IEntityModifierListener pListener) {
		super(pDuration, pListener);
		mFrom = pFrom;
		mTo = pTo;
	}

	@Override
	protected void onValue(IEntity pItem, float pPercent) {
		pItem.setPosition(lerp(mFrom, mTo, pPercent), pItem.getY());
	}
}

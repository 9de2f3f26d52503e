// Stand-in for the AndEngine engine: turns an entity by an angle from where it stands.
package org.andengine.entity.modifier;

import org.andengine.entity.IEntity;

public class RotationByModifier extends EntityModifier {
	private final float mAngle;
	private float mApplied;

	public RotationByModifier(float pDuration, float pAngle) {
		super(pDuration, null);
		mAngle = pAngle;
	}

	@Override
	protected void onStart(IEntity pItem) {
		mApplied = 0;
	}

	@Override
	protected void onValue(IEntity pItem, float pPercent) {
		float angle = mAngle * pPercent;
		pItem.setRotation(pItem.getRotation() + angle - mApplied);
		mApplied = angle;
	}
}

// Stand-in for the AndEngine engine's Box2D extension: the connectors of a physics world.
package org.andengine.extension.physics.box2d;

import java.util.ArrayList;

import org.andengine.entity.shape.IShape;

public class PhysicsConnectorManager extends ArrayList<PhysicsConnector> {
	private static final long serialVersionUID = 1L;

	public PhysicsConnector findPhysicsConnectorByShape(IShape pShape) {
		for (PhysicsConnector c : this) {
			if (c.getShape() == pShape) {
				return c;
			}
		}
		return null;
	}

	void onUpdate(float pSecondsElapsed) {
		for (int i = size() - 1; i >= 0; i--) {
			if (i < size()) {
				get(i).onUpdate(pSecondsElapsed);
			}
		}
	}
}

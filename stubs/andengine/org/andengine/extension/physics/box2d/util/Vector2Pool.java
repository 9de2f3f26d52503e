// Stand-in for the AndEngine engine's Box2D extension: a pool of Vector2s.
package org.andengine.extension.physics.box2d.util;

import com.badlogic.gdx.math.Vector2;

import org.andengine.util.adt.pool.GenericPool;

public class Vector2Pool {
	private static final GenericPool<Vector2> POOL = new GenericPool<Vector2>() {
		@Override
		protected Vector2 onAllocatePoolItem() {
			return new Vector2();
		}
	};

	public static Vector2 obtain(float pX, float pY) {
		return POOL.obtainPoolItem().set(pX, pY);
	}

	public static void recycle(Vector2 pVector2) {
		POOL.recyclePoolItem(pVector2);
	}
}

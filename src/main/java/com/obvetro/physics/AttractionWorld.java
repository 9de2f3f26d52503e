/*
 * Runs a zero-gravity fixed-step Box2D world. After each step, it pushes every dynamic body that
 * is not excluded toward each registered attractor. The pull is scaled by the attractor's mass,
 * the inverse square of the distance, and a strength factor, and can be limited by a range.
 */
package com.obvetro.physics;

import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.physics.box2d.Body;
import com.badlogic.gdx.physics.box2d.BodyDef;

import java.util.ArrayList;
import java.util.Iterator;

import org.andengine.extension.physics.box2d.FixedStepPhysicsWorld;

public class AttractionWorld extends FixedStepPhysicsWorld {
	public final float softening = 0.2f;
	private float strength, range = 0f;
	private ArrayList attractors = new ArrayList();
	private ArrayList excluded = new ArrayList();
	
	public AttractionWorld(int stepsPerSecond, float strength, boolean sleepingAllowed) {
		super(stepsPerSecond, new Vector2(0,0), sleepingAllowed);
		this.strength = strength;
	}
	
	public void setRange(float range) {
		this.range = range;
	}
	
	public boolean addAttractor(Body attractor) {
		return attractors.add(attractor);
	}
	
	public boolean removeExcluded(Body exception) {
		return excluded.remove(exception);
	}
	
	@Override
	public void onUpdate(final float pSecondsElapsed) {
		super.onUpdate(pSecondsElapsed);
		Iterator<Body> bodyIter = getBodies();
		while (bodyIter.hasNext()) {
			Body body = bodyIter.next();
			// Static and kinematic bodies, and those in the excluded list, are never pulled.
			if ((body.getType() != BodyDef.BodyType.DynamicBody) || excluded.contains(body)) continue;
			Vector2 unit;
			final Vector2 pos = body.getWorldCenter();
			Vector2 acc = new Vector2(0f, 0f);
			for (Iterator<Body> it = attractors.iterator(); it.hasNext();) {
				Body attractor = it.next();
				// Skipping the body itself avoids a zero distance when an attractor is also a
				// dynamic body.
				if (attractor.equals(body)) continue;
				unit = attractor.getWorldCenter().sub(pos);
				float distSqr = unit.len2();
				// A range of zero means unlimited range
				if ((Math.sqrt(distSqr) < range) || (range == 0)) {
					unit = unit.nor();
					// The magnitude is attractor mass / distance² × strength. For example, mass 2
					// at distance 2 with strength 10 gives 2 / 4 × 10 = 5. The pulled body's own
					// mass is not in the formula.
					Vector2 a = unit.scl(attractor.getMass() / distSqr * strength);
					acc = acc.add(a);
				}
			}
			// The summed pull from all attractors is applied at the body's center, and true wakes
			// the body if it is asleep.
			body.applyForce(acc, pos, true);
		}
	}
}

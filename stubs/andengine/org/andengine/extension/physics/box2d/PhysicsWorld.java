// Stand-in for the AndEngine engine's Box2D extension: a real gdx-box2d World stepped as an update handler, then
// the posted runnables, then the connectors moving their shapes.
package org.andengine.extension.physics.box2d;

import java.util.ArrayList;
import java.util.Iterator;

import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.physics.box2d.Body;
import com.badlogic.gdx.physics.box2d.BodyDef;
import com.badlogic.gdx.physics.box2d.Box2D;
import com.badlogic.gdx.physics.box2d.ContactListener;
import com.badlogic.gdx.physics.box2d.Joint;
import com.badlogic.gdx.physics.box2d.JointDef;
import com.badlogic.gdx.physics.box2d.World;
import com.badlogic.gdx.utils.Array;

import org.andengine.engine.handler.IUpdateHandler;

public class PhysicsWorld implements IUpdateHandler {
	protected static final int VELOCITY_ITERATIONS = 8, POSITION_ITERATIONS = 8;
	protected final World mWorld;
	private final PhysicsConnectorManager mPhysicsConnectorManager = new PhysicsConnectorManager();
	private final ArrayList<Runnable> mRunnables = new ArrayList<Runnable>();

	public PhysicsWorld(Vector2 pGravity, boolean pAllowSleep) {
		Box2D.init();
		mWorld = new World(pGravity, pAllowSleep);
	}

	@Override
	public void onUpdate(float pSecondsElapsed) {
		// Runs the posted runnables after the step, unlike AndEngine's PhysicsWorld, which runs
		// them before it, so a posted change reaches the bodies one step later here.
		step(pSecondsElapsed);
		ArrayList<Runnable> runnables;
		synchronized (mRunnables) {
			runnables = new ArrayList<Runnable>(mRunnables);
			mRunnables.clear();
		}
		for (Runnable r : runnables) {
			r.run();
		}
		mPhysicsConnectorManager.onUpdate(pSecondsElapsed);
	}

	protected void step(float pSecondsElapsed) {
		mWorld.step(pSecondsElapsed, VELOCITY_ITERATIONS, POSITION_ITERATIONS);
	}

	@Override
	public void reset() { }

	/** Runs the runnable after the next step, when bodies may be changed safely. */
	public void postRunnable(Runnable pRunnable) {
		synchronized (mRunnables) {
			mRunnables.add(pRunnable);
		}
	}

	public PhysicsConnectorManager getPhysicsConnectorManager() { return mPhysicsConnectorManager; }

	public void registerPhysicsConnector(PhysicsConnector pPhysicsConnector) { mPhysicsConnectorManager.add(pPhysicsConnector); }

	public void unregisterPhysicsConnector(PhysicsConnector pPhysicsConnector) { mPhysicsConnectorManager.remove(pPhysicsConnector); }

	public void clearPhysicsConnectors() { mPhysicsConnectorManager.clear(); }

	public Body createBody(BodyDef pDef) { return mWorld.createBody(pDef); }

	public void destroyBody(Body pBody) { mWorld.destroyBody(pBody); }

	public Joint createJoint(JointDef pDef) { return mWorld.createJoint(pDef); }

	public void destroyJoint(Joint pJoint) { mWorld.destroyJoint(pJoint); }

	public void setContactListener(ContactListener pListener) { mWorld.setContactListener(pListener); }

	/** The bodies as they are now (a copy, so bodies may be destroyed while iterating). */
	public Iterator<Body> getBodies() {
		Array<Body> bodies = new Array<Body>();
		mWorld.getBodies(bodies);
		ArrayList<Body> copy = new ArrayList<Body>();
		for (Body b : bodies) {
			copy.add(b);
		}
		return copy.iterator();
	}
}

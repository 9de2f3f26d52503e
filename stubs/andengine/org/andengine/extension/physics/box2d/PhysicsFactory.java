// Stand-in for the AndEngine engine's Box2D extension: fixture definitions and box, circle and line (edge) bodies
// from shapes (at their scene centre) or pixel coordinates, 32 pixels a metre.
package org.andengine.extension.physics.box2d;

import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.physics.box2d.Body;
import com.badlogic.gdx.physics.box2d.BodyDef;
import com.badlogic.gdx.physics.box2d.BodyDef.BodyType;
import com.badlogic.gdx.physics.box2d.CircleShape;
import com.badlogic.gdx.physics.box2d.EdgeShape;
import com.badlogic.gdx.physics.box2d.FixtureDef;
import com.badlogic.gdx.physics.box2d.PolygonShape;
import com.badlogic.gdx.physics.box2d.Shape;

import org.andengine.entity.primitive.Line;
import org.andengine.entity.shape.IAreaShape;
import org.andengine.extension.physics.box2d.util.constants.PhysicsConstants;

public class PhysicsFactory {
	private static final float RATIO = PhysicsConstants.PIXEL_TO_METER_RATIO_DEFAULT;

	public static FixtureDef createFixtureDef(float pDensity, float pElasticity, float pFriction) {
		return createFixtureDef(pDensity, pElasticity, pFriction, false);
	}

	public static FixtureDef createFixtureDef(float pDensity, float pElasticity, float pFriction, boolean pSensor) {
		FixtureDef def = new FixtureDef();
		def.density = pDensity;
		def.restitution = pElasticity;
		def.friction = pFriction;
		def.isSensor = pSensor;
		return def;
	}

	public static Body createBoxBody(PhysicsWorld pPhysicsWorld, IAreaShape pShape, BodyType pBodyType, FixtureDef pFixtureDef) {
		float[] c = pShape.getSceneCenterCoordinates();
		PolygonShape box = new PolygonShape();
		box.setAsBox(pShape.getWidthScaled() / 2 / RATIO, pShape.getHeightScaled() / 2 / RATIO);
		return createBody(pPhysicsWorld, c[0], c[1], pShape.getRotation(), pBodyType, pFixtureDef, box);
	}

	public static Body createCircleBody(PhysicsWorld pPhysicsWorld, IAreaShape pShape, BodyType pBodyType, FixtureDef pFixtureDef) {
		float[] c = pShape.getSceneCenterCoordinates();
		return createCircleBody(pPhysicsWorld, c[0], c[1], pShape.getWidthScaled() / 2, pShape.getRotation(), pBodyType, pFixtureDef);
	}

	public static Body createCircleBody(PhysicsWorld pPhysicsWorld, float pCenterX, float pCenterY, float pRadius, BodyType pBodyType, FixtureDef pFixtureDef) {
		return createCircleBody(pPhysicsWorld, pCenterX, pCenterY, pRadius, 0, pBodyType, pFixtureDef);
	}

	private static Body createCircleBody(PhysicsWorld pPhysicsWorld, float pCenterX, float pCenterY, float pRadius, float pRotation, BodyType pBodyType, FixtureDef pFixtureDef) {
		CircleShape circle = new CircleShape();
		circle.setRadius(pRadius / RATIO);
		return createBody(pPhysicsWorld, pCenterX, pCenterY, pRotation, pBodyType, pFixtureDef, circle);
	}

	/** A static edge from the line's start to its end. */
	public static Body createLineBody(PhysicsWorld pPhysicsWorld, Line pLine, FixtureDef pFixtureDef) {
		float[] a = pLine.convertLocalToSceneCoordinates(0, 0);
		float[] b = pLine.convertLocalToSceneCoordinates(pLine.getX2() - pLine.getX(), pLine.getY2() - pLine.getY());
		EdgeShape edge = new EdgeShape();
		edge.set(new Vector2(a[0] / RATIO, a[1] / RATIO), new Vector2(b[0] / RATIO, b[1] / RATIO));
		return createBody(pPhysicsWorld, 0, 0, 0, BodyType.StaticBody, pFixtureDef, edge);
	}

	private static Body createBody(PhysicsWorld pPhysicsWorld, float pX, float pY, float pRotation, BodyType pBodyType, FixtureDef pFixtureDef, Shape pShape) {
		BodyDef def = new BodyDef();
		def.type = pBodyType;
		def.position.set(pX / RATIO, pY / RATIO);
		def.angle = (float) Math.toRadians(pRotation);
		Body body = pPhysicsWorld.createBody(def);
		pFixtureDef.shape = pShape;
		body.createFixture(pFixtureDef);
		pFixtureDef.shape = null;
		pShape.dispose();
		return body;
	}
}

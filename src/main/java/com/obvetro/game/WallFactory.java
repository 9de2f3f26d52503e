/*
 * Builds Box2D bodies from the shapes in an XML asset. loadWalls parses the asset and keeps each
 * body element under its name. createBody later turns a named element into a body centred on a
 * sprite, with one fixture per polygon. loadWalls must run first, and loading again adds entries
 * or replaces ones with the same name.
 */
package com.obvetro.game;

import android.content.Context;

import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.physics.box2d.Body;
import com.badlogic.gdx.physics.box2d.BodyDef;
import com.badlogic.gdx.physics.box2d.FixtureDef;
import com.badlogic.gdx.physics.box2d.PolygonShape;

import java.util.ArrayList;
import java.util.HashMap;

import javax.xml.parsers.DocumentBuilderFactory;

import org.andengine.entity.sprite.Sprite;
import org.andengine.extension.physics.box2d.PhysicsFactory;
import org.andengine.extension.physics.box2d.PhysicsWorld;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

/**
 * Wall and obstacle bodies read from an XML asset:
 * <bodies><body name="w1" type="static"><polygon>x,y x,y ...</polygon></body></bodies>.
 * Each polygon is convex with at most 8 points, in pixels from the sprite's top-left corner.
 * type is "static" or "dynamic"; a body may set density (default 1) and elasticity (default 0.5).
 */
public class WallFactory {

	/**
	 * Every pixel value is divided by this; for example, a sprite centre at x 320 becomes 10 m.
	 */
	float pixelsPerMeter = 32f;
	private HashMap<String, Element> bodies = new HashMap<String, Element>();

	public void loadWalls(Context context, String assetPath) {
		try {
			NodeList list = DocumentBuilderFactory.newInstance().newDocumentBuilder()
					.parse(context.getAssets().open(assetPath)).getElementsByTagName("body");
			for (int i = 0; i < list.getLength(); i++) {
				Element body = (Element) list.item(i);
				bodies.put(body.getAttribute("name"), body);
			}
		} catch (Exception e) {
			// A parse or I/O failure is only printed; entries from earlier loads stay.
			e.printStackTrace();
		}
	}

	/**
	 * The body's origin is the sprite's centre, so its position is the sprite centre in meters.
	 */
	public Body createBody(String name, Sprite sprite, PhysicsWorld physicsWorld) {
		// An unknown name gives null, and reading its type below then throws NullPointerException.
		Element element = bodies.get(name);
		float halfWidth = sprite.getWidth() / 2;
		float halfHeight = sprite.getHeight() / 2;

		BodyDef bodyDef = new BodyDef();
		// Anything other than exactly "dynamic", including no type at all, gives a static body.
		bodyDef.type = "dynamic".equals(element.getAttribute("type")) ? BodyDef.BodyType.DynamicBody : BodyDef.BodyType.StaticBody;
		bodyDef.position.set((sprite.getX() + halfWidth) / pixelsPerMeter, (sprite.getY() + halfHeight) / pixelsPerMeter);
		Body body = physicsWorld.createBody(bodyDef);

		// One FixtureDef, with friction fixed at 0.5, is reused for every polygon; only its shape
		// changes.
		FixtureDef fixtureDef = PhysicsFactory.createFixtureDef(attribute(element, "density", 1),
				attribute(element, "elasticity", 0.5f), 0.5f);
		NodeList polygons = element.getElementsByTagName("polygon");
		for (int i = 0; i < polygons.getLength(); i++) {
			ArrayList<Vector2> points = new ArrayList<Vector2>();
			for (String point : polygons.item(i).getTextContent().trim().split("\\s+")) {
				String[] xy = point.split(",");
				// Points are shifted from the top-left corner to the centre, then scaled: in a
				// 64x64 sprite, 0,0 becomes (-1, -1) m.
				points.add(new Vector2((Float.parseFloat(xy[0]) - halfWidth) / pixelsPerMeter,
						(Float.parseFloat(xy[1]) - halfHeight) / pixelsPerMeter));
			}
			PolygonShape shape = new PolygonShape();
			shape.set(points.toArray(new Vector2[points.size()]));
			fixtureDef.shape = shape;
			// createFixture copies the shape, so the shape can be disposed right after.
			body.createFixture(fixtureDef);
			shape.dispose();
		}
		return body;
	}

	private static float attribute(Element element, String name, float defaultValue) {
		String value = element.getAttribute(name);
		// An empty or absent attribute gives the default; a non-numeric value throws
		// NumberFormatException.
		return value.length() == 0 ? defaultValue : Float.parseFloat(value);
	}
}

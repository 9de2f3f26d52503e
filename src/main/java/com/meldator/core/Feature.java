/*
 * Immutable holder of a feature's id, display name and earned flag; RedeemCallback puts the name
 * into its success message.
 */
package com.meldator.core;

/**
 * A feature a Boom Code unlocks, identified by id.
 */
public final class Feature {
	private final String id;
	private final String name;
	private final boolean earned;

	public Feature(String id, String name, boolean earned) {
		this.id = id;
		this.name = name;
		this.earned = earned;
	}

	public String getId() {
		return id;
	}

	public String getName() {
		return name;
	}

	public boolean isEarned() {
		return earned;
	}
}

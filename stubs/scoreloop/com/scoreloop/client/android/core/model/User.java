// Stand-in for the leaderboard service's user (Scoreloop): the one local player.
package com.scoreloop.client.android.core.model;

public class User {

	private final String name;

	User(String name) {
		this.name = name;
	}

	public String getName() {
		return name;
	}

	@Override
	public String toString() {
		return "User [name=" + name + "]";
	}
}

// Stand-in for the leaderboard service's client (Scoreloop): there is no server here, so it only
// keeps what it was given. Scores live in memory in Session.
package com.scoreloop.client.android.core.model;

import android.content.Context;

public class Client {

	final Context context;
	final String secret;

	public Client(Context context, String secret, Object observer) {
		this.context = context;
		this.secret = secret;
	}
}

/*
 * Keeps one client in a static field and sets up the SessionManager session with the same app id
 * and secret. showBoomCodes then opens a new dialog on the given activity, reporting to the
 * listener.
 */
package com.meldator;

import android.app.Activity;
import android.content.Context;

import com.meldator.core.BoomCodesListener;
import com.meldator.core.SessionManager;

/**
 * Entry point: initialize once per process start (the Application does it), then getInstance
 * shows the Boom Codes dialog.
 */
public final class MeldaTorClient {

	private static MeldaTorClient instance;

	private MeldaTorClient(String appId, String secret) {
	}

	/**
	 * Each call starts a fresh client and session, so initializing again is harmless.
	 */
	public static void initialize(Context context, String appId, String secret) {
		instance = new MeldaTorClient(appId, secret);
		SessionManager.initialize(context, appId, secret);
	}

	public static MeldaTorClient getInstance() {
		// Null until initialize has run, so calling showBoomCodes on the result before then throws
		// NullPointerException.
		return instance;
	}

	public void showBoomCodes(Activity activity, BoomCodesListener listener) {
		new BoomCodesDialog(activity, listener).show();
	}
}

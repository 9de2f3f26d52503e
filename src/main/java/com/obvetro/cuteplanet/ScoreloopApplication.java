/*
 * Starts the app's outside services once per process: a Scoreloop client and manager,
 * MeldaTorClient, and a Tapjoy connection with logging turned off. onTerminate tears down the
 * Scoreloop manager.
 */
package com.obvetro.cuteplanet;

import android.app.Application;
import android.content.Context;

import com.meldator.MeldaTorClient;
import com.scoreloop.client.android.core.model.Client;
import com.scoreloop.client.android.ui.ScoreloopManagerSingleton;
import com.tapjoy.TapjoyConnect;
import com.tapjoy.TapjoyConnectNotifier;

import java.util.Hashtable;

public class ScoreloopApplication extends Application {

	private static Client client = null;
	/**
	 * The static client is created only on the first call and kept after that.
	 */
	static void initClient(final Context context) {
		if (client == null) {
			client = new Client(context, "YOUR_SCORELOOP_GAME_SECRET", null);			
		}
	}

	@Override
	public void onCreate() {

		super.onCreate();
		initClient(this);
		MeldaTorClient.initialize(getApplicationContext(), "YOUR_MELDATOR_APP_ID", "YOUR_MELDATOR_SECRET");
		ScoreloopManagerSingleton.init(this, "YOUR_SCORELOOP_GAME_SECRET");
		
		Hashtable connectFlags = new Hashtable();
		connectFlags.put("enable_logging", "false");	
		// Both callbacks are empty, so a connection success or failure has no effect here.
		TapjoyConnect.requestTapjoyConnect(getApplicationContext(), "YOUR_TAPJOY_APP_ID", "YOUR_TAPJOY_SECRET_KEY", connectFlags, new TapjoyConnectNotifier(){ public void connectSuccess() { }
	   public void connectFail() { }});	}

	@Override
	public void onTerminate() {

		super.onTerminate();
		ScoreloopManagerSingleton.destroy();
	}

}

/*
 * Stand-in for the Boom Codes sign-in and code server session (an outside service that can't be
 * had here). Sign-in records a local account for the provider, the server knows no codes unless
 * addCode puts one in, and unlocked features are kept in memory per account ("device" when
 * signed out). Results are reported at once, on the calling thread.
 */
package com.meldator.core;

import android.app.Activity;
import android.content.Context;

import com.meldator.RedeemCallback;
import com.meldator.internal.EmailCodeListener;
import com.meldator.internal.FeaturesSyncListener;
import com.meldator.internal.SignInListener;

import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;

public final class SessionManager {

	private static SessionManager instance = new SessionManager();

	private final Map<String, Feature> codes = new HashMap<String, Feature>();
	private final Map<String, Map<String, Feature>> unlocked = new HashMap<String, Map<String, Feature>>();
	private String account;

	/** Starts a fresh session with no account, codes or unlocked features. */
	public static void initialize(Context context, String appId, String secret) {
		instance = new SessionManager();
	}

	public static SessionManager getInstance() {
		return instance;
	}

	/** Makes code redeemable, unlocking the feature featureId. */
	public void addCode(String code, String featureId, String featureName) {
		codes.put(code, new Feature(featureId, featureName, false));
	}

	public void signIn(String provider, Activity activity, SignInListener listener) {
		account = "player@" + provider + ".local";
		listener.onSignInSuccess();
	}

	public boolean isSignedIn() {
		return account != null;
	}

	public String getAccount() {
		return account;
	}

	public void signOut() {
		account = null;
	}

	private Map<String, Feature> features(String owner) {
		if (!unlocked.containsKey(owner)) {
			unlocked.put(owner, new LinkedHashMap<String, Feature>());
		}
		return unlocked.get(owner);
	}

	/** A code is used up by redeeming it. */
	public void redeemCode(String code, RedeemCallback callback) {
		Feature offered = codes.remove(code);
		if (offered == null) {
			callback.onRedeemFail("Code " + code + " is not valid");
			return;
		}
		Feature feature = new Feature(offered.getId(), offered.getName(), true);
		features(isSignedIn() ? account : "device").put(feature.getId(), feature);
		callback.onRedeemSuccess(feature);
	}

	public void syncFeatures(FeaturesSyncListener listener) {
		listener.onSyncSuccess(new HashMap<String, Feature>(features(isSignedIn() ? account : "device")));
	}

	/** Mails a code for the first feature unlocked by the account with that address. */
	public void emailCode(String email, EmailCodeListener listener) {
		Map<String, Feature> owned = features(email);
		if (owned.isEmpty()) {
			listener.onCodeFail("No unlocked features for " + email);
		} else {
			listener.onCodeSent(owned.values().iterator().next());
		}
	}
}

/*
 * Turns the result of a feature sync into a message on the redeem dialog. Both outcomes re-enable
 * the form. Only success notifies the dialog's listener, and it passes the whole map, unearned
 * entries included.
 */
package com.meldator;

import com.meldator.core.Feature;
import com.meldator.core.SessionManager;
import com.meldator.internal.FeaturesSyncListener;

import java.util.Map;

final class FeaturesSyncCallback implements FeaturesSyncListener {
	FeaturesSyncCallback(BoomCodesDialog.RedeemCommandHandler parent) {
		handler = parent;
	}
	
	final BoomCodesDialog.RedeemCommandHandler handler;
	
	@Override
	public final void onSyncSuccess(Map<String, Feature> features) {
		// This is the account label used in the messages, and it stays "device" when nobody is
		// signed in.
		String account = "device";
		if (SessionManager.getInstance().isSignedIn()) {
			account = SessionManager.getInstance().getAccount();
		}
		handler.dialog.enableForm();
		int count = 0;
		// Only earned features are counted, so a map of unearned entries gives the "No unlocked
		// features" message.
		for (Map.Entry<String, Feature> entry : features.entrySet()) {
	        if (entry.getValue().isEarned())
	        	count++;
		}
		// For example, 3 earned entries out of 5 while signed out give "3 feature(s) synced for
		// device".
		if (count > 0) {
			handler.dialog.showMessage(count + " feature(s) synced for " + account, "success");
		} else {
			handler.dialog.showMessage("No unlocked features for " + account, "notice");			
		}
		handler.dialog.listener.onFeaturesSynced(features);
	}

	@Override
	public final void onSyncFail() {
		handler.dialog.enableForm();
		handler.dialog.showMessage("Problem syncing features", "error");
	}
}

/*
 * Receives a redeem outcome through the handler's dialog. Success shows the feature name inside an
 * HTML heading and passes the feature to the app's listener. Failure shows the message as an
 * error.
 */
package com.meldator;

import com.meldator.core.Feature;

/**
 * Reports a redeem result; the form is re-enabled in both outcomes.
 */
public final class RedeemCallback {
	RedeemCallback(BoomCodesDialog.RedeemCommandHandler handler) {
		this.handler = handler;
	}

	public final void onRedeemSuccess(Feature feature) {
		handler.dialog.enableForm();
		handler.dialog.showMessage("Unlocked <h3>" + feature.getName() + "</h3>", "success");
		handler.dialog.listener.onFeatureUnlocked(feature);
	}

	public final void onRedeemFail(String message) {
		handler.dialog.enableForm();
		handler.dialog.showMessage(message, "error");
	}

	final BoomCodesDialog.RedeemCommandHandler handler;
}

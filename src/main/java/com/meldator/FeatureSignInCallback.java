/*
 * Resumes a feature sync that syncFeatures put off until sign-in, and every outcome returns to the
 * options page. Success and cancel both call refreshFeatures, which disables the form and syncs,
 * so cancelling still syncs. Fail and error only re-enable the form and show the message.
 */
package com.meldator;

import android.util.Log;

import com.meldator.internal.SignInListener;

final class FeatureSignInCallback implements SignInListener {
	FeatureSignInCallback(BoomCodesDialog.RedeemCommandHandler handler) {
		this.handler = handler;
	}
	@Override
	public final void onSignInSuccess() {		
		handler.dialog.showPage("options");			
		// with option to sign out
		handler.dialog.setSignOutVisible(true);
		handler.refreshFeatures();
	}
	@Override
	public final void onSignInCancel() {
		handler.dialog.showPage("options");
		handler.refreshFeatures();
	}
	@Override
	public final void onSignInFail(String message) {
		Log.d("REDEEM_DIALOG.syncFeatures()", "onSignInFail");
		handler.dialog.showPage("options");
		handler.dialog.enableForm();
		handler.dialog.showMessage(message, "error");
	}
	@Override
	public final void onSignInError(String message) {
		Log.d("REDEEM_DIALOG.syncFeatures()", "onSignInError");
		handler.dialog.showPage("options");
		handler.dialog.enableForm();
		handler.dialog.showMessage(message, "error");
	}

	final BoomCodesDialog.RedeemCommandHandler handler;
}

/*
 * Relays each of the four sign-in outcomes, with any message passed through unchanged, to the
 * dialog reached through the stored handler. handler.dialog.signInHandler is looked up again on
 * every callback, so replacing it between sign-ins redirects later results.
 */
package com.meldator;

import com.meldator.internal.SignInListener;

/**
 * Hands the facebook sign-in outcome to whichever flow set the dialog's signInHandler.
 */
final class FacebookSignInCallback implements SignInListener {
	FacebookSignInCallback(BoomCodesDialog.RedeemCommandHandler handler) {
		this.handler = handler;
	}
	@Override
	public final void onSignInSuccess() {
		handler.dialog.signInHandler.onSignInSuccess();
	}
	@Override
	public final void onSignInCancel() {
		handler.dialog.signInHandler.onSignInCancel();
	}
	@Override
	public final void onSignInFail(String message) {
		handler.dialog.signInHandler.onSignInFail(message);
	}
	@Override
	public final void onSignInError(String message) {
		handler.dialog.signInHandler.onSignInError(message);
	}

	final BoomCodesDialog.RedeemCommandHandler handler;
}

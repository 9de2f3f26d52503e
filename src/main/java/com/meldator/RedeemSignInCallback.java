/*
 * Finishes a redeem that redeem() held back until sign-in; by then dialog.redeemCode is already
 * length-checked and upper-cased. Success and cancel both return to the redeem page and call
 * redeemWithCode, which disables the form again before redeeming. Fail and error show the message
 * and leave the code unredeemed.
 */
package com.meldator;

import android.util.Log;

import com.meldator.internal.SignInListener;

final class RedeemSignInCallback implements SignInListener {
	RedeemSignInCallback(BoomCodesDialog.RedeemCommandHandler handler) {
		this.handler = handler;
	}
	@Override
	public final void onSignInSuccess() {		
		handler.dialog.showPage("redeem");	
		// Only the success path turns on the sign-out option.
		handler.dialog.setSignOutVisible(true);
		handler.dialog.enableForm();
		handler.redeemWithCode();
	}
	@Override
	public final void onSignInCancel() {
		handler.dialog.showPage("redeem");
		handler.dialog.enableForm();
		handler.redeemWithCode();
	}
	@Override
	public final void onSignInFail(String message) {
		Log.d("REDEEM_DIALOG.showBoomCodes()", "onSignInFail");
		handler.dialog.showPage("redeem");
		handler.dialog.enableForm();
		handler.dialog.showMessage(message, "error");
	}
	@Override
	public final void onSignInError(String message) {
		Log.d("REDEEM_DIALOG.showBoomCodes()", "onSignInError");
		handler.dialog.showPage("redeem");
		handler.dialog.enableForm();
		handler.dialog.showMessage(message, "error");
	}
	final BoomCodesDialog.RedeemCommandHandler handler;
}

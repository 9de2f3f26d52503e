/*
 * Click listener for the negative button of the sign-out alert; it only cancels the alert and
 * leaves the session untouched.
 */
package com.meldator;

import android.content.DialogInterface;

/**
 * Cancel on the sign-out alert: closes the alert and stays signed in.
 */
final class SignOutCancelListener implements DialogInterface.OnClickListener {
	SignOutCancelListener(BoomCodesDialog.RedeemCommandHandler parent) {
	}
	@Override
	public final void onClick(DialogInterface dialog, int id) {
		dialog.cancel();
	}
}

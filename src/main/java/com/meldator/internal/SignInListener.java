/*
 * Four sign-in outcomes; only failure and error carry a message.
 */
package com.meldator.internal;

public interface SignInListener {
	public void onSignInSuccess();

	public void onSignInCancel();

	public void onSignInFail(String message);

	public void onSignInError(String message);
}

package com.meldator.webdialog;

/**
 * A page load error in the WebAuthDialog.
 */
public final class DialogError extends Exception {
	private final int errorCode;
	private final String failingUrl;

	public DialogError(String message, int errorCode, String failingUrl) {
		super(message);
		this.errorCode = errorCode;
		this.failingUrl = failingUrl;
	}
}

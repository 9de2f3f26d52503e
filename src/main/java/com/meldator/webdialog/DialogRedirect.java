package com.meldator.webdialog;

/**
 * A link that leaves the WebAuthDialog's page.
 */
public final class DialogRedirect {
	private final String url;

	public DialogRedirect(String url) {
		this.url = url;
	}
}

/*
 * Wraps a WebView load error; getMessage returns the description given first.
 */
package com.meldator.webdialog;

/**
 * A page load error in the WebAuthDialog.
 */
public final class DialogError extends Exception {
    public DialogError(String message, int errorCode, String failingUrl) {
        super(message);
    }
}

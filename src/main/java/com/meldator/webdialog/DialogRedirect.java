/*
 * Event object handed to the listener's onRedirect when the auth page navigates.
 */
package com.meldator.webdialog;

/**
 * A link that leaves the WebAuthDialog's page.
 */
public final class DialogRedirect {
    public DialogRedirect(String url) {
    }
}

package com.meldator.webdialog;

import android.os.Bundle;

/**
 * WebAuthDialog calls onCancel when back is pressed, before default back handling closes the
 * dialog.
 */
public interface WebDialogListener {
    /**
     * Called when the dialog has completed
     * @param values the values passed back by the dialog
     */
    public void onComplete(Bundle values);

    /**
     * Called when the dialog has encountered an error
     * @param error the error that occurred
     */
    public void onError(DialogError error);

    /**
     * Called if the dialog is redirected
     * @param redirect the redirect details
     */
    public void onRedirect(DialogRedirect redirect);

    /**
     * Called if the dialog is cancelled
     */
    public void onCancel();       
}

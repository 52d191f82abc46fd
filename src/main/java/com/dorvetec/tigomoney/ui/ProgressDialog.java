/*
 * Wraps the deprecated platform progress dialog so callers get a spinner with a fixed message that
 * the user cannot dismiss. The constructor and prepare apply the same indeterminate,
 * non-cancelable settings.
 */
package com.dorvetec.tigomoney.ui;

import android.content.Context;

/**
 * Indeterminate, non-cancelable progress dialog with a message.
 */
@SuppressWarnings("deprecation")
public class ProgressDialog extends android.app.ProgressDialog {

    public ProgressDialog(Context context, String message) {
        super(context);
        setMessage(message);
        prepare();
    }

    /**
     * Puts the dialog back in its waiting state before it is shown again.
     */
    public void prepare() {
        setIndeterminate(true);
        setCancelable(false);
    }
}

package com.quadara.yogrt.android.dialog;

import android.support.v4.app.DialogFragment;

/**
 * Send yogrt dialog callback
 */
public interface DialogCallback {
    /**
     * On click share callback
     *
     * @param dialog ShareToYogrtDialog
     */
    void onClick(DialogFragment dialog);
}

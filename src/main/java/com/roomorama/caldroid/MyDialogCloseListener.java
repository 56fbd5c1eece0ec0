/*
 * Callback that receives the DialogInterface of a dialog that has closed.
 */
package com.roomorama.caldroid;

import android.content.DialogInterface;

public interface MyDialogCloseListener {
    void handleDialogClose(DialogInterface dialog);
}

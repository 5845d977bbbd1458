/*
 * Handles a dialog click, given the dialog and which item was clicked.
 */
package com.app.ui;

import android.content.DialogInterface;

public interface DialogClickListener {
    void onClick(DialogInterface dialog, int which);
}

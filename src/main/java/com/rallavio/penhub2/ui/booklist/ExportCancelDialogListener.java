/*
 * Negative-button handler for the confirm dialog shown by NoteExportRunnable; a click here takes
 * no further action.
 */
package com.rallavio.penhub2.ui.booklist;

import android.content.DialogInterface;

class ExportCancelDialogListener implements DialogInterface.OnClickListener {

    final NoteExportRunnable parent;

    ExportCancelDialogListener(NoteExportRunnable parent) {
        this.parent = parent;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
	// Do nothing...
    }

}

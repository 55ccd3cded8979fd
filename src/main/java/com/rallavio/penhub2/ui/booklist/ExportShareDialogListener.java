/*
 * Positive-button handler for the export confirm dialog: it wraps the exported file in a
 * one-element list, has the fragment build a share intent from it, and opens a system chooser so
 * the user picks where to send it.
 */
package com.rallavio.penhub2.ui.booklist;

import android.content.DialogInterface;
import android.content.Intent;

import java.io.File;
import java.util.ArrayList;

class ExportShareDialogListener implements DialogInterface.OnClickListener {

    final NoteExportRunnable parent;
    private final String path;

    ExportShareDialogListener(NoteExportRunnable parent, String path) {
        this.parent = parent;
	this.path = path;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
	File noteFile = new File(path);
	ArrayList<File> list = new ArrayList<File>();
	list.add(noteFile);
	Intent intent = parent.fragment.createShareIntent("Export",
		"Export the backuped note", list);
	parent.fragment.startActivity(Intent.createChooser(intent,
		"Export note to.."));
    }

}

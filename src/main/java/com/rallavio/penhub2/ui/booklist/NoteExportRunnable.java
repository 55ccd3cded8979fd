/*
 * Exports one note and reports the result on screen. It reads the document at the item's index
 * from the fragment's documentStore and hands it to NotebookExporter. A null path counts as
 * failure and shows a toast; any other path opens a confirm dialog whose buttons either share that
 * file through ExportShareDialogListener or do nothing through ExportCancelDialogListener.
 */
package com.rallavio.penhub2.ui.booklist;

import android.widget.Toast;

import com.rallavio.lib.database.DocumentData;
import com.rallavio.lib.export.NotebookExporter;
import com.rallavio.lib.ui.dialog.ConfirmDialogs;

class NoteExportRunnable implements Runnable {

    final BookListFragment fragment;
    private final NoteCursorItem item;

    NoteExportRunnable(BookListFragment fragment,
		NoteCursorItem item) {
        this.fragment = fragment;
	this.item = item;
    }

    @Override
    public void run() {
	DocumentData documentData = fragment.documentStore.getDocumentData(item.index);
	String notePath = new NotebookExporter(fragment.getActivity())
		.exportNoteBook(documentData);
	if (notePath == null) {
	    Toast.makeText(fragment.getActivity(), "Failed to export!!",
		    Toast.LENGTH_SHORT).show();
	} else {
	    String title = "";
	    String message =
		    "Successfully exported to 'Penhub20/Export'\n" +
		    "Continue to share the exported file?";
	    ConfirmDialogs.showConfirm(fragment.getActivity(),
		    title,
		    message,
		    new ExportShareDialogListener(this, notePath),
		    new ExportCancelDialogListener(this)
		    );
	}
    }

}

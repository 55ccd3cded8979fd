/*
 * Runs a notebook import through NotebookExporter.importNoteBook2 and shows a toast for the
 * result. After a successful import it refreshes the drawer for the book list tag and has the
 * BookListFragment under that tag update its screen metrics.
 */
package com.rallavio.penhub2.ui.main;

import android.widget.Toast;

class ImportNoteRunnable implements Runnable {
    final Penhub2Activity activity;

    private final String fileName;

    ImportNoteRunnable(Penhub2Activity activity, String fileName) {
        this.activity = activity;
        this.fileName = fileName;
    }

    @Override
    public void run() {

        com.rallavio.lib.export.NotebookExporter bookExporter = new com.rallavio.lib.export.NotebookExporter(activity);
        // A false result skips the drawer and fragment updates and only shows the failure toast.
        boolean succ = bookExporter.importNoteBook2(this.fileName);

        if ( succ ) {
            activity.refreshDrawer("FRAGMENT_TAG_BOOK_LIST");
            com.rallavio.penhub2.ui.booklist.BookListFragment fragment = (com.rallavio.penhub2.ui.booklist.BookListFragment)activity.mFM.findFragmentByTag("FRAGMENT_TAG_BOOK_LIST");
            fragment.updateScreenMetrics();
            Toast.makeText(activity, "Note is imported successfully", Toast.LENGTH_SHORT).show();
        } else {
            Toast.makeText(activity, "Failed to import file!!", Toast.LENGTH_SHORT).show();
        }
    }
}

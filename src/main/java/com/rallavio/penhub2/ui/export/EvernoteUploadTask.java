/*
 * Uploads a list of pages to Evernote, one note per page, into a notebook named after the first
 * page's document. uploadPages finds or creates that notebook. Then, for each page, it makes sure
 * a cached PNG exists, looks up any note already linked to the page, and asks the fragment to
 * upload it. Each remote step is started on the fragment, and its outcome is read back from
 * fragment fields (notebook, notebooks, note, isBusy) after an await call returns, so the worker
 * thread runs the steps strictly in order. The shared showDialog flag is reset in onPreExecute and
 * set by the dialog listeners, and it is checked between steps.
 */
package com.rallavio.penhub2.ui.export;

import android.app.ProgressDialog;
import android.os.AsyncTask;
import android.util.Log;
import android.widget.Toast;

import com.evernote.edam.type.Notebook;
import com.evernote.thrift.transport.TTransportException;
import com.rallavio.lib.database.DocInfo;
import com.rallavio.lib.database.DocumentDataAdapter;
import com.rallavio.lib.pagedata.PageData;
import com.rallavio.penhub2.R;

import java.io.File;
import java.util.ArrayList;

public class EvernoteUploadTask extends AsyncTask<ArrayList, Integer, ArrayList> {
    final ParentFragment fragment;

    private ExportFormat mode = ExportFormat.IMAGE;

    private boolean includeBackground = false;

    public EvernoteUploadTask(ParentFragment fragment) {
        this.fragment = fragment;
    }

    /**
     * Order: find the notebook by stored GUID, then by name, then create it. After that, each page
     * is rendered if needed, matched to an existing note and uploaded. showDialog is checked between
     * steps and aborts with null.
     */
    protected ArrayList uploadPages(final ArrayList... pages) {
        // A null argument or an empty first list returns null, which is shown as the
        // no-target-file toast.
        if ( (pages == null) || (pages[0].size() == 0))
            return null;

        // syncList is a shared fragment field. It is replaced here and locked for the whole
        // upload, so no callback can signal before its wait starts.
        fragment.syncList = pages[0];
        ArrayList<NotePageData> pageList;
        pageList = new ArrayList<NotePageData>();
        synchronized (fragment.syncList) {

        Log.i("ParentFragment", "[Evernote] +++++++++++++++++++++++++++++++++++++++++++++");
        Log.i("ParentFragment", "[Evernote] Enter doInbackground task....");
        Log.i("ParentFragment", "[Evernote] +++++++++++++++++++++++++++++++++++++++++++++");
        // The first page alone decides the document, the notebook name and, later, the page
        // numbering.
        PageData data = fragment.syncList.get(0);
        fragment.docData = fragment.documentStore.getDocumentData(data.documentIdx);
        String notebookName = fragment.docData.name;
        Log.d("ParentFragment", "[Evernote] .... taget notebook name is --> " + notebookName);

        if (fragment.showDialog) {
            Log.i("ParentFragment", "[Evernote] cancelled ---- 1");
            return null;
        }
        Log.d("ParentFragment", "[Evernote] +++++++++++++++++++++++++++++++++++++++++++++");
        Log.d("ParentFragment", "[Evernote] +                Check Notebook             +");
        Log.d("ParentFragment", "[Evernote] +++++++++++++++++++++++++++++++++++++++++++++");
        // docData.notebookGuid is passed to fetchNotebook. The outcome is read from fragment.notebook
        // after awaitListSignal returns.
        if (fragment.docData.notebookGuid != null) {
            try {
                Log.i("ParentFragment", "[Evernote] .... Notebook's GUID is existed so,");
                Log.i("ParentFragment", "[Evernote] .... try to find a Notebook with GUID: " + fragment.docData.notebookGuid);
                Log.i("ParentFragment", "[Evernote] .... ---------------------------------");
                fragment.fetchNotebook(fragment.docData.notebookGuid);
                fragment.awaitListSignal();
            }
            catch (TTransportException tte) {
                fragment.notebook = null;
                tte.printStackTrace();
            }
        }
        else {
            // Cleared so that a notebook left on the fragment by an earlier upload is not reused.
            fragment.notebook = null;
            Log.e("ParentFragment", "[Evernote] .... Notebook's GUID is not found in local");
        }

        if (fragment.showDialog) {
            Log.i("ParentFragment", "[Evernote] cancelled ---- 2");
            return null;
        }

        if (fragment.notebook == null) {
            Log.i("ParentFragment", "[Evernote] .... Failed to find the notebook with GUID so..");
            Log.i("ParentFragment", "[Evernote] .... try to find a Notebook with Name again");
            Log.i("ParentFragment", "[Evernote] .... ---------------------------------");
            try {
                String docName;
                // loadNotebooks is expected to fill fragment.notebooks, and names are then
                // compared exactly, case included.
                fragment.loadNotebooks();
                fragment.awaitListSignal();
                if (fragment.notebooks != null) {
                    // The loop does not stop on a match, so with several notebooks of the same
                    // name the last one wins and its GUID is the one stored.
                    for (Notebook p : fragment.notebooks) {
                        docName = p.getName();
                        if(docName.equals(notebookName))
                        {
                            Log.e("ParentFragment", "[Evernote] .... Notebook of " + docName + " is found");
                            fragment.notebook = p;
                            DocumentDataAdapter docAdapter;
                            docAdapter = new DocumentDataAdapter(fragment.getActivity());
                            if ( fragment.docData != null ) {
                                // Storing the found GUID lets the next upload of this document
                                // take the GUID lookup above.
                                if (docAdapter.updateNotebook(
                                        fragment.docData.idx, fragment.notebook.getGuid()) == true)
                                    Log.d("ParentFragment", "[Evernote] .... Notebook's guid (" + fragment.notebook.getGuid() + " is updated successfully");
                                else
                                    Log.e("ParentFragment", "[Evernote] .... Notebook's guid (" + fragment.notebook.getGuid() + " is updated failed");
                            }
                            else {
                                Log.e("ParentFragment", "[Evernote] .... Something strange!!! current document data is null");
                            }
                        }
                    }
                }
            }
            catch (TTransportException tte) {
                // A transport failure here leaves notebook null, so creation is tried next.
                tte.printStackTrace();
            }
        }

        if (fragment.notebook == null) {
            Log.i("ParentFragment", "[Evernote] .... Fianlly " + notebookName + " is not founded");
            Log.i("ParentFragment", "[Evernote] .... so now create it");
            Log.i("ParentFragment", "[Evernote] .... ---------------------------------");
            try {
                Log.i("ParentFragment", "[Evernote] .... createNotebook..");
                // The new notebook is read from fragment.notebook after the wait, and if it is
                // still null the check below stops the upload.
                fragment.createNotebook2(notebookName);
                fragment.awaitListSignal();
            } catch (TTransportException tte) {
                tte.printStackTrace();
                Log.e("ParentFragment", "[Evernote] .... Error creating notebook : exception - " + tte.getMessage());
            }
        }

        if (fragment.showDialog) {
            Log.i("ParentFragment", "[Evernote] cancelled ---- 3");
            return null;
        }
        if (fragment.notebook == null) {
            Log.e("ParentFragment", "[Evernote] .... Failed to create notebook !!!!!!!!!!!!! ");
            return null;
        }

        Log.d("ParentFragment", "[Evernote] +++++++++++++++++++++++++++++++++++++++++++++");
        Log.d("ParentFragment", "[Evernote] +               Upload Note                 +");
        Log.d("ParentFragment", "[Evernote] +++++++++++++++++++++++++++++++++++++++++++++");
        Log.i("ParentFragment", "");

        Log.i("ParentFragment", "[Evernote] .... create page note or update the page");
        Log.i("ParentFragment", "[Evernote] .... ---------------------------------------");
        // mDoc is found from the first page's address and gives the page numbers for every page in
        // the list.
        DocInfo mDoc = fragment.documentStore.getDocumentInfoByAddress(data.pageAddress64);
        Log.d("ParentFragment", "[Evernote] .... current document info --> " + mDoc.title);

            for (PageData p : fragment.syncList) {
                // The page row is read again by pageIdx, so the note GUID and address come from
                // the store, not from the passed list.
                fragment.pageData = fragment.documentStore.getPageDataById(p.pageIdx);
                Log.d("ParentFragment", "[Evernote] .... Note Info: GUID - " + fragment.pageData.note);
                Log.d("ParentFragment", "[Evernote] .... Note Info: Page - " + fragment.pageData.pageAddress);
                Log.d("ParentFragment", "[Evernote] .... Note Info: Num  - " + fragment.pageData.pageCount);

                // If getPageNum2 gives 2, the label below becomes "2 Page".
                int pageNum = mDoc.getPageNum2(fragment.pageData.pageAddress64);
                NotePageData note = new NotePageData(fragment);

                File png = new File(PageData.getPageCacheImagePath(fragment.getActivity(), p));
                // A page is rendered only when its cached PNG is missing; an existing file is
                // uploaded as it is.
                if (!png.exists()) {
                    Runnable run = new ExportRunnable(this, p);
                    synchronized (fragment.thumbLock) {
                        // As in EmailSharingTask, the post is made under thumbLock, so a notify
                        // that needs that lock cannot arrive before wait starts.
                        fragment.handler.post(run);
                        try {
                            fragment.thumbLock.wait();
                        } catch (InterruptedException e) {
                            e.printStackTrace();
                        }
                    }
                }

                // A page that still has no PNG stops the whole upload with null, and pages
                // uploaded earlier in the loop stay uploaded.
                if (!png.exists()) {
                    Log.e("ParentFragment", "[Evernote] .... Failed to create snapshot !!!!!!!!");
                    return null;
                }

                note.imagePath = PageData.getPageCacheImagePath(fragment.getActivity(), p);
                note.mimeType = "image/png";
                // The note title is the page's image file name for its address.
                note.title = p.getImageFileName(p.pageAddress64);
                note.pageLabel = String.format("%d Page", pageNum);
                note.notebookGuid = fragment.notebook.getGuid();
                pageList.add(note);

                if (fragment.pageData.note != null) {
                    try {
                        fragment.findNote(fragment.pageData.note);
                        fragment.awaitListSignal();
                    } catch (TTransportException tte) {
                        // A failed lookup is handled like a missing note: isBusy becomes false, so
                        // noteGuid is left null.
                        fragment.isBusy = false;
                        Log.e("ParentFragment", "[Evernote] .... Evernote_FindNote: exception " + tte.getMessage());
                        tte.printStackTrace();
                    }
                } else {
                    // Without a stored note GUID, isBusy is forced false so that noteGuid stays
                    // null.
                    fragment.isBusy = false;
                    Log.e("ParentFragment", "[Evernote] .... Guid is Not found for " + fragment.pageData.pageAddress);
                }

                // isBusy is read as the outcome of findNote: when it is true, the GUID of
                // fragment.note is reused, so the existing note is the target.
                if (fragment.isBusy == true)
                    note.noteGuid = fragment.note.getGuid();
                else
                    note.noteGuid = null;

                // awaitSyncSignal keeps uploads one page at a time.
                synchronized (fragment.syncLock) {
                    // The upload is started and waited on while syncLock is held, the same
                    // lock-before-signal pattern used with thumbLock.
                    fragment.uploadPages(fragment.isBusy, note);
                    fragment.awaitSyncSignal();
                }

                // Checked only after the page's upload has finished, so a cancel never stops an
                // upload midway; the null result makes onUploadDone show the cancelled toast.
                if (fragment.showDialog) {
                    Log.i("ParentFragment", "[Evernote] cancelled ---- 4");
                    return null;
                }
            }
        }

        // One NotePageData per uploaded page, and a non-empty list gives the completed toast.
        return pageList;
    }

    /**
     * The dialog is always dismissed first. A cancel wins over the result, and each toast is
     * skipped when the fragment has no activity.
     */
    protected void onUploadDone(ArrayList result) {
        if (fragment.progressDialog != null) {
            fragment.progressDialog.dismiss();
        }

        if (fragment.showDialog) {
            if (fragment.getActivity() != null)
                Toast.makeText(fragment.getActivity(), fragment.getResources().getString(R.string.MSG_TOAST_CANCELLED), Toast.LENGTH_SHORT).show();
        } else {
            if ( result == null || result.size() < 1) {
                if (fragment.getActivity() != null)
                    Toast.makeText(fragment.getActivity(), fragment.getResources().getString(R.string.MSG_TOAST_TAG_NO_TARGET_FILE), Toast.LENGTH_SHORT).show();
            }
            else {
                if (fragment.getActivity() != null)
                    Toast.makeText(fragment.getActivity(), fragment.getResources().getString(R.string.MSG_TOAST_COMPLETED), Toast.LENGTH_SHORT).show();
            }
        }
    }

    protected void showProgress(Integer... progress) {
        if (fragment.progressDialog != null) {
            // Puts progress[0] into the dialog text, so 4 becomes "4 page is uploaded".
            String msg = "%d page is uploaded";
            msg = String.format(msg, progress[0]);
            fragment.progressDialog.setMessage(msg);
        }
    }


    //= override methods
    @Override
    protected ArrayList doInBackground(ArrayList... params) {
        return uploadPages(params);
    }

    @Override
    protected void onPostExecute(ArrayList result) {
        onUploadDone(result);
    }

    @Override
    protected void onPreExecute() {
        // Cleared before each run so that a cancel flag left by an earlier task does not abort
        // this one.
        fragment.showDialog = false;
        fragment.progressDialog = new ProgressDialog(fragment.getActivity());
        fragment.progressDialog.setCancelable(false);

        // The same dialog setup as the email task, but with listener classes built for this task.
        fragment.progressDialog.setOnKeyListener(new ExportCancelKeyListener(this));
        fragment.progressDialog.setOnDismissListener(new ExportDismissListener(this));
        fragment.progressDialog.setMessage("Uploading ...");
        if (fragment.progressDialog != null) {
            fragment.progressDialog.show();
        }
    }

    @Override
    protected void onProgressUpdate(Integer... values) {
        showProgress(values);
    }
}

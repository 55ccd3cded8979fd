/*
 * Exports a list of pages as PNG files, one combined PDF, or SVG files, then passes them to
 * fragment.sendEmail. doInBackground hands the page list to exportPages, which posts one render
 * runnable per page to the fragment's handler, blocks on thumbLock until it is notified, and then
 * checks that the output file exists. onPreExecute resets the shared showDialog cancel flag and
 * shows a non-cancelable progress dialog whose key and dismiss listeners set that flag, and
 * exportPages reads it between pages. setExportOptions must be called before execute, because mode
 * and includeBackground are read on the worker thread.
 */
package com.rallavio.penhub2.ui.export;

import android.app.ProgressDialog;
import android.os.AsyncTask;
import android.util.Log;
import android.widget.Toast;

import com.rallavio.lib.log.AppLog;
import com.rallavio.lib.pagedata.PageData;
import com.rallavio.penhub2.R;

import java.io.File;
import java.util.ArrayList;

public class EmailSharingTask extends AsyncTask<ArrayList, Integer, ArrayList> {
    final ParentFragment fragment;
    private ExportFormat mode;
    /**
     * Read by the render runnables when they call createThumbnail.
     */
    boolean includeBackground;

    public EmailSharingTask(ParentFragment fragment) {

        this.mode = ExportFormat.IMAGE;
        this.includeBackground = false;
        this.fragment = fragment;
    }

    /**
     * Replaces the text after the last '.' with ext unless src already ends with ext, so
     * "a/p1.png" with ".svg" gives "a/p1.svg"; a null src comes back unchanged.
     */
    public String replaceExtension(String src, String ext) {
        String path = src;
        String temp = ext;
        if (path != null && !path.endsWith(temp)) {
            String p = path.substring(0, path.lastIndexOf('.'));
            path = p + temp;
        }
        return path;
    }

    protected ArrayList exportPages(final ArrayList... pages) {
        Log.e("ParentFragment", "[Sharing] +++++++++++++++++++++++++++++++++++++++++++++");
        Log.e("ParentFragment", "[Sharing] Enter doInbackground task....");
        // A null argument or an empty first list gives null, which onExportDone reports as no
        // target file.
        if ( (pages == null) || (pages[0].size() == 0))
            return null;

        ArrayList docInfo = new ArrayList();
        String docName = null;
        ArrayList<PageData> localPages = pages[0];
        for ( int i = 0 ; i < localPages.size() ; i ++) {
            PageData p = localPages.get(i);
            // The PDF file name comes from the first page's document only.
            if ( docName == null) {
                docName = fragment.documentStore.getDocumentData(p.documentIdx).name;
            }
            if (mode == ExportFormat.IMAGE) {
                Runnable run = new ExportImageRunnable(this, p);
                // The post is made while thumbLock is held, and wait releases the lock, so a
                // runnable that must take thumbLock to notify cannot do so before this thread is
                // waiting.
                synchronized (fragment.thumbLock) {
                    fragment.handler.post(run);
                    try {
                        fragment.thumbLock.wait();
                    }
                    catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                }

                File png = new File(PageData.getPageCacheImagePath(fragment.getActivity(), p));
                // A missing cache image aborts the whole export with null, and the files already
                // collected are dropped.
                if (png.exists() == true)
                    docInfo.add(png);
                else
                    return null;
            }
            else if ( mode == ExportFormat.PDF) {
                Runnable run = new ExportPdfRunnable(this, p);
                synchronized (fragment.thumbLock) {
                    fragment.handler.post(run);
                    try {
                        fragment.thumbLock.wait();
                    }
                    catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                }

                // PDF mode renders the same cached PNG per page, and the pages are joined into one
                // PDF after the loop.
                File png = new File(PageData.getPageCacheImagePath(fragment.getActivity(), p));
                if (png.exists() == true)
                    docInfo.add(png);
                else
                    return null;
            }
            else if ( mode == ExportFormat.RAW) {
                // The SVG is written beside the page image under the same name with its extension
                // swapped.
                String svgPath = replaceExtension(p.imagePath, ".svg");
                Runnable run = new ExportSvgRunnable(this, p, svgPath);
                synchronized (fragment.thumbLock) {
                    fragment.handler.post(run);
                    try {
                        fragment.thumbLock.wait();
                    }
                    catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                }
                File svg = new File(svgPath);
                if (svg.exists() == true){
                    AppLog.print("ParentFragment", "EXPORT:added file: " + svgPath);
                    docInfo.add(svg);
                }
                else
                    return null;
            }

            // showDialog is set by the dialog listeners. It is checked only after a page finishes,
            // so the page in progress always completes first.
            if (fragment.showDialog) {
                return null;
            }
        }

        if ( mode == ExportFormat.PDF) {
            // docInfo holds one PNG per page in list order, so the first file's folder is used: a
            // first PNG in /x/cache with docName "Memo" gives /x/cache/Memo.pdf.
            File f = (File) docInfo.get(0);
            String path = f.getParent();
            String rawPdfPath = path + "/" + docName + ".pdf";
            String binary = fragment.combinePages(docInfo);
            // ISO-8859-1 maps each char from 0 to 255 to one byte, so the binary string from
            // combinePages is written back as the same bytes.
            fragment.writeFile(rawPdfPath, binary, "ISO-8859-1");
            // The per-page PNGs are replaced in the result by the single PDF file.
            docInfo.clear();
            docInfo.add(new File(rawPdfPath));
        }
        return docInfo;
    }

    public void setExportOptions(ExportFormat format, boolean mBackground) {
        mode = format;
        includeBackground = mBackground;
    }

    /**
     * Runs on the UI thread. The dialog is dismissed before the activity check, so it is closed
     * even when the fragment has lost its activity.
     */
    protected void onExportDone(ArrayList result) {
        if (fragment.progressDialog != null) {
            fragment.progressDialog.dismiss();
        }

        if (fragment.getActivity() == null)
            return;

        // A cancel takes priority over any result, so the null from a cancelled run shows the
        // cancelled toast rather than the no-file one.
        if (fragment.showDialog) {
            Toast.makeText(fragment.getActivity(), fragment.getResources().getString(R.string.MSG_TOAST_CANCELLED), Toast.LENGTH_SHORT).show();
        } else if ( result == null || result.size() < 1){
            Toast.makeText(fragment.getActivity(), fragment.getResources().getString(R.string.MSG_TOAST_TAG_NO_TARGET_FILE), Toast.LENGTH_SHORT).show();
        }
        else {
            // The collected files are passed to sendEmail as its last argument, together with the
            // mail title and body strings.
            String[] accountNames = fragment.documentStore.getAccountNames(1);
            String title = fragment.getString(R.string.MSG_MAIL_TITLE_PNG);
            String content = fragment.getString(R.string.MSG_MAIL_CONTENT_PNG);
            fragment.sendEmail(title, content, accountNames, null, result);
        }
    }

    /**
     * Puts progress[0] into the dialog text, so 3 becomes "3 page is saved".
     */
    protected void showProgress(Integer... progress) {
        if (fragment.progressDialog != null) {
            String msg = "%d page is saved";
            msg = String.format(msg, progress[0]);
            fragment.progressDialog.setMessage(msg);
        }
    }

    //= override methods
    @Override
    protected ArrayList doInBackground(ArrayList... params) {
        return exportPages(params);
    }

    @Override
    protected void onPostExecute(ArrayList result) {
        onExportDone(result);
    }

    @Override
    protected void onPreExecute() {
        // Cleared here so that a cancel flag left by an earlier task does not abort this run at
        // its first check.
        fragment.showDialog = false;
        fragment.progressDialog = new ProgressDialog(fragment.getActivity());
        // Non-cancelable, so the back key does not close the dialog by itself; EmailKeyListener
        // turns it into the cancel flag instead.
        fragment.progressDialog.setCancelable(false);

        fragment.progressDialog.setOnKeyListener(new EmailKeyListener(this));
        fragment.progressDialog.setOnDismissListener(new EmailDismissListener(this));
        fragment.progressDialog.setMessage("Preparing image to send");
        if (fragment.progressDialog != null) {
            fragment.progressDialog.show();
        }
    }

    @Override
    protected void onProgressUpdate(Integer... values) {
        showProgress(values);
    }
}

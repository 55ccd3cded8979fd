/*
 * Exports a list of pages to files on a background thread and then offers them for sharing. For
 * each page, exportPages posts a rendering runnable to fragment.handler and blocks on
 * fragment.thumbLock until notified, then checks that the expected file exists. The cancel flag
 * fragment.showDialog is cleared in onPreExecute and checked after every page. In PDF mode, the
 * per-page images are combined into one PDF file. onPostExecute closes the progress dialog and
 * either shares the files or shows a toast. setExportOptions must be called before execute, since
 * the background run reads the options it sets.
 */
package com.rallavio.penhub2.ui.export;

import android.app.ProgressDialog;
import android.os.AsyncTask;
import android.util.Log;
import android.widget.Toast;

import com.rallavio.lib.pagedata.PageData;
import com.rallavio.lib.log.AppLog;
import com.rallavio.lib.util.PGDate;
import com.rallavio.penhub2.R;

import java.io.File;
import java.util.ArrayList;

public class ShareOtherTask extends AsyncTask<ArrayList, Integer, ArrayList> {

    final ParentFragment fragment;
    /**
     * Selects the branch taken for each page in exportPages and whether the pages are merged into
     * a PDF.
     */
    private ExportFormat mode = ExportFormat.IMAGE;
    boolean includeBackground = false;

    public ShareOtherTask(ParentFragment fragment) {
        this.fragment = fragment;
    }

    /**
     * Returns the path unchanged if it is null or already ends with ext; otherwise everything from
     * the last dot on is replaced. For example, "page1.png" with ".svg" gives "page1.svg". A path
     * that has no dot and lacks ext makes substring throw.
     */
    public String replaceExtension(String filePath, String ext) {
        String result;
        if(filePath == null || filePath.endsWith(ext)) {
            result = filePath;
        } else {
            String tempStr = filePath.substring(0, filePath.lastIndexOf('.'));
            result = tempStr + ext;
        }

        return result;

    }

    /**
     * Returns the list of produced files. It returns null when there are no pages, when any page's
     * file is missing after rendering, or when the user cancels; callers treat null as nothing to
     * share.
     */
    protected ArrayList exportPages(ArrayList... params) {
        ArrayList<File> result = null;
        Log.e("ParentFragment", "[Sharing] +++++++++++++++++++++++++++++++++++++++++++++");
        Log.e("ParentFragment", "[Sharing] Enter doInbackground task....");

        // Only the first list argument is exported. A null array returns the still-null result.
        if(params == null || params[0].size() == 0) {
            return result;
        }else {
            result = new ArrayList<File>();
        }

        ArrayList<PageData> pendings = params[0];

        String title = null;
        for (int ii = 0; ii < pendings.size(); ii++) {
            PageData pageData = pendings.get(ii);

            // The title comes from the first page's document and is used only to name the PDF.
            if (title == null) {
                title = fragment.documentStore.getDocumentData(pageData.documentIdx).name;
            }

            File targetFile;

            if (mode == ExportFormat.IMAGE) {
                Log.e("ParentFragment", "EXPORT::SHARE_FILE_TYPE.IMAGE");
                Runnable r = new ImageExportRunnable(this, pageData);
                // Posting while holding thumbLock means a runnable that synchronizes on thumbLock
                // cannot notify until wait has released the lock, so the wakeup is not lost. An
                // interrupt is only printed, and the file check still runs.
                synchronized (fragment.thumbLock) {
                    fragment.handler.post(r);
                    try {
                        fragment.thumbLock.wait();
                    } catch (InterruptedException ie) {
                        ie.printStackTrace();
                    }
                }

                // The rendered image is expected at the page's cache path. If it is missing, the
                // whole export is abandoned instead of skipping the page.
                targetFile = new File(PageData.getPageCacheImagePath(fragment.getActivity(), pageData));
                if (targetFile.exists()) {
                    result.add(targetFile);
                } else {
                    return null;
                }
            } else if(mode == ExportFormat.PDF) {
                Runnable r = new PdfExportRunnable(this, pageData);
                synchronized (fragment.thumbLock) {
                    fragment.handler.post(r);
                    try {
                        fragment.thumbLock.wait();
                    } catch (InterruptedException ie) {
                        ie.printStackTrace();
                    }
                }

                targetFile = new File(PageData.getPageCacheImagePath(fragment.getActivity(), pageData));
                if (targetFile.exists()) {
                    result.add(targetFile);
                } else {
                    return null;
                }
            } else if(mode == ExportFormat.RAW) {
                Log.e("ParentFragment", "[CommonShare] .... SHARE_FILE_TYPE.RAW");
                // The SVG is written beside the page image, for example "a/p.png" becomes
                // "a/p.svg", and that same path is checked afterwards.
                String imagePath = replaceExtension(pageData.imagePath, ".svg");
                Runnable r = new RawExportRunnable(this, pageData, imagePath);
                synchronized (fragment.thumbLock) {
                    fragment.handler.post(r);
                    try {
                        fragment.thumbLock.wait();
                    } catch (InterruptedException ie) {
                        ie.printStackTrace();
                    }
                }

                targetFile = new File(imagePath);
                if (targetFile.exists()) {
                    AppLog.log("ParentFragment", "EXPORT:added file: " + imagePath);
                    result.add(targetFile);
                } else {
                    return null;
                }
            }

            // cancelled by the user
            if (fragment.showDialog) {
                // The flag is read only between pages, so a cancel made during a render takes
                // effect after that page finishes.
                return null;
            }
        }

        if(mode == ExportFormat.PDF) {//  combine all images to the pdf contents
            // The PDF is written into the directory of the first page image and named from the
            // title and the current date. The list is then replaced by that single PDF file.
            String filePath = result.get(0).getParent();
            String fileFullPath = filePath + "/" + title + "_" + PGDate.getDate(PGDate.DATE_FORMAT_3) + ".pdf";
            String fileContent = fragment.combinePages(result);
            fragment.writeFile(fileFullPath, fileContent,  "ISO-8859-1");
            result.clear();
            result.add(new File(fileFullPath));
        }

        return result;
    }

    /**
     * Both values are read during the background run, so set them before execute.
     */
    public void setExportOptions(ExportFormat mode, boolean includeBackground) {
        this.mode = mode;
        this.includeBackground = includeBackground;
    }

    /**
     * The dialog is dismissed before the activity check, so it closes even when the fragment has
     * lost its activity.
     */
    protected void onExportDone(ArrayList imageFiles) {
        if ( fragment.progressDialog != null ) {
            fragment.progressDialog.dismiss();
        }

        if (fragment.getActivity() == null)
            return;

        // Cancellation wins over any files produced. A null or empty result, including a missing
        // page file, shows the no-target-file toast.
        if(fragment.showDialog) {
            Toast.makeText(fragment.getActivity(),
                    fragment.getResources().getString(R.string.MSG_TOAST_CANCELLED),
                    Toast.LENGTH_SHORT).show();
        }else if(imageFiles != null && ((ArrayList<File>) imageFiles).size() >= 1) {

            fragment.shareImages(fragment.getString(R.string.MSG_MAIL_TITLE_PNG),
                    fragment.getString(R.string.MSG_MAIL_CONTENT_PNG),
                    (ArrayList<File>) imageFiles);
        }else {
            Toast.makeText(fragment.getActivity(),
                    fragment.getResources().getString(R.string.MSG_TOAST_TAG_NO_TARGET_FILE),
                    Toast.LENGTH_SHORT).show();
        }
    }

    protected void showProgress(Integer... values) {
        if ( fragment.progressDialog != null ) {
            // The value passed in the first position becomes the count, for example 3 gives "3
            // page is saved".
            String message = String.format("%d page is saved", values[0]);
            fragment.progressDialog.setMessage(message);
        }
    }

    @Override
    protected ArrayList doInBackground(ArrayList... params) {
        ArrayList[] pendingPages = params;
        return exportPages(pendingPages);
    }

    @Override
    protected void onPostExecute(ArrayList result) {
        ArrayList<File> imageFileList = (ArrayList<File>) result;
        onExportDone(imageFileList);
    }

    @Override
    protected void onPreExecute() {
        // Clearing the flag first stops a cancel from an earlier run from aborting this one.
        fragment.showDialog = false;

        fragment.progressDialog = new ProgressDialog(fragment.getActivity());
        // Because the dialog is not cancelable, Back does not close it; KeyCancelListener only
        // sets the cancel flag.
        fragment.progressDialog.setCancelable(false);
        fragment.progressDialog.setOnKeyListener(new KeyCancelListener(this));
        fragment.progressDialog.setCancelable(false);
        fragment.progressDialog.setOnDismissListener(new DismissCancelListener(this));
        fragment.progressDialog.setMessage("Preparing images to send email");

        if ( fragment.progressDialog != null ) {
            fragment.progressDialog.show();
        }
    }

    @Override
    protected void onProgressUpdate(Integer... values) {
        Integer values1[] = values;
        showProgress(values1);
    }
}

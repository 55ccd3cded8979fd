/*
 * Carries one document's metadata as public fields, plus helpers that work on its address range.
 * isDotNoteDoc, which isValid delegates to, accepts a document only when its appName is DOTnote
 * (ignoring case) and its start/end addresses equal one of six fixed pairs. getPageNum2 turns a
 * page address into a 1-based page number counted from startAddress. addPage keeps a lazily
 * created map from page address to PageInfo.
 */
package com.rallavio.lib.database;

import com.rallavio.lib.model.Model;
import com.rallavio.lib.pagedata.PageInfo;
import com.rallavio.lib.util.pageaddress.PageAddress;

import java.util.Date;
import java.util.HashMap;

public class DocInfo implements Model {
    public int docIdx;
    public String appName;
    public int revision;
    public String guid;
    public int docVersion;
    public String title;
    public String author;
    public int pageCount;
    public int pageWidth;
    public int pageHeight;
    public int paperType;
    public int paperSize;
    public Date createdDate;
    public String note;
    public String memo;

    public String fileName; // file name with ".sym" extension
    public String path;
    public DocState state;
    public int syncFlag;

    public long startAddress;
    public long endAddress;

    // storage
    private HashMap pages = null;

    /**
     * Checks whether the document is a DOTnote document with one of the known
     * start/end address ranges.
     *
     * @param docInfo
     * @return true if the document matches a known DOTnote address range
     */
    public static boolean isDotNoteDoc(DocInfo docInfo) {
        // Both ends must match the same pair exactly; an address pair that lies inside a listed
        // range but differs from it returns false.
        boolean isDotNote = false;
        if ((docInfo != null) && (docInfo.appName.equalsIgnoreCase("DOTnote"))) {
            if (docInfo.startAddress == 1302921278931036L
                    && docInfo.endAddress == 1302921278935079L) {
                isDotNote = true;
            } else if (docInfo.startAddress == 1883466337767452L
                    && docInfo.endAddress == 1883466337771551L) {
                isDotNote = true;
            } else if (docInfo.startAddress == 1302921278926940L
                    && docInfo.endAddress == 1302921278931007L) {
                isDotNote = true;
            } else if (docInfo.startAddress == 1302921278918748L
                    && docInfo.endAddress == 1302921278926883L) {
                isDotNote = true;
            } else if (docInfo.startAddress == 1688849877045275L
                    && docInfo.endAddress == 1688849877057590L) {
                isDotNote = true;
            } else if (docInfo.startAddress == 1688849877160012L
                    && docInfo.endAddress == 1688849877164120L) {
                isDotNote = true;
            }
        }
        return isDotNote;
    }

    /**
     * Splits startAddress and the given address with PageAddress into book and page numbers.
     * Within one book the result is the page distance plus one.
     */
    public int getPageNum2(long address) {
        int pageNum = 0; // Default value.

        long fromAddr = this.startAddress;
        long toAddr = address;

        android.util.Log.d("DocInfo", "getPageNum() - from: " + fromAddr + " to: "
                + toAddr);

        PageAddress addr1 = new PageAddress(fromAddr);
        PageAddress addr2 = new PageAddress(toAddr);

        int fromBook = addr1.getBook();
        int fromPage = addr1.getPage();

        int toBook = addr2.getBook();
        int toPage = addr2.getPage();

        int diffBook = toBook - fromBook;
        int diffPage = Math.abs(toPage - fromPage);

        android.util.Log.d("DocInfo", "getPageNum() - fromBook: " + fromBook + " to: "
                + toBook + " = diff: " + diffBook);
        android.util.Log.d("DocInfo", "getPageNum() - fromBook: " + fromPage + " to: "
                + toPage + " = diff: " + diffPage);

        // Across books the count is diffBook*108 + toPage - fromPage. For example, start book 2
        // page 100 and target book 3 page 3 give 108 - 97 = 11, so the page number is 12.
        if (diffBook > 0) {
            // each book holds 108 pages
            diffPage = diffBook * 108 - (fromPage - toPage);
        }

        android.util.Log.d("DocInfo", "getPageNum() - return pageNum -------> " + diffPage);
        // Adds 1 so the start page itself is page 1: start page 5 and target page 9 in the same
        // book give 4 + 1 = 5.
        pageNum = diffPage + 1;

        return pageNum;
    }

    public boolean isValid() {
        return isDotNoteDoc(this);
    }

    /**
     * String.replace removes every occurrence of ".sym", not only a trailing one; fileName must be
     * non-null.
     */
    public String getDocName() {
        return fileName.replace(".sym", "");
    }

    /**
     * Creates the map on first use. A page already stored under the same address is kept, and the
     * new one is ignored.
     */
    public void addPage(long pageAddr, PageInfo page) {
        if (pages == null) {
            pages = new HashMap();
        }

        if (!pages.containsKey(pageAddr)) {
            pages.put(pageAddr, page);
        }
    }
}

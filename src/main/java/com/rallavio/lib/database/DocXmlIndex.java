/*
 * Holds an ordered list of ContentsInfo entries and finds the first one whose address range covers
 * a given page address. Addresses are split with PageAddress into shelf, book and page. A match
 * needs the same shelf as the entry's start address and a book between the start and end books.
 * The page check then depends on how many books the range spans.
 */
package com.rallavio.lib.database;

import android.util.Log;

import com.rallavio.lib.util.pageaddress.PageAddress;

import java.util.ArrayList;
import java.util.Iterator;

public class DocXmlIndex {

      /**
       * Filled through addContents. findContents scans it in insertion order, so the earlier entry
       * wins when ranges overlap.
       */
      java.util.ArrayList contents = null;

    public DocXmlIndex() {
        contents = new ArrayList();
    }

    private boolean isPageInRange(int page, int startPage, int endPage) {
        if ((page >= startPage) && (page <= endPage)) {
            Log.d("DocumentXmlInfo", "[ADP601] first found page1 !!!" + page);

            return true;
        }

        return false;
    }

    /**
     * Only the start address's shelf is compared. For example, with a range from book 4 page 10 to
     * book 5 page 20, book 4 page 50 matches, and so does book 5 page 15, but book 5 page 25 does
     * not.
     */
    private boolean isAddressInRange(long addr, long startImageAddr, long endImageAddr) {
        PageAddress pAddr = new PageAddress(addr);
        PageAddress startImagePAddr = new PageAddress(startImageAddr);
        PageAddress endImagePAddr = new PageAddress(endImageAddr);

        int pBook = pAddr.getBook();
        int pPage = pAddr.getPage();

        int sBook = startImagePAddr.getBook();
        int sPage = startImagePAddr.getPage();

        int eBook = endImagePAddr.getBook();
        int ePage = endImagePAddr.getPage();

        // Counts the books the range touches: start book 4 and end book 5 give 2.
        int diffBook = eBook - sBook + 1;

        // shelf dismatch.
        if (pAddr.getShelf() != startImagePAddr.getShelf()) {
            return false;
        }

        // book range dismatch.
        if (pBook < sBook || pBook > eBook) {
            return false;
        }

        // Within one book the page must lie between the start and end pages, inclusive.
        if (diffBook == 1) { // same book
            return isPageInRange(pPage, sPage, ePage);
        } else if (diffBook == 2) {
            if (pBook == sBook) {
                return pPage >= sPage && isMiddlePage(pPage, sPage, ePage);
            } else if (pBook == sBook + 1) {
                return isLastPage(pPage, sPage, ePage);
            }
        } else {
            // For three or more books, the start book needs pages at or after sPage, books in
            // between accept any page from 0 to 107, and the end book accepts pages up to ePage.
            if ((pBook >= sBook) && (pBook < eBook)) {
                return (pBook > sBook || pPage >= sPage) && isMiddlePage(pPage, sPage, ePage);
            } else if (pBook == eBook) {
                return isLastPage(pPage, sPage, ePage);
            }
        }

        return false;
    }

    // out-book page
    private boolean isMiddlePage(int page, int startPage, int endPage) {
        // Only checks that the page is within 0..107; startPage and endPage do not affect the
        // result.
        if ((page >= 0) && (page <= 107)) {
            Log.d("DocumentXmlInfo", "[ADP601] middle found page1 !!!" + page);

            return true;
        }

        return false;
    }

    private boolean isLastPage(int page, int startPage, int endPage) {
        if ((page >= 0) && (page <= endPage)) {
            Log.d("DocumentXmlInfo", "[ADP601] last found page1 !!!" + page);

            return true;
        }
        return false;
    }

    public ContentsInfo findContents(long addr) {
        for (Iterator iterator = contents.iterator(); iterator.hasNext(); ) {
            ContentsInfo contents = (ContentsInfo) iterator.next();
            if (isAddressInRange(addr, contents.startAddress, contents.endAddress)) {
                android.util.Log.d("DocumentXmlInfo", "GetContentsName() - Contents is founded " + contents.name);
                return contents;
            }
        }

        return null;
    }

    public boolean addContents(ContentsInfo contentsInfo) {

        return contents.add(contentsInfo);
    }

}

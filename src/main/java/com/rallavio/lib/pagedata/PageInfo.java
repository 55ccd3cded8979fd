/*
 * Plain record for one row of the document page map, filled by PageMapAdapter.readPageMap in its
 * column order.
 */
package com.rallavio.lib.pagedata;

import com.rallavio.lib.model.Model;

public class PageInfo implements Model {
    public int index;
    public int documentInfoIdx;
    public String pageAddress;
    public long pageAddress64;
    public int pageNumber;
    public int displayNumber;

    public PageInfo() {
    }
}

package com.rallavio.penhub2.ui.pagelist;

// Sort order of the page list
public enum PageListSortOrder {
    ASCENING_BY_PAGE,
    DESENDING_BY_PAGE,
    ASCENING_BY_DATE,
    /**
     * Constant names are what name() and valueOf() use, so renaming one changes any stored string.
     */
    DESENDING_BY_DATE
}

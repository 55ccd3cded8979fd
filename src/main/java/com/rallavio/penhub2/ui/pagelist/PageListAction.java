package com.rallavio.penhub2.ui.pagelist;

// Action currently in progress on the page list
public enum PageListAction {
    NONE,
    SHARE,
    DELETE,
    SELECT,
    /**
     * Constant names are what name() and valueOf() use, so renaming one changes any stored string.
     */
    SORT
}

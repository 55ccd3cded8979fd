package com.rallavio.penhub2.ui.pagelist;

public interface PageSizeChangeListener {
    /**
     * Height comes before width.
     */
    void onSizeChanged(final int height, final int width);
}

/*
 * Holds one list row's two text views, stored as the row's tag so getView looks them up once.
 */
package com.rallavio.penhub2.ui.penregister;

import android.widget.TextView;

class PenScanViewHolder {
    private final PenScanListAdapter owner;
    TextView nameView;
    TextView serialView;

    PenScanViewHolder( PenScanListAdapter owner ) {
        this.owner = owner;
    }
}

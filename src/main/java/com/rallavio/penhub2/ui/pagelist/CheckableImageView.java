/*
 * Implements Checkable by keeping its own checked flag and mirroring it into the view's selected
 * state on every change, so a drawable keyed on the selected state follows the check.
 */
package com.rallavio.penhub2.ui.pagelist;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.Checkable;
import android.widget.ImageView;

public class CheckableImageView extends ImageView implements Checkable {
    private boolean checked;

    public CheckableImageView(Context context, AttributeSet aToggleButton) {
        super(context, aToggleButton);
    }

    public boolean isChecked() {
        return checked;
    }

    public void setChecked(boolean aChecked) {
        this.setSelected(aChecked);
        checked = aChecked;
    }

    public void toggle() {
        checked = !checked;
        this.setSelected(checked);
    }
}

/*
 * Saves the typed tag when Enter is pressed in the tag input.
 */
package com.rallavio.penhub2.ui.pageview;

import android.view.KeyEvent;
import android.view.View;

class TagKeyListener implements View.OnKeyListener {
    final TagDialogFragment fragment;

    TagKeyListener(TagDialogFragment fragment) {

        this.fragment = fragment;
    }

    @Override
    public boolean onKey(View v, int keyCode, KeyEvent event) {
        // Only the Enter key-down is consumed; other keys, and Enter's key-up, return false and
        // reach the field.
        if ((event.getAction() == KeyEvent.ACTION_DOWN) && (event.getKeyCode() == KeyEvent.KEYCODE_ENTER)) {

            fragment.saveTag();

            return true;
        }
        return false;
    }
}

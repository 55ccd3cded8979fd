/*
 * Shows the candidate tag list while the tag input has focus and hides it when focus leaves.
 */
package com.rallavio.penhub2.ui.pageview;

import android.util.Log;
import android.view.View;

class TagFocusListener implements View.OnFocusChangeListener {
    final TagDialogFragment fragment;

    TagFocusListener(TagDialogFragment fragment) {

        this.fragment = fragment;
    }

    @Override
    public void onFocusChange(View view, boolean hasFocus) {
        Log.d("PageTagFragment", "[TAGING] onFocusChange ---> " + hasFocus);

        // showCandidateList checks the container first, so repeated focus events do not add the
        // list twice.
        if (hasFocus)
            fragment.showCandidateList(true);
        else {
            Log.d("PageTagFragment", "[TAGING] onFocusChange ---> " + hasFocus);
            fragment.showCandidateList(false);
        }
    }
}

/*
 * Keeps the candidate list in step with the tag input: empty text hides it, a single "*" shows
 * every candidate, and any other text shows the list filtered by that text.
 */
package com.rallavio.penhub2.ui.pageview;

import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;

class TagTextWatcher implements TextWatcher {
    final TagDialogFragment fragment;

    TagTextWatcher(TagDialogFragment fragment) {

        this.fragment = fragment;
    }

    @Override
    public void afterTextChanged(Editable arg0) {
        Log.d("PageTagFragment", "[TAGING] afterTExtChanged() arg0 --> " + arg0.toString());

        // Example: typing "wo" filters by "wo", and clearing the field after a save hides the
        // list.
        if (arg0.toString().length() <= 0)
            fragment.showCandidateList(false);
        else if (arg0.toString().equals("*")) {
            fragment.showCandidateList(true);
            fragment.candidateAdapter.getFilter().filter("");
        } else {
            fragment.showCandidateList(true);
            fragment.candidateAdapter.getFilter().filter(arg0.toString());
        }

    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {

    }
}

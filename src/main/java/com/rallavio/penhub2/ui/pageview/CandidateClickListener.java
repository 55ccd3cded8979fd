/*
 * Handles a tap on the candidate tag list by copying the tapped tag's name into the dialog's input
 * field, ready to be saved.
 */
package com.rallavio.penhub2.ui.pageview;

import android.view.View;
import android.widget.AdapterView;

import com.rallavio.lib.tag.Tag;

class CandidateClickListener implements AdapterView.OnItemClickListener {
    final TagDialogFragment fragment;

    CandidateClickListener(TagDialogFragment fragment) {

        this.fragment = fragment;
    }

    @Override
    public void onItemClick(AdapterView arg0, View arg1, int arg2, long arg3) {
        Tag tagObj = (Tag) fragment.candidateList.getItemAtPosition(arg2);

        fragment.tagInput.setText(tagObj.name);
    }

}

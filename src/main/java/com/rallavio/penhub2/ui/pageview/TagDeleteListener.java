/*
 * Deletes a tag from a page's tag list. It removes the tag from the tag manager for the dialog's
 * page index, drops the row at the given position from the adapter and leaves editing mode.
 */
package com.rallavio.penhub2.ui.pageview;

import com.rallavio.lib.log.AppLog;

class TagDeleteListener implements TagListener {
    final TagDialogFragment fragment;

    TagDeleteListener(TagDialogFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onTagChanged(int pos, String tagName) {

        AppLog.warn("PageTagFragment", "[TAGING] onDeleteClickListener() - target pos : " + pos);

        fragment.tagManager.removeTag(fragment.pageDataIdx, tagName, null, null);

        fragment.tagListAdapter.removeTag(pos);

        fragment.editingIndex = -1;
        fragment.editing = false;
    }
}

/*
 * Upload data for one page, filled in by EvernoteUploadTask: cached PNG path and type, title, page
 * label, and the note and notebook GUIDs.
 */
package com.rallavio.penhub2.ui.export;

class NotePageData {
    public String imagePath;
    public String title;
    public String mimeType;
    public String pageLabel;
    public String noteGuid;
    public String notebookGuid;

    final ParentFragment fragment;

    NotePageData(ParentFragment fragment) {
        this.fragment = fragment;
    }
}

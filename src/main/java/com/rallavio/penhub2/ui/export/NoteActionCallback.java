/*
 * Receives the chosen export format and background flag when sharing is confirmed.
 */
package com.rallavio.penhub2.ui.export;

public interface NoteActionCallback {
    void onConfirm(ExportFormat exportFormat, boolean includeBackground);
}

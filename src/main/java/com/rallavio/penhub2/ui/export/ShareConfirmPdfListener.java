/*
 * Sets the dialog's format to PDF when the PDF radio becomes checked; an uncheck changes nothing.
 */
package com.rallavio.penhub2.ui.export;

import android.widget.CompoundButton;

class ShareConfirmPdfListener implements CompoundButton.OnCheckedChangeListener {
	final ShareConfirmDialog dialog;

	ShareConfirmPdfListener(ShareConfirmDialog dialog) {
		this.dialog = dialog;
	}

	@Override
	public void onCheckedChanged(CompoundButton arg0, boolean isChecked) {
		if (isChecked) {
			dialog.format = ExportFormat.PDF;
		}
	}
}

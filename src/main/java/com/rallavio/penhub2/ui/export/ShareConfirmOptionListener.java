package com.rallavio.penhub2.ui.export;

import android.widget.CompoundButton;

class ShareConfirmOptionListener implements CompoundButton.OnCheckedChangeListener {
	final ShareConfirmDialog dialog;

	ShareConfirmOptionListener(ShareConfirmDialog dialog) {
		this.dialog = dialog;
	}

	@Override
	public void onCheckedChanged(CompoundButton arg0, boolean isChecked) {
		// Checking the box sets includeBackground to false, and unchecking it sets it to true.
		if (isChecked) {
			dialog.includeBackground = false;
		} else {
			dialog.includeBackground = true;

		}
	}
}

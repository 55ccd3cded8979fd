package com.rallavio.penhub2.ui.export;

import android.widget.CompoundButton;

class ShareConfirmOptionListener implements CompoundButton.OnCheckedChangeListener {
	final ShareConfirmDialog dialog;

	ShareConfirmOptionListener(ShareConfirmDialog dialog) {
		this.dialog = dialog;
	}

	@Override
	public void onCheckedChanged(CompoundButton arg0, boolean isChecked) {
		// Checking the box sets includeBackground to true, and unchecking it sets it to false.
		if (isChecked) {
			dialog.includeBackground = true;
		} else {
			dialog.includeBackground = false;

		}
	}
}

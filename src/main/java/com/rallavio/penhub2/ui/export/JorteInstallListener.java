package com.rallavio.penhub2.ui.export;

import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;

/**
 * Opens the Jorte app's store page, so the user can install it.
 */
class JorteInstallListener implements DialogInterface.OnClickListener {
	final ParentFragment fragment;

	JorteInstallListener(ParentFragment fragment) {
		this.fragment = fragment;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=jp.co.johospace.jorte"));
		fragment.startActivity(intent);
	}
}

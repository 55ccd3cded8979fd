package com.rallavio.lib.ui.dialog;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;

import java.util.ArrayList;

/**
 * The app's confirm and message dialogs. A null title shows none. A null listener makes its
 * button only close the dialog. Every dialog shown stays listed until it is dismissed, so
 * dismissAll can close those of an activity that is going away.
 */
public class ConfirmDialogs {

	private static final ArrayList<AlertDialog> shownDialogs = new ArrayList<AlertDialog>();

	/**
	 * OK and Cancel. Not cancelable, so the user must choose one of the two.
	 */
	public static void showConfirm(Activity activity, String title, String message,
			DialogInterface.OnClickListener okListener, DialogInterface.OnClickListener cancelListener) {
		AlertDialog.Builder builder = new AlertDialog.Builder(activity);
		if (title != null && title.length() > 0) {
			builder.setTitle(title);
		}
		builder.setMessage(message).setCancelable(false)
				.setPositiveButton(android.R.string.ok, okListener)
				.setNegativeButton(android.R.string.cancel, cancelListener);
		display(activity, builder);
	}

	public static void show(Activity activity, String title, String message,
			DialogInterface.OnClickListener okListener, DialogInterface.OnClickListener cancelListener) {
		showConfirm(activity, title, message, okListener, cancelListener);
	}

	public static void showConfirmDialog(Activity activity, String title, String message,
			DialogInterface.OnClickListener okListener, DialogInterface.OnClickListener cancelListener) {
		showConfirm(activity, title, message, okListener, cancelListener);
	}

	/**
	 * A message with an OK button only. Back closes it without calling okListener.
	 */
	public static void showAlert(Activity activity, String title, String message,
			DialogInterface.OnClickListener okListener) {
		AlertDialog.Builder builder = new AlertDialog.Builder(activity);
		if (title != null && title.length() > 0) {
			builder.setTitle(title);
		}
		builder.setMessage(message).setPositiveButton(android.R.string.ok, okListener);
		display(activity, builder);
	}

	public static void show(Activity activity, String title, String message,
			DialogInterface.OnClickListener okListener) {
		showAlert(activity, title, message, okListener);
	}

	public static void showMessageDialog(Activity activity, String title, String message,
			DialogInterface.OnClickListener okListener) {
		showAlert(activity, title, message, okListener);
	}

	/**
	 * Closes every dialog still showing for the activity.
	 */
	public static void dismissAll(Activity activity) {
		ArrayList<AlertDialog> dialogs;
		synchronized (shownDialogs) {
			dialogs = new ArrayList<AlertDialog>(shownDialogs);
		}
		for (AlertDialog dialog : dialogs) {
			if (dialog.getOwnerActivity() == activity) {
				dialog.dismiss();
			}
		}
	}

	private static void display(Activity activity, AlertDialog.Builder builder) {
		AlertDialog dialog = builder.create();
		dialog.setOwnerActivity(activity);
		synchronized (shownDialogs) {
			shownDialogs.add(dialog);
		}
		dialog.setOnDismissListener(new DialogRemover(dialog));
		dialog.show();
	}

	/**
	 * Takes a dismissed dialog off the list.
	 */
	private static class DialogRemover implements DialogInterface.OnDismissListener {
		private final AlertDialog dialog;

		DialogRemover(AlertDialog dialog) {
			this.dialog = dialog;
		}

		@Override
		public void onDismiss(DialogInterface d) {
			synchronized (shownDialogs) {
				shownDialogs.remove(dialog);
			}
		}
	}
}

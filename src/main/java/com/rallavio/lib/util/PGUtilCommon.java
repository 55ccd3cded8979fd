/*
 * Android helpers that build confirm, alert, message and item-choice dialogs, schedule toasts,
 * vibrate, check external storage, search running tasks and services, and hand out a
 * per-installation identifier. Every dialog is built on a ContextThemeWrapper with the
 * transparentDialog style and uses the app's yes/cancel strings. The Handler-based variants report
 * button presses as Handler messages, where a what code of 0 means nothing is sent. The identifier
 * is created once, stored in default SharedPreferences and cached in a static field for the life
 * of the process.
 */
package com.rallavio.lib.util;

import android.app.ActivityManager;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.os.Vibrator;
import android.preference.PreferenceManager;
import android.view.ContextThemeWrapper;
import android.view.View;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.Toast;

import com.rallavio.penhub2.R;

import java.util.Iterator;
import java.util.List;
import java.util.UUID;

public class PGUtilCommon {
	/**
	 * Process-wide cache filled by GetDeviceId; null until its first call.
	 */
	private static String	g_DEVICE_ID			= null;
	/**
	 * Preference key under which the generated identifier is stored.
	 */
	public static final String DOTNOTE_DEVICE_ID = "DOTnoteDefine.dotnote_device_id";

	/**
	 * Returns the dialog without showing it. It is not cancelable, so only the two buttons close
	 * it.
	 */
	public static Dialog CreateDialogConfirm(Context context, View v, String strTitle, String strMessage, final Handler handler, final int messageConfirmOk, final int messageConfirmCancel) {
		AlertDialog.Builder builder = new AlertDialog.Builder(new ContextThemeWrapper(context, R.style.transparentDialog));
		if(strTitle != null && strTitle.length() > 0) {
			builder.setTitle(strTitle);
		}
		builder.setMessage(strMessage);
		if (v != null) {
			builder.setView(v);
			builder.setIcon(android.R.drawable.ic_dialog_info);
		}
		AlertDialog dlg = builder.setCancelable(false).setPositiveButton(R.string.MSG_BTN_CONFIRM_YES, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				if(handler != null && messageConfirmOk != 0) {
					Message msg = null;
					// An EditText contributes its current text, so the handler receives a String
					// as msg.obj. Any other view, or null, is passed through as the object.
					if (v instanceof EditText) {
						msg = handler.obtainMessage(messageConfirmOk, ((EditText)v).getText().toString());
					} else {
						msg = handler.obtainMessage(messageConfirmOk, v);
					}
					handler.sendMessage(msg);
				}
			}
		}).setNegativeButton(R.string.MSG_BTN_CONFIRM_CANCEL, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				if(handler != null && messageConfirmCancel != 0) {
					handler.sendEmptyMessage(messageConfirmCancel);
				}
			}
		}).create();
		// Asks for the soft keyboard to appear with the window when the dialog holds an input
		// field.
		if (v != null && v instanceof EditText) {
			dlg.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE);
		}
		return dlg;
	}

	public static Dialog CreateDialogConfirm(Context context, String strTitle, String strMessage, final Handler handler, final int messageConfirmOk, final int messageConfirmCancel) {
		return CreateDialogConfirm(context, null, strTitle, strMessage, handler, messageConfirmOk, messageConfirmCancel);
	}

	/**
	 * 단말을 구분할 수 있는 고유 ID 생성을 위하여 사용
	 */
	public static String GetDeviceId(Context context) {
		// The first call reads the stored value, or creates a random UUID and commits it
		// synchronously so later launches read the same ID. After that the static cache answers
		// without reading preferences.
		if(PGUtilCommon.g_DEVICE_ID != null) {
			return PGUtilCommon.g_DEVICE_ID;
		}
		SharedPreferences preference = PreferenceManager.getDefaultSharedPreferences(context);
		String deviceID = preference.getString(PGUtilCommon.DOTNOTE_DEVICE_ID, null);
		if (deviceID == null) {
			deviceID = UUID.randomUUID().toString();
			SharedPreferences.Editor editor = preference.edit();
			editor.putString(PGUtilCommon.DOTNOTE_DEVICE_ID, deviceID);
			editor.commit();
		}
		PGUtilCommon.g_DEVICE_ID = deviceID;
		return PGUtilCommon.g_DEVICE_ID;
	}

	/**
	 * Uses the resource string as the dialog title; the dialog has no message body.
	 */
	public static void ShowDialogAlert(Context context, int nResId, Runnable callback) {
		String strTitle = context.getString(nResId);
		ShowDialogAlert(context, strTitle, callback);
	}

	public static void ShowDialogAlert(final Context context, String strTitle) {
		ShowDialogAlert(context, strTitle, null);
	}

	/**
	 * The title is omitted when null or empty. The callback, if any, runs only when OK is pressed.
	 * The dialog stays cancelable, and cancelling it does not run the callback.
	 */
	public static void ShowDialogAlert(final Context context, String strTitle, final Runnable callback) {
		AlertDialog.Builder builder = new AlertDialog.Builder(new ContextThemeWrapper(context, R.style.transparentDialog));
		if(strTitle != null && strTitle.length() > 0) {
			builder.setTitle(strTitle);
		}
		builder.setPositiveButton(R.string.MSG_BTN_CONFIRM_YES, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				if(callback != null) {
					callback.run();
				}
			}
		}).create().show();
	}

	/**
	 * Same layout as CreateDialogConfirm, but it shows the dialog at once. It always sends the
	 * view itself as msg.obj, even for an EditText, so the handler must read the text from the
	 * view.
	 */
	public static void ShowDialogConfirm(Context context, View v, String strTitle, String strMessage, final Handler handler, final int messageConfirmOk, final int messageConfirmCancel) {
		AlertDialog.Builder builder = new AlertDialog.Builder(new ContextThemeWrapper(context, R.style.transparentDialog));
		if(strTitle != null && strTitle.length() > 0) {
			builder.setTitle(strTitle);
		}
		builder.setMessage(strMessage);
		if (v != null) {
			builder.setView(v);
			builder.setIcon(android.R.drawable.ic_dialog_info);
		}
		AlertDialog dlg = builder.setCancelable(false).setPositiveButton(R.string.MSG_BTN_CONFIRM_YES, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				if(handler != null && messageConfirmOk != 0) {
					Message msg = handler.obtainMessage(messageConfirmOk, v);
					handler.sendMessage(msg);
				}
			}
		}).setNegativeButton(R.string.MSG_BTN_CONFIRM_CANCEL, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				if(handler != null && messageConfirmCancel != 0) {
					handler.sendEmptyMessage(messageConfirmCancel);
				}
			}
		}).create();
		if (v != null && v instanceof EditText) {
			dlg.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE);
		}
		dlg.show();
	}

	/**
	 * onOk and onCancel are passed straight to the buttons. Either may be null, in which case that
	 * button just closes the dialog.
	 */
	public static void ShowDialogConfirm(Context context, String strTitle, String strMessage, final DialogInterface.OnClickListener onOk, final DialogInterface.OnClickListener onCancel) {
		AlertDialog.Builder builder = new AlertDialog.Builder(new ContextThemeWrapper(context, R.style.transparentDialog));
		if(strTitle != null && strTitle.length() > 0) {
			builder.setTitle(strTitle);
		}
		builder.setMessage(strMessage);

		AlertDialog dlg = builder.setCancelable(false).setPositiveButton(R.string.MSG_BTN_CONFIRM_YES, onOk).setNegativeButton(R.string.MSG_BTN_CONFIRM_CANCEL, onCancel).create();
		dlg.show();
	}

	public static void ShowDialogConfirm(Context context, String strTitle, String strMessage, final Handler handler, final int messageConfirmOk, final int messageConfirmCancel) {
		ShowDialogConfirm(context, null, strTitle, strMessage, handler, messageConfirmOk, messageConfirmCancel);
	}

	/**
	 * onClick receives the index of the chosen entry in items as its which argument.
	 */
	public static void ShowDialogItemChoose(Context context, String strTitle, String[] items, final DialogInterface.OnClickListener onClick) {
		AlertDialog.Builder builder = new AlertDialog.Builder(new ContextThemeWrapper(context, R.style.transparentDialog));
		if(strTitle != null && strTitle.length() > 0) {
			builder.setTitle(strTitle);
		}
		builder.setItems(items, onClick).create().show();
	}

	public static void ShowDialogMessage(Context context, int nResID_Title, int nResID_Message) {
		String title = context.getString(nResID_Title);
		String message = context.getString(nResID_Message);
		ShowDialogMessage(context, title, message);
	}

	/**
	 * Title and message are each set only when non-empty; the OK button just dismisses.
	 */
	public static void ShowDialogMessage(Context context, String strTitle, String strMessage) {
		AlertDialog.Builder builder = new AlertDialog.Builder(new ContextThemeWrapper(context, R.style.transparentDialog));
		if(strTitle != null && strTitle.length() > 0) {
			builder.setTitle(strTitle);
		}
		if(strMessage != null && strMessage.length() > 0) {
			builder.setMessage(strMessage);
		}

		builder.setPositiveButton(R.string.MSG_BTN_CONFIRM_YES, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
			}
		}).create().show();
	}

	public static void ShowNotify(final Context context, View vTarget, int nResID_Msg, int duration) {
		ShowNotify(context, vTarget, context.getString(nResID_Msg), duration);
	}

	/**
	 * The same duration is used as the post delay in milliseconds and as the Toast length, so with
	 * Toast.LENGTH_LONG (1) the toast appears after 1 ms. The runnable runs on the thread of
	 * vTarget's handler.
	 */
	public static void ShowNotify(final Context context, View vTarget, final String msg, final int duration) {
		vTarget.postDelayed(new Runnable() {
			@Override
			public void run() {
				Toast.makeText(context, msg, duration).show();
			}
		}, duration);
	}

	/**
	 * time is the vibration length in milliseconds.
	 */
	public static void doVibrate(Context context, long time) {
		Vibrator vibrator = (Vibrator)context.getSystemService(Context.VIBRATOR_SERVICE);
		vibrator.vibrate(time);
	}

	/**
	 * Scans every running task, not only the foreground one, and compares the fully qualified
	 * class name of each task's top activity.
	 */
	public static boolean isActivityRunning(Context context, String strClass_Name) {
		ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
		List<ActivityManager.RunningTaskInfo> rt_info = am.getRunningTasks(Integer.MAX_VALUE);
		for (Iterator<ActivityManager.RunningTaskInfo> iterator = rt_info.iterator(); iterator.hasNext();) {
			ActivityManager.RunningTaskInfo task = (ActivityManager.RunningTaskInfo) iterator.next();
			if(task.topActivity.getClassName().equals(strClass_Name)) {
				return true;
			}
		}
		return false;
	}

	/**
	 * MEDIA_MOUNTED means the storage is present with read and write access.
	 */
	public static boolean isExternalStorage() {
		return Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState());
	}

	/**
	 * Matches the package of each task's top activity. The per-task log call does nothing because
	 * PGUtilLog has empty bodies.
	 */
	public static boolean isRunningPackage(Context context, String strPkgName) {
		ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
		List<ActivityManager.RunningTaskInfo> rt_info = am.getRunningTasks(Integer.MAX_VALUE);
		for (Iterator<ActivityManager.RunningTaskInfo> iterator = rt_info.iterator(); iterator.hasNext();) {
			ActivityManager.RunningTaskInfo task = (ActivityManager.RunningTaskInfo) iterator.next();
			PGUtilLog.e(PGUtilCommon.class, "task.topActivity.getPackageName() : %s", task.topActivity.getPackageName());
			if(task.topActivity.getPackageName().equals(strPkgName)) {
				return true;
			}
		}
		return false;
	}

	/**
	 * Class.getName gives the fully qualified name, e.g. a.b.MyService, which is the form the
	 * service component's class name is compared against.
	 */
	public static boolean isServiceRunning(Context context, Class cls) {
		return isServiceRunning(context, cls.getName());
	}

	/**
	 * Requests up to Integer.MAX_VALUE running services and compares each service component's
	 * class name.
	 */
	public static boolean isServiceRunning(Context context, String strClass_Name) {
		ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
		List<ActivityManager.RunningServiceInfo> rt_info = am.getRunningServices(Integer.MAX_VALUE);
		for (Iterator<ActivityManager.RunningServiceInfo> iterator = rt_info.iterator(); iterator.hasNext();) {
			ActivityManager.RunningServiceInfo task = (ActivityManager.RunningServiceInfo) iterator.next();
			if(task.service.getClassName().equals(strClass_Name)) {
				return true;
			}
		}
		return false;
	}

	public static boolean isTopActivityRunning(Context context, Class cls) {
		return isTopActivityRunning(context, cls.getName());
	}

	/**
	 * Matches exactly like isActivityRunning: true when any task's top activity has this class
	 * name, not only the foremost task.
	 */
	public static boolean isTopActivityRunning(Context context, String strClass_Name) {
		ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
		List<ActivityManager.RunningTaskInfo> rt_info = am.getRunningTasks(Integer.MAX_VALUE);
		for (Iterator<ActivityManager.RunningTaskInfo> iterator = rt_info.iterator(); iterator.hasNext();) {
			ActivityManager.RunningTaskInfo task = (ActivityManager.RunningTaskInfo) iterator.next();
			if(task.topActivity.getClassName().equals(strClass_Name)) {
				return true;
			}
		}
		return false;
	}

}

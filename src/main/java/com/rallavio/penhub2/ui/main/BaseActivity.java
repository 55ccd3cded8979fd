/*
 * Common base for the app's activities. onCreate loads preferences, the pen manager and cached
 * display data, and configuration changes restart the activity on a language change or refresh the
 * metrics on an orientation change. runWithDialog calls beginLoading, then runs the task inline or
 * on a worker thread, and hideDialog ends it. dialogDepth counts nested loads, so the spinner
 * (dialog 1) appears on the first beginLoading and goes only at the last hideDialog.
 */
package com.rallavio.penhub2.ui.main;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.PowerManager;
import android.support.v4.app.FragmentActivity;
import android.util.DisplayMetrics;
import android.view.Display;
import android.widget.TextView;

import com.rallavio.lib.log.AppLog;
import com.rallavio.lib.pen2.PenProtocol;
import com.rallavio.lib.util.PGUtilLog;
import com.rallavio.penhub2.R;
import com.rallavio.penhub2.data.CrashHandler;
import com.rallavio.penhub2.data.PenhubPreferences;
import com.rallavio.pen.PenManager;

import java.util.Locale;
import java.util.Timer;

public abstract class BaseActivity extends FragmentActivity{
	public static String EXTRA_LANGUAGE_COUNTRY = "EXTRA_STR_LANGUAGE_COUNTRY";
	/**
	 * Static, so one worker slot is shared by every BaseActivity instance; a task started from any
	 * activity interrupts the previous one.
	 */
	private static Thread workerThread = null;
	private static Thread sparedThread = null;
	private static Timer timer = null;
	protected static String currentLanguage = null;

	protected TextView messageView = null;
	private TextView progressTextView = null;
	private String dialogTitle = "";
	private String[] dialogItems = null;
	private boolean cancelable_ = true;
	private DialogInterface.OnCancelListener cancelListener_ = null;
	protected DisplayMetrics displayMetrics = null;
	private DisplayMetricsListener metricsListener_ = null;
	private Locale locale_ = null;
	/**
	 * Nesting count of unfinished loads. Example: two beginLoading calls give 2 with one spinner;
	 * the first hideDialog drops it to 1 and keeps the spinner, and the second removes it and
	 * leaves 0.
	 */
	private int dialogDepth = 0;
	protected Display display = null;
	private boolean screenOn_ = false;
	private boolean inverseSpinner_ = false;
	private boolean spinnerShowing_ = false;
	private int orientation_ = 0;
	private boolean loading = false;

	protected PenhubPreferences appPreferences = null;
	protected PenManager penManager = null;
	protected PenProtocol helper = null;
	protected Handler handler;
	
	// -----------------------------------
	// Handling the UI Message
	// -----------------------------------
	protected void handleMessage(Message message){

	}

	
	// -----------------------------------
	// Working Thread
	// -----------------------------------
	protected void startThread(Runnable r){
		// Interrupting only sets the old thread's flag; it keeps running unless its task checks
		// that flag. A null r just interrupts.
		if(workerThread != null && workerThread.isAlive()){
			workerThread.interrupt();
		}
		if(r != null){
			workerThread = new Thread(r);
			workerThread.setName(getClass().getSimpleName());
			workerThread.start();
		}
	}

	protected void runWithDialog(boolean inverse, Runnable r){
		runWithDialog(inverse, r, true);
	}	
	protected void runWithDialog(boolean inverse, Runnable r, boolean inThread){
		if(r != null){
			// Inline path runs on the caller's thread; the finally keeps the depth balanced even
			// when the task throws.
			if(inThread == false){
				try{
					beginLoading(inverse);
					r.run();
				}finally{
					hideDialog();
				}
			}else{
				beginLoading(inverse);
				// ActivityTaskRunnable calls hideDialog on the UI thread when the task ends,
				// pairing with the beginLoading above.
				startThread(new ActivityTaskRunnable(BaseActivity.this, r));
			}
		}
	}
	
	protected void hideDialog(){
		// Only the call that takes the depth from 1 to 0 removes the spinner; calls at depth 0
		// change nothing.
		if(1 == dialogDepth){
			if(spinnerShowing_){
				removeDialog(1);
				spinnerShowing_ = false;
			}
		}
		if(dialogDepth > 0){
			dialogDepth--;
		}
	}
	
	protected void showDialogSafely(int id){
		try{
			showDialog(id);
		}catch(Exception e){
			e.printStackTrace();
		}
	}
	protected void beginLoading(boolean inverse) {
		// Takes effect only when this call creates the spinner, because onCreateDialog builds
		// dialog 1 once until removeDialog discards it.
		inverseSpinner_ = inverse;
		dialogDepth++;
		if(spinnerShowing_ == false){
			showDialogSafely(1);
			spinnerShowing_ = true;
		}
	}

	protected void forceHideDialog(){
		// Zeroes the depth only while the spinner is showing; hideDialog calls still pending from
		// running tasks then find depth 0 and do nothing.
		if(1 <= dialogDepth){
			if(spinnerShowing_){
				removeDialog(1);
				dialogDepth = 0;
				spinnerShowing_ = false;
			}
		}
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		PGUtilLog.e(getClass(), "onConfigurationChanged");
		// Both branches need locale_, so nothing happens before onCreate. A language change
		// restarts the activity with its own intent; otherwise an orientation change refills the
		// shared displayMetrics and notifies metricsListener_.
		if (null != locale_
				&& ! locale_.getLanguage().equalsIgnoreCase(newConfig.locale.getLanguage())) {
			Intent intent = getIntent();
			finish();
			startActivity(intent);
		}else if(locale_ != null && orientation_ != newConfig.orientation){
			// Check to see if orientation changed
			orientation_ = newConfig.orientation;
			display.getMetrics(displayMetrics);
			if(metricsListener_ != null) metricsListener_.onMetricsChanged(displayMetrics);
		}
		super.onConfigurationChanged(newConfig);
	}
	@Override
	protected void onCreate(Bundle bundle) {
		AppLog.logInfo("BaseActivity", "[****] onCreate : " + this.getClass().getSimpleName());
		super.onCreate(bundle);
		CrashHandler.install(this);
		
		appPreferences = PenhubPreferences.getInstance(BaseActivity.this);
		penManager = PenManager.getInstance(getApplicationContext());
		Configuration config = getResources().getConfiguration();
		locale_ = config.locale;
		orientation_ = config.orientation;
		display = getWindowManager().getDefaultDisplay();
		displayMetrics = new DisplayMetrics();
		display.getMetrics(displayMetrics);
		Thread.currentThread().setName(getClass().getSimpleName());
	}
	
	@Override
	protected Dialog onCreateDialog(int id) {
		Dialog dialog = null;
		// Ids other than 1, 3 and 4 yield null. Dialog 3 reads dialogTitle and cancelable_, and
		// dialog 4 reads dialogTitle and dialogItems, so these must be set before showing them.
		switch (id) {

		// 1번. spinner.
		case 1:
			dialog = new Dialog(BaseActivity.this, R.style.transparentDialog);
			if (inverseSpinner_) {
				dialog.setContentView(R.layout.item_spinner_inverse);
			} else {
				dialog.setContentView(R.layout.item_spinner);
			}
			
			dialog.setCancelable(true);
			if (cancelListener_ != null) {
				dialog.setOnCancelListener(cancelListener_);
			}
			
			break;
			
			// 3번. dialog with texts..
		case 3:
			ProgressDialog progress = new ProgressDialog(BaseActivity.this);
			progress.setMessage(dialogTitle);
			progress.setIndeterminate(true);
			progress.setCancelable(cancelable_);
			if (cancelListener_ != null) {
				progress.setOnCancelListener(cancelListener_);
			}
			dialog = progress;
			break;
			
		case 4:
			dialog = new AlertDialog.Builder(this).setTitle(dialogTitle)
			.setItems(dialogItems, null)
			.create();
			break;
		}
		return dialog;
	}
	@Override
	protected void onDestroy() {
		AppLog.logInfo("BaseActivity", "[****] onDestroy : " + this.getClass().getSimpleName());
		System.gc();
		super.onDestroy();
	}
	
	@Override
	protected void onPause() {
		AppLog.logInfo("BaseActivity", "[ACTIVITY] onPause : " + this.getClass().getSimpleName());
		// Drops any spinner and resets the load count before the activity leaves the foreground.
		forceHideDialog();
		System.gc();
		PGUtilLog.showMemory(this);
		super.onPause();
	}
	
	@Override
	protected void onResume() {
		AppLog.logInfo("BaseActivity", "[ACTIVITY] onResume : " + this.getClass().getSimpleName());
		// When this check fires, the configuration handling above is rerun with the current
		// configuration.
		if(locale_ != null && locale_.getCountry() != getResources().getConfiguration().locale.getCountry()){
			onConfigurationChanged(getResources().getConfiguration());	
		}
		
		PowerManager pm = (PowerManager) getSystemService(Context.POWER_SERVICE);
		if(pm.isScreenOn()){
			screenOn_ = true;
		}
		super.onResume();
	}
	
}

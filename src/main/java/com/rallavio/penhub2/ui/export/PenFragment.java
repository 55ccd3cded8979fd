/*
 * Base fragment that wraps the shared PenManager for pen screens. Request methods call the manager
 * only while the fragment is not detached and a manager is bound; otherwise they do nothing or
 * return a failed or default result. onResume binds the manager, onPause calls
 * setConnectListener(null), and onDetach sets detached for good. startConnectThread and
 * stopConnectThread start and stop a background loop that repeats battery requests, coordinated
 * through connectThreadIdle and connectLock.
 */
package com.rallavio.penhub2.ui.export;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.rallavio.lib.log.AppLog;
import com.rallavio.pen.CommandResult;
import com.rallavio.pen.ErrorListener;
import com.rallavio.pen.ManagerState;
import com.rallavio.pen.PenCommandResult;
import com.rallavio.pen.PenEventListener;
import com.rallavio.pen.PenInfo;
import com.rallavio.pen.PenManager;
import com.rallavio.pen.PenObserver;
import com.rallavio.pen.ShortListener;
import com.rallavio.pen.StateReasonListener;
import com.rallavio.pen.ValueListener;
import com.rallavio.penhub2.data.PenhubPreferences;

public abstract class PenFragment extends Fragment implements PenObserver {
	/**
	 * Null until bindPenManager runs in onResume.
	 */
	public PenManager penManager = null;
	protected PenhubPreferences appPreferences = null;
	/**
	 * Set once in onDetach and never reset, so a detached fragment ignores every later pen
	 * request.
	 */
	private boolean detached = false;
	public PenStateListener penStateListener = null;
	/**
	 * True while no auto-connect loop is running; false tells PenAutoConnectRunnable to keep
	 * looping.
	 */
	boolean connectThreadIdle = true;
	/**
	 * Monitor on which the auto-connect loop waits and which stopConnectThread notifies.
	 */
	Object connectLock = new Object();

	
	/**
	 * Returns CMD_FAILED on every path, even after the request has been handed to the manager.
	 */
	public CommandResult requestOpMode(byte op_mode, ShortListener req) {
		if (!detached && penManager != null) {
			penManager.setOpMode2(op_mode, req);
		}
		return CommandResult.CMD_FAILED;
	}

	public CommandResult setStreamListener(PenEventListener p, String penAddr) {
		if (detached || penManager == null) {
			return CommandResult.CMD_FAILED;
		}
		// A null listener is rejected here and never reaches the manager.
		if(p == null){
			return CommandResult.CMD_FAILED;
		}
		return penManager.penSetStreamListener2(p, penAddr);
	}
	
	/**
	 * Like requestOpMode, returns CMD_FAILED whether or not the battery request was sent.
	 */
	public CommandResult sendBatteryRequest(ErrorListener req) {
		if (!detached && penManager != null) {
			penManager.penGetBattery2(req);
		}
		return CommandResult.CMD_FAILED;
	}

	/**
	 * A detached fragment gets CMD_FAILED without a log; a null request or manager logs and gets
	 * CMD_FAILED.
	 */
	public CommandResult setConnectListener(StateReasonListener request) {
		CommandResult result = CommandResult.CMD_FAILED;
		if (!detached) {
			if(request != null && penManager != null){
				result = penManager.setConnectStateListener2(request);
			}
			else{
				result = CommandResult.CMD_FAILED;
				AppLog.info("PGPenFragment", "PEN:CMD:STREAM - penSetConnectStateListener() failed.");
			}
		}
		return result;
	}
	
	/**
	 * Returns CMD_FAILED whether or not the memory query was sent.
	 */
	public CommandResult requestMemoryUsage(ValueListener req){
		if (!detached && penManager != null) {
			penManager.penGetMemoryUsed2(req);
		}
		return CommandResult.CMD_FAILED;		
	}

	/**
	 * The same call as sendFlaggedRequest with flag false; color is passed on as the state
	 * argument.
	 */
	public PenCommandResult sendRequest(PenInfo pen, StateReasonListener req, int color) {
		return sendFlaggedRequest(pen, req, false, color);
	}
	
	/**
	 * A null pen also fails here, so penConnect2 never sees a null pen.
	 */
	public PenCommandResult sendFlaggedRequest(PenInfo pen, StateReasonListener req, boolean flag, int state) {
		if (!detached && pen != null && penManager != null) {
			return penManager.penConnect2(pen, req, flag, state);
		}
		return PenCommandResult.CMD_FAILED;
	}

	/**
	 * Starts the auto-connect loop only when connectThreadIdle shows no loop is running. The flag is
	 * cleared here, before the thread starts, so a second call or a stopConnectThread that comes
	 * before the thread runs is not lost.
	 */
	protected void startConnectThread(ErrorListener request) {
		if (this.connectThreadIdle) {
			this.connectThreadIdle = false;
			new Thread(new PenAutoConnectRunnable(this, request)).start();
		} else AppLog.verbose("PGPenFragment", "PEN:CONNECT - CONNECTED THREAD: already started!!! ");
	}
	
	/**
	 * Called from onResume, so the manager is fetched again on each resume until detach.
	 */
	protected void bindPenManager() {
		if (!detached) {
			penManager = PenManager.getInstance(getActivity());
		}
	}

	/**
	 * Unlike the methods above, this passes back the manager's own result from
	 * resetStreamListener.
	 */
	public CommandResult requestStatus(){
		CommandResult result = CommandResult.CMD_FAILED;
		if(!detached && penManager != null){
			result = penManager.resetStreamListener();
		}
		return result;
	}
	
	/**
	 * STATE_NONE stands in when detached or unbound.
	 */
	public ManagerState getPenState(){
		ManagerState result = ManagerState.STATE_NONE;
		if(!detached && penManager!= null){
			result = penManager.getPenState();
		}
		
		return result;
	}
	
	public void disconnectPen() {
		if (!detached && penManager != null) {
			penManager.cancelConnect();
		}
	}

	/**
	 * The flag is set before notify so that the woken loop sees true and exits; notify has to run
	 * inside synchronized or Java throws IllegalMonitorStateException.
	 */
	protected void stopConnectThread() {
		AppLog.verbose("PGPenFragment", "PEN:CONNECT - CONNECTED THREAD: stopConnectedThead() ");
		this.connectThreadIdle = true;
		synchronized (this.connectLock) {
			this.connectLock.notify();
		}
	}

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
	}

	@Override
	public void onCreate(Bundle state) {
		// Preferences are loaded from the activity before super.onCreate runs.
		appPreferences = PenhubPreferences.getInstance(getActivity());
		super.onCreate(state);
	}
	

	
	@Override
	public View onCreateView(LayoutInflater inflator, ViewGroup container, Bundle bundle) {
		return super.onCreateView(inflator, container, bundle);
	}

	

	@Override
	public void onDestroy() {
		super.onDestroy();
	}

	@Override
	public void onDetach() {
		// Set before super.onDetach, so every request method returns early from here on.
		detached = true;
		super.onDetach();
	}

	@Override
	public void onPause() {
		// With null this takes the else branch of setConnectListener, which logs and returns
		// CMD_FAILED without calling the manager.
		setConnectListener(null);
		super.onPause();
	}

	
	@Override
	public void onResume() {
		bindPenManager();
		super.onResume();
	}

}

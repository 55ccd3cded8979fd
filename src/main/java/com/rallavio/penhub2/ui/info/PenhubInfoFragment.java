/*
 * Shows the pen's model, firmware and hardware versions, Bluetooth address and app version, and
 * lets the user clear pen memory, start a firmware update and switch the pen's all and sleep
 * sounds. Connection states from ConnectStateListener arrive as message ids in handleUiMessage,
 * which reports each to penStateListener and reconnects after a failure or disconnect. Sound
 * settings go round a loop: setPenSound sends a command, the pen's reply reaches
 * PenSoundInfoListener, and SoundUpdateTask saves it and moves the switches through updateSoundUi.
 * onResume registers the state listener and starts the connect thread; onPause stops it.
 */
package com.rallavio.penhub2.ui.info;

import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.content.res.AssetManager;
import android.os.Bundle;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.Switch;
import android.widget.TextView;
import android.widget.Toast;

import com.rallavio.lib.log.AppLog;
import com.rallavio.lib.ota.firmware.FirmwareVersion;
import com.rallavio.pen.ByteCallback;
import com.rallavio.pen.ManagerState;
import com.rallavio.pen.PenCommandResult;
import com.rallavio.pen.PenInfo;
import com.rallavio.pen.StateReasonListener;
import com.rallavio.penhub2.R;
import com.rallavio.penhub2.ui.export.ParentFragment;

import java.io.IOException;

public class PenhubInfoFragment extends ParentFragment 
{
	private final String tag = "PenhubInfoFragment";

	private TextView					fwUpdateFlagText;
	private ImageView					fwUpdateGoButton;
	private ImageView					memoryClearButton;
	private ImageView					swUpdateButton;
	private TextView					hwVersionText;
	private TextView					penSerialText;
	private TextView					penFwVersionText = null;
	private TextView					bluetoothAddrText;
	private TextView					penhubVersionText;

	/**
	 * Set from penManager in onCreateView; handleUiMessage, updateScreenMetrics and
	 * notifySyncWaiter read it, so they depend on onCreateView having run first.
	 */
	private PenInfo				penInfo = null;

	private Switch					penSoundSwitch;
	private Switch					sleepSoundSwitch;
	private TextView					penSoundOnOffText;
	private TextView					sleepSoundOnOffText;
	
	/**
	 * The listeners and SoundUpdateTask use the literal bytes 1 and 2 for these sound types, so
	 * the values here must stay equal to them.
	 */
	private final byte			soundTypeAll 	= 1;
	private final byte			soundTypeSleep 	= 2;
	private final byte			soundOn			= 1;
	private final byte			soundOff		= 0;

	
	
	/**
	 * Set in onAttach to the hosting activity.
	 */
	OnPageItemClickedListener		firmwareUpdateListener;

	/**
	 * One instance, registered in onResume and passed with each reconnect request so that later
	 * state changes keep arriving.
	 */
	private StateReasonListener connectStateListener = new ConnectStateListener(this);


	@Override
	public void handleUiMessage(Message msg)
	{
		switch(msg.what)
		{
		// Refreshes the version text, asks the pen for its sound status, re-evaluates the firmware
		// update button, then starts the connect thread whose listener forwards battery levels;
		// the 500 ms sleep blocks the thread running this method.
		case	21 :	// connected
			AppLog.info (tag, "PEN:CONNECT - doHandleMessage() - Got MSG_ID_EVENT_CONNECTED");
			penStateListener.onPenStateChanged(ManagerState.STATE_CONNECTED);
			penFwVersionText.setText(penInfo.getVersionText());
			
			awaitSyncSignal();
			updateScreenMetrics();

			startConnectThread(new ConnectResultListener(this));

			try { Thread.sleep(500); } catch (InterruptedException e) { e.printStackTrace(); }
			
			break;
			
		// Waits 200 ms, then requests a connection to the registered pen again with the same state
		// listener, so a further failure comes back to this case.
		case	22 :	// connect failed
			AppLog.info (tag, "PEN:CONNECT - doHandleMessage() - Got MSG_ID_EVENT_CONNECT_FAILED");
			
			try { Thread.sleep(200); } catch (InterruptedException e) { e.printStackTrace(); }
			
			sendRequest(buildRegisteredPenInfo(), connectStateListener, 1);
			break;
			
		// Stops the connect thread before retrying; if the retry reports Bluetooth off, that state
		// is passed to penStateListener.
		case	23 :	// disconnected
			AppLog.info (tag, "PEN:CONNECT - doHandleMessage() - Got MSG_ID_EVENT_DISCONNECTED");
			
			stopConnectThread();
			
			try { Thread.sleep(200); } catch (InterruptedException e) { e.printStackTrace(); }
			
			if (sendRequest(buildRegisteredPenInfo(), connectStateListener, 1) == PenCommandResult.CMD_FAILED_BLUETOOTH_OFF) {
				penStateListener.onPenStateChanged(ManagerState.STATE_BLUETOOTH_OFF);
			}
			
			break;

		case	20 :	// new session
			penStateListener.onPenStateChanged(ManagerState.STATE_NEW_SESSION);
			
			break;
			
		case	17 :	// bonding
			penStateListener.onPenStateChanged(ManagerState.STATE_BONDING);
			
			break;
			
		case	18 :	// bond failed
			penStateListener.onPenStateChanged(ManagerState.STATE_BOND_FAILED);
			
			break;
			
		case	19 :	// connecting
			penStateListener.onPenStateChanged(ManagerState.STATE_CONNECTING);
			
			break;
			
		case 6 :
			disconnectPen();
			break;
		}
	}

	
	
	@Override
	public void onAttach(Activity activity)
	{
		// The cast fails before super.onAttach runs, with a message naming the activity, so a host
		// without OnPageItemClickedListener stops here.
		try 
		{
			firmwareUpdateListener = (OnPageItemClickedListener) activity;
		} 
		catch (ClassCastException e) 
		{
			throw new ClassCastException(activity.toString() + " must implement OnPageItemClickedListener");
		}

		super.onAttach(activity);
	}


	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
	{
		View view = inflater.inflate(R.layout.fragment_penhub_info, container, false);

		fwUpdateGoButton = (ImageView) view.findViewById(R.id.peninfo_fw_update_go);
		memoryClearButton = (ImageView) view.findViewById(R.id.peninfo_memory_clear);
		fwUpdateFlagText = (TextView) view.findViewById(R.id.peninfo_fw_update_flag);
		
		swUpdateButton = (ImageView) view.findViewById(R.id.peninfo_sw_update_go);
		hwVersionText = (TextView) view.findViewById(R.id.peninfo_hw_version);
		penSerialText = (TextView) view.findViewById(R.id.peninfo_pen_serial);
		penFwVersionText = (TextView) view.findViewById(R.id.peninfo_pen_fw_version);
		bluetoothAddrText = (TextView) view.findViewById(R.id.peninfo_bluetooth_addr);
		penhubVersionText = (TextView) view.findViewById(R.id.peninfo_penhub_version);

		memoryClearButton.setOnClickListener(new ClearMemoryClickListener(this));
		swUpdateButton.setOnClickListener(new NoOpClickListener(this));

		// The pen manager is used as the PenInfo source for all the text fields below.
		penInfo = penManager;

		penSerialText.setText(penInfo.getModel());
		penFwVersionText.setText(penInfo.getVersionText());
		hwVersionText.setText(penInfo.getFirmware());
		bluetoothAddrText.setText(penInfo.getAddress());
		penhubVersionText.setText(getActivity().getResources().getString(R.string.APP_VERSION));
		
		penSoundOnOffText = (TextView) view.findViewById(R.id.peninfo_pen_sound_onoff_text);
		penSoundSwitch = (Switch) view.findViewById(R.id.peninfo_pen_sound_onoff);
		sleepSoundOnOffText = (TextView) view.findViewById(R.id.peninfo_sleep_sound_onoff_text);
		sleepSoundSwitch = (Switch) view.findViewById(R.id.peninfo_sleep_sound_onoff);
		penSoundSwitch.setTextOn("On");
		penSoundSwitch.setTextOff("Off");
		sleepSoundSwitch.setTextOn("On");
		sleepSoundSwitch.setTextOff("Off");
		// Sound switches appear only when notifySyncWaiter reports firmware 0.2.9 or later;
		// otherwise the on/off text is shown and no listener is attached.
		if(notifySyncWaiter())
		{
			penSoundOnOffText.setVisibility(View.INVISIBLE);
			penSoundSwitch.setVisibility(View.VISIBLE);
			penSoundSwitch.setOnCheckedChangeListener(new PenSoundSwitchListener(this));
		}
		else
		{
			penSoundSwitch.setVisibility(View.INVISIBLE);
			penSoundOnOffText.setVisibility(View.VISIBLE);
		}
		
		// If this changes the position after the listener is attached, the listener sees a value
		// equal to the preference and sends nothing.
		penSoundSwitch.setChecked(preferences.isAllSoundEnabled());
		
		if(notifySyncWaiter())
		{
			sleepSoundOnOffText.setVisibility(View.INVISIBLE);
			sleepSoundSwitch.setVisibility(View.VISIBLE);
			sleepSoundSwitch.setOnCheckedChangeListener(new SleepSoundSwitchListener(this));
		}
		else
		{
			sleepSoundSwitch.setVisibility(View.INVISIBLE);
			sleepSoundOnOffText.setVisibility(View.VISIBLE);
		}
		
		sleepSoundSwitch.setChecked(preferences.isSleepSoundEnabled());

		updateScreenMetrics();
		updateNoteTitle("Information");

		return view;
	}

	@Override
	public void onDestroy() 
	{
		super.onDestroy();
	}


	@Override
	public void onDestroyView()
	{
	    super.onDestroyView();
	}


	@Override
	public void onPause() 
	{
		super.onPause();

		// Stops the connect thread started in onResume or by the connected message.
		stopConnectThread();
	}


	@Override
	public void onResume() 
	{
		super.onResume();

		setConnectListener(connectStateListener);

		// Connected or new session starts the connect thread with ResumeResultListener; Bluetooth
		// off or disconnected requests a connection with a null listener, but only when the
		// default adapter is enabled.
		if ((getPenState() == ManagerState.STATE_CONNECTED) || (penManager.getPenState() == ManagerState.STATE_NEW_SESSION))
		{
			startConnectThread(new ResumeResultListener(this));
		}
		else if (getPenState() == ManagerState.STATE_BLUETOOTH_OFF) 
		{
			AppLog.debug (tag, "#### onResume() current state ------> " + getPenState());

			BluetoothAdapter mBluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
			if (mBluetoothAdapter.isEnabled()) {
				sendRequest(buildRegisteredPenInfo(), null, 1);
			}
		}
		else if (getPenState() == ManagerState.STATE_DISCONNECTED)
		{
			BluetoothAdapter mBluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
			if (mBluetoothAdapter.isEnabled()) {
				sendRequest(buildRegisteredPenInfo(), null, 1);
			}
		}
	}


	/**
	 * A non-empty firmware asset listing plus a supported pen version sets the flag to "1" and
	 * attaches FirmwareUpdateClickListener; otherwise the flag is "0" and the listener is removed.
	 * An IOException is printed and leaves flag and button as they were.
	 */
	private void updateScreenMetrics()
	{
		AssetManager assets = getActivity().getResources().getAssets();
		String[] list;

		try 
		{
			list = assets.list("firmware");

			if ((list != null) && (list.length > 0)) 
			{
				if (FirmwareVersion.isVersionSupported(penInfo.getVersionNumber())) 
				{
					fwUpdateFlagText.setText("1");
					fwUpdateGoButton.setOnClickListener(new FirmwareUpdateClickListener(this));
				} 
				else 
				{
					fwUpdateFlagText.setText("0");
					fwUpdateGoButton.setOnClickListener(null);
				}
			}
			else
			{
				fwUpdateFlagText.setText("0");
				fwUpdateGoButton.setOnClickListener(null);
			}
		} 
		catch (IOException e) 
		{
			e.printStackTrace();
		}
	}


	// sound configuration needs pen firmware 0.2.9 or later
	private boolean notifySyncWaiter() {
		// The major version is not read. Examples: minor 3 revision 0 gives true, minor 2 revision
		// 9 gives true, minor 2 revision 8 gives false.
		return (penInfo.getMinorVersion() >= 3) ||
			   ((penInfo.getMinorVersion() >= 2) && (penInfo.getRevision() >= 9));
	}

	
	/**
	 * Requests the pen's sound status with soundInfoListener, whose reply updates preferences and
	 * switches through SoundUpdateTask; always returns true, and handleUiMessage ignores the
	 * result.
	 */
	private boolean awaitSyncSignal() {
		if (penManager != null) {
			penManager.penGetSoundStatus2(soundInfoListener);
		} else {
			AppLog.debug(tag, "SOUND: mPenManager is null...penGetSoundInfo() not processed!!");
		}
		
		return true;
	}
	
	/**
	 * Returns true only when a command was issued. When the pen is neither connected nor in a new
	 * session, it shows a toast and flips the matching switch back; for example, turning all sound
	 * on gives setChecked(false), which PenSoundSwitchListener ignores because the preference is
	 * still off. Firmware older than 0.2.9 gets a toast and no command.
	 */
	boolean setPenSound(byte soundType, byte isOn, ByteCallback listener) {
		boolean on = (isOn == 1) ? true : false;
		boolean result = false;
		if ((penManager.getPenState() != ManagerState.STATE_CONNECTED) && (penManager.getPenState() != ManagerState.STATE_NEW_SESSION)) {
			AppLog.info(tag, "penSetSound penGetPenState : " + penManager.getPenState());
			Toast.makeText(getActivity(), "Pen is not connected", Toast.LENGTH_SHORT).show();
			if (soundType == soundTypeAll) {
				penSoundSwitch.setChecked(on ? false : true);
			} else if (soundType == soundTypeSleep) {
				sleepSoundSwitch.setChecked(on ? false : true);
			}
		} else if (penManager == null) {
			AppLog.info(tag, "SOUND: mPenManager is null");
		} else {
			if(notifySyncWaiter()) {
				penManager.penSetSoundControl2(soundType, on, listener);
				result = true;
			} else {
				Toast.makeText(getActivity(), "Sound config is supported from Ver 0.2.9", Toast.LENGTH_SHORT).show();
			}
		}
		
		return result;
	}
	

	
	/**
	 * Any soundType other than 1 updates the sleep switch; SoundUpdateTask calls this after saving
	 * preferences, so the resulting change events are ignored by the switch listeners.
	 */
	void updateSoundUi(byte soundType, boolean isOn) {
		if (soundType == soundTypeAll) {
			AppLog.info(tag, "PEN:CMD:SOUND: updateUISoundOnOff - ALL SOUND to " + isOn);
			allSoundUiUpdating = true;
			penSoundSwitch.setChecked(isOn);
		} else {
			AppLog.info(tag, "PEN:CMD:SOUND: updateUISoundOnOff - Sleep SOUND to " + isOn);
			sleepSoundUiUpdating = true;
			sleepSoundSwitch.setChecked(isOn);
		}
	}

	/**
	 * Passed by awaitSyncSignal and by every setPenSound call in the switch listeners, so each pen
	 * reply takes the same SoundUpdateTask path.
	 */
	ByteCallback soundInfoListener = new PenSoundInfoListener(this);
	private boolean allSoundUiUpdating = false;
	private boolean sleepSoundUiUpdating = false;

}

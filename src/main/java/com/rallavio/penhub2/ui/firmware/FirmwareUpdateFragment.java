/*
 * Shows a pen firmware update screen with the current and new firmware versions and one action
 * button whose label and listener follow the update state. START or RETRY runs notifyListWaiter,
 * which executes an UpdateTask; that task calls initOta to create the OtaManager, and its
 * OtaStatusListener moves state through STARTED and UPLOADED while feeding progress.
 * stopUpdateTask settles each ending by AbortReason, whether it comes from a click, the back-press
 * dialog, an OTA error or a pen disconnect. Pen connection events reach handleUiMessage as codes
 * 21 to 23. state, statusMessage and the two transfer flags are shared with UpdateTask's
 * background loop.
 */
package com.rallavio.penhub2.ui.firmware;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.rallavio.lib.log.AppLog;
import com.rallavio.lib.ota.firmware.FirmwareVersion;
import com.rallavio.lib.ota.firmware.OtaCallback;
import com.rallavio.lib.ota.firmware.OtaManager;
import com.rallavio.penhub2.R;
import com.rallavio.penhub2.ui.export.ExportStateListener;
import com.rallavio.penhub2.ui.export.ParentFragment;
import com.rallavio.penhub2.ui.main.Condition;
import com.rallavio.penhub2.ui.main.Penhub2Activity;
import com.rallavio.pen.ManagerState;
import com.rallavio.pen.PenInfo;
import com.rallavio.pen.StateReasonListener;

public class FirmwareUpdateFragment extends ParentFragment {

    ProgressBar progressBar;
    TextView progressText;
    TextView guideText;
    private TextView currentVersionText;
    private TextView newVersionText;
    private Button actionButton;
    Handler handler;
    /**
     * Non-null from notifyListWaiter until stopUpdateTask or isPackageInstalled clears it.
     * stopUpdateTask does nothing while it is null, so a second abort is ignored.
     */
    private UpdateTask updateTask;
    /**
     * Last reason given to stopUpdateTask while a task existed.
     */
    AbortReason abortReason;
    /**
     * Text that every progress update writes to guideText. onStart sets it to the uploading
     * message and onComplete to the wait-for-pen-off message.
     */
    public String statusMessage;
    private PenInfo pen;
    private OtaManager otaUpdater;
    private final int uploadingFirmwareMsg = R.string.MSG_UPLOADING_FIRMWARE;
    private final int waitPenOffMsg = R.string.MSG_WAIT_FOR_PEN_IS_OFF;
    private final int turnPowerOnMsg = R.string.MSG_TURN_POWER_ON;
    private final int uploadingErrorMsg = R.string.MSG_UPLOADING_ERROR;
    private final int uploadingCancelledMsg = R.string.MSG_UPLOADING_CANCELLED;
    private final int penDisconnectedMsg = R.string.MSG_PEN_IS_DISCONNECTED;
    private final int turnOnPenMsg = R.string.MSG_TURN_ON_PEN;
    private final int firmwareUpToDateMsg = R.string.MSG_FIRMWARE_IS_UPTODATE;
    private final int uploadingCompleteMsg = R.string.MSG_UPLOADING_COMPLETE;
    /**
     * Starts as READY. onStart sets STARTED, onComplete sets UPLOADED, and stopUpdateTask sets
     * DONE or INTERRUPTED. BackKeyHandler and the disconnect branch of handleUiMessage both switch
     * on it.
     */
    public UpdateState state;
    /**
     * Either flag ends UpdateTask's background loop when set, and onPreExecute clears both at the
     * start of each run. interruptRequested is set by onError and by a disconnect during STARTED;
     * transferDone is set by onComplete.
     */
    boolean interruptRequested;
    boolean transferDone;
    private View.OnClickListener cancelClickListener;
    private View.OnClickListener retryClickListener;
    private View.OnClickListener finishClickListener;
    boolean cancelDeclined;
    private Object lock;
    private Condition backKeyHandler;
    StateReasonListener penListener;

    /**
     * The listener objects are built once here and swapped onto actionButton as the state changes.
     */
    public FirmwareUpdateFragment() {
        state = UpdateState.STATE_READY;
        interruptRequested = false;
        transferDone = false;
        cancelClickListener = new CancelClickListener(this);
        retryClickListener = new RetryClickListener(this);
        finishClickListener = new FinishClickListener(this);
        cancelDeclined = false;
        lock = new Object();
        backKeyHandler = new BackKeyHandler(this);
        penListener = new PenStateListener(this);
    }

    /**
     * Creates a fresh OtaManager for each run, using the given callback and the firmware file from
     * FirmwareVersion, and then calls sendReset. UpdateTask.onPreExecute is the caller.
     */
    public void initOta(OtaCallback callback) {
        AppLog.c("FirmwareUpdateFragment", "OTA::OTAIntialize() -----------------------------------------");
        otaUpdater = new OtaManager(getActivity(), callback, FirmwareVersion.getFirmwareFile());
        otaUpdater.sendReset();
    }

    @Override
    public void onAttach(Activity activity) {
        // The cast happens before super.onAttach, so a host that is not an ExportStateListener
        // fails here with the rethrown message.
        try {
            this.titleListener = (ExportStateListener) activity;
        } catch (ClassCastException e) {
            throw new ClassCastException(activity.toString() + " must implement OnListener_FromPGFragment");
        }
        super.onAttach(activity);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // From here on, pen and penManager refer to the same object.
        pen = penManager;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        final View rootView = inflater.inflate(R.layout.fragment_firmware_update, container, false);
        progressBar = (ProgressBar) rootView.findViewById(R.id.progress_firmware_update);
        progressText = (TextView) rootView.findViewById(R.id.tv_transmittedState);
        guideText = (TextView) rootView.findViewById(R.id.tv_firmware_update_guide);
        actionButton = (Button) rootView.findViewById(R.id.tv_firmwre_button);
        // The finish listener is the default and stays bound when the pen is not connected; the
        // branches below may replace it.
        actionButton.setOnClickListener(finishClickListener);
        currentVersionText = (TextView) rootView.findViewById(R.id.tv_current_firmware_ver);
        newVersionText = (TextView) rootView.findViewById(R.id.tv_new_firmware_ver);
        // The handler is created on the thread running onCreateView, and ErrorRunnable is posted
        // to it so that error handling runs on that thread.
        this.handler = new Handler();
        // Only CONNECTED and NEW_SESSION count as a usable pen. Otherwise the screen waits for
        // connect event 21 before it offers START.
        if (this.penManager.getPenState() != ManagerState.STATE_CONNECTED && this.penManager.getPenState() != ManagerState.STATE_NEW_SESSION)
        {
            guideText.setText(turnOnPenMsg);
            Toast.makeText(getActivity(), "Wait for pen is connected", Toast.LENGTH_SHORT).show();
        }
        else
        {
            // A true result offers START through the retry listener; a false result shows the
            // up-to-date message with QUIT.
            if (FirmwareVersion.isVersionSupported(pen.getVersionNumber())) {
                actionButton.setOnClickListener(retryClickListener);
                actionButton.setText("START");
            } else {
                actionButton.setOnClickListener(finishClickListener);
                guideText.setText(firmwareUpToDateMsg);
                actionButton.setText("QUIT");
            }
        }
        currentVersionText.setText("Ver " + pen.getVersionText());
        newVersionText.setText(FirmwareVersion.getVersionText());
        statusMessage = getResources().getString(R.string.MSG_UPLOADING_FIRMWARE);
        // keep the screen on while the update screen is shown
        getActivity().getWindow().addFlags(128);
        // After the title is set, BackKeyHandler is registered as the activity's back-press
        // handler, so a back press during STARTED asks for confirmation before the transfer is
        // abandoned.
        updateNoteTitle("Firmware Update");
        ((Penhub2Activity)getActivity()).setBackPressHandler(this.backKeyHandler);
        return rootView;
    }

    @Override
    public void onDestroy() {
        // Clears the flag added in onCreateView before finalizing; finalizing may show an alert
        // toast for STARTED or INTERRUPTED.
        getActivity().getWindow().clearFlags(128);
        awaitListSignal();
        super.onDestroy();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Re-registered on every resume so that connect, disconnect and connect-failure events
        // reach handleUiMessage.
        setConnectListener(penListener);
        stopConnectThread();
    }

    /**
     * UpdateTask's post-execute step calls this once its loop ends. The null check covers a call
     * made before initOta.
     */
    public void updateScreenMetrics() {
        AppLog.c("FirmwareUpdateFragment", "OTA::OTADeInitialize() --------------------------------------");
        if(this.otaUpdater != null)
            this.otaUpdater.abort();
    }

    /**
     * Starts or restarts the update. It resets progress to 0 % and turns the button into CANCEL,
     * then executes the task; the task's onPreExecute creates the OtaManager.
     */
    final void notifyListWaiter() {
        AppLog.b("FirmwareUpdateFragment", "startUpdateTask() ==========================================");
        this.progressBar.setProgress(0);
        this.progressText.setText("0 %");
        this.guideText.setText(R.string.MSG_UPLOADING_FIRMWARE);
        this.actionButton.setOnClickListener(cancelClickListener);
        this.actionButton.setText("CANCEL");
        // A held task is reused; a fresh one is made once stopUpdateTask has cleared the field.
        if(this.updateTask == null) {
            this.updateTask = new UpdateTask(this);
        }
        // An AsyncTask runs at most once, and execute on a running or finished task throws
        // IllegalStateException. That exception is swallowed here, so the held task is left as it
        // was.
        try {
            this.updateTask.execute(new String[0]);
        } catch (Exception ignored) {
            ;
        }
    }

    /**
     * Settles how an update ends, based on the reason. COMPLETED sets DONE and turns the button
     * into OK for going back. Every other reason resets the UI through isPackageInstalled, stops
     * the transfer and sets INTERRUPTED.
     */
    void stopUpdateTask(AbortReason abortReason) {
        // Without a task nothing happens, so a disconnect that arrives after a cancel changes
        // nothing.
        if(this.updateTask != null) {
            AppLog.b("FirmwareUpdateFragment", "OTA:stopUpdateTask() =========================================");
            this.abortReason = abortReason;
            switch (abortReason)
            {
                // When this is reached from a disconnect in UPLOADED, onComplete has already set
                // transferDone, so the loop has ended without needing stopTransfer.
                case REASON_UPDATE_COMPLETED:
                    this.state = UpdateState.STATE_DONE;
                    this.guideText.setText(this.turnPowerOnMsg);
                    this.actionButton.setText("OK");
                    this.actionButton.setOnClickListener(new BackClickListener(this));
                    break;
                // isPackageInstalled reads updateTask, so it must run before the field is cleared
                // below.
                case REASON_SENDING_ERROR:
                    isPackageInstalled(getResources().getString(this.uploadingErrorMsg));
                    this.state = UpdateState.STATE_INTERRUPTED;
                    break;
                case REASON_USER_INTERRUPTED:
                    isPackageInstalled(getResources().getString(this.uploadingCancelledMsg));
                    this.state = UpdateState.STATE_INTERRUPTED;
                    break;
                case REASON_PEN_DISCONNECTED:
                    isPackageInstalled(getResources().getString(this.penDisconnectedMsg));
                    this.state = UpdateState.STATE_INTERRUPTED;
            }
            this.updateTask = null;
        }
    }

    /**
     * Resets the screen for a retry after an abort: it zeroes progress, puts the given text in
     * guideText and shows a RETRY button. It then stops the transfer and clears the task.
     */
    private void isPackageInstalled(String packagename) {
        this.progressBar.setProgress(0);
        this.progressText.setText("0 %");
        this.guideText.setText(packagename);
        this.actionButton.setOnClickListener(retryClickListener);
        this.actionButton.setText("RETRY");
        // stopTransfer sets cancelled and notifies the lock. This wakes the background loop so it
        // exits, and the task's post-execute step then aborts the OtaManager.
        this.updateTask.stopTransfer();
        this.updateTask = null;
        this.penManager.resetStreamListener();
    }

    /**
     * Runs from onDestroy. The alert toast appears only for STARTED or INTERRUPTED, because the
     * message stays empty for READY, UPLOADED and DONE.
     */
    private void awaitListSignal() {
        AppLog.b("FirmwareUpdateFragment", "OTA:: onOTAFinalize() - " + this.state.toString());
        this.requestOpMode((byte) 0, null);
        String message = "";
        switch (this.state)
        {
            case STATE_STARTED:
            case STATE_INTERRUPTED:
                message = this.getResources().getString(R.string.MSG_BODY_ALERT_TURNOFF_ON);
        }
        if (!message.isEmpty()) {
            Toast.makeText(getActivity(), message, Toast.LENGTH_LONG).show();
        }
    }

    @Override
    public void handleUiMessage(Message msg) {
        // PenStateListener sends these codes: 21 for connected, 22 for connect failed (which is
        // only logged) and 23 for disconnected.
        switch (msg.what) {
            case 21:
                AppLog.b("FirmwareUpdateFragment", "PEN:CONNECT - doHandleMessage() - Got MSG_ID_EVENT_CONNECTED");
                currentVersionText.setText("Ver " + pen.getVersionText());
                // A false result leaves the button as it was and only shows the up-to-date
                // message.
                if(!FirmwareVersion.isVersionSupported(pen.getVersionNumber())) {
                    guideText.setText(R.string.MSG_FIRMWARE_IS_UPTODATE);
                } else {
                    guideText.setText(R.string.MSG_BODY_WARNING_FW_UPDATE);
                    actionButton.setOnClickListener(retryClickListener);
                    actionButton.setText("START");
                    // Re-enables the button in case an earlier disconnect made it unclickable.
                    actionButton.setClickable(true);
                }
                Toast.makeText(getActivity(), "Pen is connected",Toast.LENGTH_SHORT).show();
                break;
            case 22:
                AppLog.b("FirmwareUpdateFragment", "PEN:CONNECT - doHandleMessage() - Got MSG_ID_EVENT_CONNECT_FAILED");
                break;
            case 23:
                AppLog.b("FirmwareUpdateFragment", "PEN:CONNECT - doHandleMessage() - Got MSG_ID_EVENT_DISCONNECTED");
                AppLog.c("FirmwareUpdateFragment", "OTA::onDisconnect() - *****************************************");
                AppLog.c("FirmwareUpdateFragment", "OTA::onDisconnect() - current state : " + this.state.toString());
                AppLog.c("FirmwareUpdateFragment", "OTA::onDisconnect() - *****************************************");
                // Every state handled here ends with the same sendRequest call carrying
                // penListener. STARTED first aborts the running transfer as a pen disconnect.
                if(this.state == UpdateState.STATE_STARTED) {
                    // Set before stopUpdateTask, so the background loop sees the interrupt as well
                    // as the cancel when it wakes.
                    this.interruptRequested = true;
                    this.stopUpdateTask(AbortReason.REASON_PEN_DISCONNECTED);
                    this.sendRequest(buildRegisteredPenInfo(), penListener, 1);
                } else if(this.state == UpdateState.STATE_UPLOADED) {
                    this.stopUpdateTask(AbortReason.REASON_UPDATE_COMPLETED);
                    this.sendRequest(buildRegisteredPenInfo(), penListener, 1);
                } else if(this.state == UpdateState.STATE_DONE) {
                    this.sendRequest(buildRegisteredPenInfo(), penListener, 1);
                } else if(this.state == UpdateState.STATE_READY || this.state == UpdateState.STATE_INTERRUPTED) {
                    AppLog.c("FirmwareUpdateFragment", "OTA::onDisconnect() - penConnect()");
                    this.sendRequest(buildRegisteredPenInfo(), penListener, 1);
                } else {
                    this.guideText.setText(R.string.MSG_PEN_IS_DISCONNECTED);
                    this.actionButton.setText("START");
                    this.actionButton.setClickable(false);
                }
                break;
        }
    }
}

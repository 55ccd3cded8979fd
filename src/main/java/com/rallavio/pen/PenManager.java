/*
 * Manages one pen link over BLE, HID or SPP transports. It registers Bluetooth broadcast
 * receivers, scans for BLE or classic devices depending on the pen type, bonds when needed, and
 * connects through a protocol handler chosen per pen type. It also relays the handler's callbacks
 * to listeners set by the app. Public connect, disconnect, scan and cancel requests do not change
 * the state directly: they post a QueuedAction to a StateMachineThread through postStateUpdate.
 * The package-level resolve and handle methods take a proposed next state and return the one to
 * use based on the current state, and reportState notifies the connect-state listener. Coordinate,
 * pen-up and pen-down callbacks become stream items offered to a StreamQueueThread, which is
 * created on demand.
 */
package com.rallavio.pen;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.os.Handler;
import android.util.Log;

import java.lang.reflect.Method;

import com.rallavio.lib.log.AppLog;
import com.rallavio.lib.pen2.PenProtocol;
import com.rallavio.lib.pen2.PenProtocolHandler;
import com.rallavio.lib.ble.BleInterface;
import com.rallavio.lib.hid.bluetooth.HidBluetoothManager;
import com.rallavio.lib.transport.spp.SppConnection;
import com.rallavio.lib.util.pageaddress.PageAddress;

/**
 * Extends PenInfo, so the manager's own address, pen type, model and size fields describe the pen
 * being connected. penConnect2 copies them from the target, and onPenIdentified fills them from
 * the pen's reply.
 */
public class PenManager extends PenInfo implements PenObserver, PenProtocol {
  /**
   * Shared protocol handler for the current transport. doConnect2 replaces it on each connect
   * according to the pen type, and it stays null until the first connect, so every command method
   * returns PEN_IS_NOT_READY until then.
   */
  static PenProtocolHandler adapterDriver;
  /**
   * Shared manager set by getInstance and cleared by finalizeManager. resolveBondingState,
   * resolveBondFailure and penScan2 call through it, so they need a live instance.
   */
  static PenManager instance = null;

  private static final String LOG_TAG = "PenManager";

  private Context context = null;

  private StreamQueueThread streamQueueThread = null;
  /**
   * Current state. getPenState reads it and penSetPenState2 writes it; penScan2 reads the field
   * directly. It starts at STATE_NONE.
   */
  private ManagerState penState = ManagerState.STATE_NONE;
  private IntentFilter adapterIntentFilter;
  /**
   * Set once an UpdateStateItem has been queued for the current stroke, either by a pen down or by
   * the first coordinate. While it is set, a zero pressure is replaced by the last nonzero one.
   */
  private boolean sessionPending = false;
  /**
   * True until the first coordinate after a connect, pen up, pen down or disconnect. That first
   * coordinate queues the stroke's UpdateStateItem.
   */
  private boolean firstSample = true;
  private byte lastPressure = 0;
  /**
   * STATE_NEW_SESSION is posted on the first coordinate only; this flag is cleared only by
   * resetStreamListener, so the post happens once per listener reset.
   */
  private boolean sessionStarted = false;
  private StatusCallback flowListener;
  /**
   * Subtracted from every coordinate in onCbCoord2, for whatever page follows setDocumentOffset.
   */
  private int offsetX = 0;
  private int offsetY = 0;
  /**
   * Marks a connect that must bond first. While it is set, a SCAN_DONE or BONDED report and an ACL
   * drop in BONDED lead to doConnect2. doConnect2 and resetPendingState clear it.
   */
  private boolean bondingRequested = false;

  //Scan variable
  BluetoothAdapter bluetoothAdapter = null;
  /**
   * Remote device for the connect address, set by penConnect2. The bonding and scan-done paths
   * dereference it, so they assume a connect request has already run.
   */
  BluetoothDevice targetDevice = null;
  /**
   * The bBonding argument of penConnect2. It is passed as wantBond on every doConnect2, but only
   * the ADP_611 transport receives it; the other two are given false.
   */
  private boolean classicBondFlag = false;
  /**
   * Passed as seq by every state-driven doConnect2 call. It is never reassigned in this class, so
   * those connects pass 1 rather than the seq given to penConnect2.
   */
  private int connectOpMode = 1;
  /**
   * Chooses the sendEvent path for disconnects: while false, every DISCONNECTED event posts
   * ACL_DISCONNECTED; while true, only an ADP_611 pen does.
   */
  boolean bleBondReady = false;

  /**
   * Created on the constructing thread, so that thread needs a Looper or the Handler constructor
   * throws. It is used to post the delayed BLE scan stop.
   */
  private Handler handler = null;


  //Listener
  PenEventListener streamListener = null;
  /**
   * Each receiver gets this manager. The constructor registers all five and finalizeManager
   * unregisters them.
   */
  BroadcastReceiver adapterStateReceiver = new AclReceiver(this);
  private BroadcastReceiver discoveryStartedReceiver = new DiscoveryStartReceiver(this);
  private BroadcastReceiver discoveryFinishedReceiver = new DiscoveryEndReceiver(this);
  private BroadcastReceiver deviceFoundReceiver = new DeviceFoundReceiver(this);

  private Object lock = new Object();
  private BroadcastReceiver bondStateReceiver = new BondStateReceiver(this);
  /**
   * Listener notified by reportState. It is set by penConnect2 when given one and by
   * setConnectStateListener2; without it, state changes are only logged.
   */
  private StateReasonListener connectStateListener;
  private boolean sampleReceived = false;
  private byte lastCommand = 0;
  /**
   * Becomes true when pen info arrives in onPenIdentified. It is cleared on disconnect and by
   * disconnectPen, and penGetBattery2 requires it together with STATE_CONNECTED.
   */
  boolean connected = false;

  private boolean scanBusy = false;

  /**
   * A new LeScanHandler is created for each BLE scan, and stopBleScan passes the latest one,
   * because stopLeScan stops only the scan started with that callback.
   */
  private android.bluetooth.BluetoothAdapter.LeScanCallback leScanCallback = null;


  private Thread workerThread = null;

  /**
   * Set when a scan request meets STATE_BONDING; the scan itself is not started then.
   */
  boolean classicScanRunning = false;

  /**
   * Each of the following listeners is stored by its request method and called from the matching
   * protocol callback. A new request replaces the earlier listener, and a null one silences the
   * callback.
   */
  private ValueListener memoryUsageListener;

  private ErrorListener batteryListener;

  private DeviceListener scanListener;
  private PenInfoListener penInfoListener;


  private SignalListener memoryClearListener;



  /**
   * One BondingTask instance, run on a fresh thread each time startBondThread starts a bond.
   */
  private Runnable bondingRunnable = new BondingTask(this);
  /**
   * postStateUpdate and notifyWorker call notify on this lock after queuing, so a thread waiting
   * on it wakes. notify wakes only one waiter.
   */
  Object workerLock = new Object();
  boolean workerSignaled = false;
  private ShortListener modeListener;
  private ByteCallback soundListener;
  private DataCallback idleSleepListener;
  private DataCallback connectSleepListener;
  private FlagListener noConnectAlarmListener;
  private ManagerCallback sleepNotifyListener;
  private ManagerState pendingState = ManagerState.STATE_NONE;
  private ConnectionReason pendingReason = ConnectionReason.REASON_NONE;
  private PenAction pendingAction = PenAction.NONE;
  /**
   * Device handed to the scan listener by reportFoundDevice, which clears it after reporting while
   * scanning.
   */
  BluetoothDevice foundDevice = null;
  Thread mainThread = null;

  /**
   * Receives every QueuedAction through enqueue and runs on mainThread.
   */
  public StateMachineThread stateTask = new StateMachineThread(this);



  /////////////////////////////////////////////////////////////////////////////////////////////////////
  //

  public PenManager(Context appContext) {

    context = appContext;

    // adapterIntentFilter must exist before the first registerReceiver call below uses it.
    initIntentFilter();

    // This receiver gets adapter on/off changes plus ACL connect and disconnect broadcasts; the
    // other four each get one action.
    context.registerReceiver(adapterStateReceiver, adapterIntentFilter);

    context.registerReceiver(discoveryStartedReceiver, new IntentFilter(BluetoothAdapter.ACTION_DISCOVERY_STARTED));
    context.registerReceiver(deviceFoundReceiver, new IntentFilter(BluetoothDevice.ACTION_FOUND));
    context.registerReceiver(discoveryFinishedReceiver, new IntentFilter(BluetoothAdapter.ACTION_DISCOVERY_FINISHED));
    context.registerReceiver(bondStateReceiver, new IntentFilter(BluetoothDevice.ACTION_BOND_STATE_CHANGED));

    // getDefaultAdapter returns null on a device without Bluetooth, and several methods here call
    // the adapter without a null check.
    bluetoothAdapter = BluetoothAdapter.getDefaultAdapter();

    handler = new Handler();

    // The state thread starts before the inherited pen info is reset, so it is already running
    // when the first request is posted.
    startMainThread();

    super.reset();


  }


  ////////////////////////////////////////////////////////////////////////////////////////////////////
  //
  private void shutdownQueue() {
    // Stops the stream queue and drops the reference. enqueueStreamItem builds a new one when the
    // next item arrives.
    if (streamQueueThread != null) {

      streamQueueThread.shutdown();
      streamQueueThread = null;

      AppLog.e(LOG_TAG, "[StreamQueue]=====================================");
      AppLog.e(LOG_TAG, "[StreamQueue]                                    =");
      AppLog.e(LOG_TAG, "[StreamQueue] stop queueThread:                  =");
      AppLog.e(LOG_TAG, "[StreamQueue]                                    =");
      AppLog.e(LOG_TAG, "[StreamQueue]=====================================");
    }
  }


  ////////////////////////////////////////////////////////////////////////////////////////////////////
  //
  private boolean isBluetoothEnabled() {


    // Starts true, so a device with no adapter passes this check: null adapter gives true, adapter
    // off gives false.
    boolean res = true;

    BluetoothAdapter mBtAdapter = BluetoothAdapter.getDefaultAdapter();

    if (mBtAdapter != null)
      res = mBtAdapter.isEnabled();

    return res;
  }


  /////////////////////////////////////////////////////////////////////////////////////////////////////////////
  //
  private void fetchBleAdapter() {

    AppLog.e(LOG_TAG, "PEN:CONNECT:BOND - getBluetoothAdapter() for BLE");


    // BLE connects use the adapter from BluetoothManager instead of the default one fetched first
    // in penConnect2.
    BluetoothManager bm = (BluetoothManager) context.getSystemService(Context.BLUETOOTH_SERVICE);

    bluetoothAdapter = bm.getAdapter();

  }


  ////////////////////////////////////////////////////////////////////////////////////////////////
  //
  private CommandResult requestNewSession() {

    AppLog.i(LOG_TAG, "PEN:CMD - penNewSessionReq()");


    // Nothing can be requested before a connect has chosen a driver.
    if (adapterDriver == null) {

      return CommandResult.PEN_IS_NOT_READY;
    }

    AppLog.i(LOG_TAG, "PEN:CMD - penNewSessionReq() - mbGotNewSession? " + connected);

    // The retry task runs on its own thread and is not awaited, so CMD_OK here only means it was
    // started.
    new Thread(new PenInfoRetryTask(this)).start();

    return CommandResult.CMD_OK;
  }




////////////////////////////////////////////////////////////////////////////////////////////////////
//


  public void requestDisconnect(){
    AppLog.i(LOG_TAG, "PEN:CONNECT:DISC - penDisconnect()");
    // Only queues the request; the state becomes DISCONNECTING when the state thread processes the
    // item.
    postStateUpdate(PenAction.DISCONNECT, ManagerState.STATE_DISCONNECTING, null);

  }

  public void cancelConnect(){
    AppLog.i(LOG_TAG, "PEN:CACCEL - penCancelConnect()");
    // Queued like a disconnect, with STATE_CONNECT_CANCELLING as the proposed state.
    postStateUpdate(PenAction.CANCEL, ManagerState.STATE_CONNECT_CANCELLING, null);

  }


  ///////////////////////////////////////////////////////////////////////////////////////////////
  //

  synchronized public void finalizeManager() {

    AppLog.e(LOG_TAG, "PEN:CONNECT - ++++++++++++++++++++++++++++++++++++++++++++++++");
    AppLog.e(LOG_TAG, "PEN:CONNECT - +                                              +");
    AppLog.e(LOG_TAG, "PEN:CONNECT - +          Finalize PenStreamManger            +");
    AppLog.e(LOG_TAG, "PEN:CONNECT - +                                              +");
    AppLog.e(LOG_TAG, "PEN:CONNECT - ++++++++++++++++++++++++++++++++++++++++++++++++");

    // All work is guarded by instance, so a second call does nothing.
    if (instance != null) {

      try {
        // Unregistering a receiver that is not registered throws IllegalArgumentException; the
        // exception is only logged.
        context.unregisterReceiver(adapterStateReceiver);
        context.unregisterReceiver(discoveryStartedReceiver);
        context.unregisterReceiver(deviceFoundReceiver);
        context.unregisterReceiver(discoveryFinishedReceiver);
        context.unregisterReceiver(bondStateReceiver);
      } catch (Exception e) {
        AppLog.e(LOG_TAG, "PEN:CONNECT - finalize exception --> " + e.getMessage());
      }

      if (adapterDriver != null) {
        adapterDriver.stopSession();
      }

      shutdownQueue();

      // Wakes a thread waiting on workerLock after the queue is stopped.
      signalWorker();

      // After this, getInstance builds a fresh manager and registers the receivers again.
      instance = null;
    }
  }



  ///////////////////////////////////////////////////////////////////////////////////////////////
  //
  private int onCbConnected2() {

    AppLog.d(LOG_TAG, "PEN:CONNECT:DEBUG - onCbConnected()");

    // A repeated connected event while already CONNECTED is only logged; the queue and session are
    // started just once.
    if (getPenState() == ManagerState.STATE_CONNECTED) {
      AppLog.e(LOG_TAG, "PEN:CONNECT:DEBUG - already connected!!!");
    } else {



      // The stream queue is started before the session request, and the stroke flags are reset so
      // the first coordinate opens a stroke.
      startStreamQueue();

      requestNewSession();

      firstSample = true;
      sessionPending = false;

    }

    return 0;
  }


  ///////////////////////////////////////////////////////////////////////////////////////////////
  //
  private int onCbDisconnected2() {

    AppLog.e(LOG_TAG, "PEN:CONNECT:DEBUG: - onCbDisconnected() ----------------------");


    // Resetting firstSample makes the first coordinate after a reconnect start a new stroke.
    firstSample = true;
    connected = false;

    // Goes through the same stream queue as coordinates, and recreates it if it had been shut
    // down.
    enqueueStreamItem(new DisconnectItem(this));

    return 0;
  }




  ///////////////////////////////////////////////////////////////////////////////////////////////
  //
  // Drops the pending connect: no bonding result connects later and the transport lets its link
  // attempt go. A cancelled connect then follows CANCELLING with DISCONNECTED, from which the next
  // connect is taken.
  private void resetPendingState(){

    bondingRequested = false;

    if (adapterDriver != null) {
      // Lets the transport drop its link attempt even if no connect had been sent yet.
      adapterDriver.onReset();
    }

    // Posting DISCONNECTED only from CONNECTING leaves the other states' target to the caller.
    if (getPenState() == ManagerState.STATE_CONNECTING) {
      postStateUpdate(PenAction.UPDATE_STATE, ManagerState.STATE_DISCONNECTED, null);
    }
  }

  private void startMainThread(){

      // Thread for the state machine; started once per manager from the constructor.
      mainThread = new Thread(stateTask);
      mainThread.start();

  }



  ///////////////////////////////////////////////////////////////////////////////////////////////////////////
  //
  private void signalWorker() {

    // The flag is also set again in notifyWorker. Both writes happen outside workerLock.
    workerSignaled = true;
    notifyWorker();

  }

  private void notifyWorker() {

    workerSignaled = true;

    synchronized (workerLock) {
      workerLock.notify();
    }

  }


  private boolean startClassicScan() {

    boolean res = false;

    if (bluetoothAdapter != null) {
      AppLog.i(LOG_TAG, "PEN:CONNECT:SCAN - Start scan class device -------------------------");
      // Discovery runs asynchronously; found devices and the end of discovery arrive through the
      // ACTION_FOUND and DISCOVERY_FINISHED receivers. The result is true whenever an adapter
      // exists, whatever startDiscovery returns.
      bluetoothAdapter.startDiscovery();

      res = true;
    }

    return res;

  }

  private void cancelClassicScan() {

    if (bluetoothAdapter != null) {
      AppLog.i(LOG_TAG, "PEN:CONNECT:SCAN - Cancel scan class device ------------------------");
      bluetoothAdapter.cancelDiscovery();
    }
  }


  private boolean startBleScan() {
    boolean res = false;

    // Without the BLE feature no scan is started and false is returned.
    if (context.getPackageManager().hasSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE)) {

      leScanCallback = new LeScanHandler(this);

      AppLog.i(LOG_TAG, "PEN:CONNECT:SCAN - doScanBleDevice() --------------------");
      // startLeScan returns false when the scan could not be started, and that value is returned.
      res = bluetoothAdapter.startLeScan(leScanCallback);

    }

    return res;
  }

  private void stopBleScan() {

    if (bluetoothAdapter != null) {
      AppLog.i(LOG_TAG, "PEN:CONNECT:SCAN - doCancelScanBleDevice() -------------- in state of " + getPenState());
      // Uses the callback of the latest startBleScan; if none was started, it is still null.
      bluetoothAdapter.stopLeScan(leScanCallback);
    }

  }


  ///////////////////////////////////////////////////////////////////////////////////////////////


  public void disconnectPen() {

    AppLog.i(LOG_TAG, "PEN:CONNECT:DISC - penDisconnect() - current State: " + getPenState());

    // Before any connect has set a driver, this does nothing.
    if (adapterDriver != null) {

      // DISCONNECTED and DISCONNECTING only log, and CONNECTING is turned into a queued cancel.
      // Any other state resets the driver and clears connected at once, without posting a state.
      if (getPenState() == ManagerState.STATE_DISCONNECTED) {

        AppLog.e(LOG_TAG, "PEN:CONNECT:DISC - penDisconnect() - pen is already disconnected");
      } else if (getPenState() == ManagerState.STATE_DISCONNECTING) {

        AppLog.e(LOG_TAG, "PEN:CONNECT:DISC - penDisconnect() - disconnecting is on-going");
      } else if (getPenState() == ManagerState.STATE_CONNECTING) {

        AppLog.e(LOG_TAG, "PEN:CONNECT:DISC - penDisconnect() - cancelling connect req");

        cancelConnect();

      } else {

        adapterDriver.onReset();
        connected = false;
      }

    }
  }


  //////////////////////////////////////////////////////////////////////////////////////////////////////////////////
  //
  private PenCommandResult validateConnect(PenInfo target, StateReasonListener stateListener, int seq) {

    // Checks run in order and the first failure decides the result. A disabled adapter also posts
    // STATE_BLUETOOTH_OFF.
    PenCommandResult res = PenCommandResult.CMD_OK;

    if (!isBluetoothEnabled()) {

      postStateUpdate(PenAction.UPDATE_STATE, ManagerState.STATE_BLUETOOTH_OFF, null);

      res = PenCommandResult.CMD_FAILED_BLUETOOTH_OFF;
    } else if (target == null) {

      AppLog.e(LOG_TAG, "PEN:CONNECT - IsConnectable? NO ------> target pen is null");
      res = PenCommandResult.CMD_FAILED_INVALID_PARAMETER;
    } else if (target.address == null) {

      AppLog.e(LOG_TAG, "PEN:CONNECT - IsConnectable? NO ------> target address is null");
      res = PenCommandResult.CMD_FAILED_INVALID_PARAMETER;
    } else if (target.address.equals("00:00:00:00:00:00")) {

      AppLog.e(LOG_TAG, "PEN:CONNECT - IsConnectable? NO ------> target address is invalid");
      res = PenCommandResult.CMD_FAILED_INVALID_PARAMETER;
    } else if (target.address.length() != new String("00:00:00:00:00:00").length()) {

      AppLog.e(LOG_TAG, "PEN:CONNECT - IsConnectable? NO ------> target address is invalid");
      res = PenCommandResult.CMD_FAILED_INVALID_PARAMETER;
    } else if (getPenState() != ManagerState.STATE_BOND_FAILED
        && getPenState() != ManagerState.STATE_CONNECT_FAILED
        && getPenState() != ManagerState.STATE_DISCONNECTED
        && getPenState() != ManagerState.STATE_NONE
        && getPenState() != ManagerState.STATE_SCAN_DONE
        && getPenState() != ManagerState.STATE_SCANNING
        && getPenState() != ManagerState.STATE_BLUETOOTH_OFF
        ) {

      AppLog.e(LOG_TAG, "PEN:CONNECT - IsConnectable? NO ------> Invalid state ---> " + getPenState());

      res = PenCommandResult.CMD_FAILED_INVALID_PEN_STATE;

    } else if (target.penType == PenType.UNKNOWN_PEN) {

      AppLog.e(LOG_TAG, "PEN:CONNECT - IsConnectable? NO ------> pen type is unknown");
      res = PenCommandResult.CMD_FAILED_INVALID_PEN_TYPE;

    }


    return res;


  }

  //////////////////////////////////////////////////////////////////////////////////////////////////////////////////
  //
  private PenCommandResult doConnect2(StateReasonListener connectListener, boolean wantBond, int seq) {

    AppLog.i(LOG_TAG, "PEN:CONNECT - doConnect() - BT Address: " + getAddress());
    AppLog.i(LOG_TAG, "PEN:CONNECT - doConnect() - Pen Type  : " + getPenType());

    // This connect answers any bonding request, so later scans and link drops do not connect again.
    bondingRequested = false;

    // The pen type picks the transport: ADP_611 uses BLE, ADP_601 uses HID and ADP_612 uses SPP.
    // Any other type leaves adapterDriver unchanged, sends no connect, and still returns CMD_OK.
    if (getPenType() == PenType.ADP_611) {


      // The chosen transport becomes the shared adapterDriver, which the command methods use
      // afterwards.
      adapterDriver = BleInterface.getInstance(context);

      try {

        adapterDriver.connect2(getAddress(), this, wantBond, seq);
      } catch (Exception e) {
        // Connect exceptions are printed and reported as a connect failure. doConnect2 returns
        // CMD_OK regardless, and the outcome arrives through sendEvent.
        e.printStackTrace();
        sendEvent(ManagerState.STATE_CONNECT_FAILED, ConnectionReason.REASON_NONE);
      }

    } else if (getPenType() == PenType.ADP_601) {

      adapterDriver = HidBluetoothManager.getInstance(context);

      try {
        adapterDriver.connect2(getAddress(), this, false, seq);
      } catch (Exception e) {
        e.printStackTrace();
        sendEvent(ManagerState.STATE_CONNECT_FAILED, ConnectionReason.REASON_NONE);
      }

    } else if (getPenType() == PenType.ADP_612) {

      adapterDriver = SppConnection.getInstance(context);

      try {

        adapterDriver.connect2(getAddress(), this, false, seq);
      } catch (Exception e) {
        e.printStackTrace();
        sendEvent(ManagerState.STATE_CONNECT_FAILED, ConnectionReason.REASON_NONE);
      }

    }

    return PenCommandResult.CMD_OK;

  }


////////////////////////////////////////////////////////////////////////////////////////////////////////////////////
  //
  public static synchronized PenManager getInstance(Context context) {

    // The context is used only on the first call. A null context before any instance exists
    // returns null.
    if (instance == null) {

      if (context != null) {
        instance = new PenManager(context);
      }
    }

    return instance;
  }

  //////////////////////////////////////////////////////////////////////////////////////////////////////////////////
  //
  void startBonding(BluetoothDevice target) {

    // ADP_611 bonds through the public createBond with a pairing confirmation; every other type
    // bonds through reflection.
    if (getPenType() == PenType.ADP_611) {
      createBleBond(target);
    } else {
      createClassicBond(target);
    }

  }


  //////////////////////////////////////////////////////////////////////////////////////////////////////////////////
  //

  void postStateUpdate(PenAction action, ManagerState newState, ConnectionReason reason) {


    // Null arguments are normalized; a null state means keep the current state, so an item always
    // carries a concrete target.
    if (reason == null) {
      reason = ConnectionReason.REASON_NONE;
    }

    if (action == null) {
      action = PenAction.NONE;
    }

    if (newState == null) {
      newState = getPenState();
    }


    QueuedAction item = new QueuedAction(this, action, newState, reason);


    // The item is queued before the lock is notified, so a woken waiter finds it.
    stateTask.enqueue(item);

    synchronized (workerLock) {
      workerLock.notify();
    }

  }
  /////////////////////////////////////////////////////////////////////////////////////////////////////////////
  //
  void updateState(PenAction action) {
    // Posts the action with the current state and no reason.
    postStateUpdate(action, null, null);
  }


  ///////////////////////////////////////////////////////////////////////////////////////////////////////////////
  //
  private boolean enqueueStreamItem(StreamQueueItem item) {

    boolean res = false;

    // If the queue was shut down it is recreated here, so stream items after a disconnect still
    // get a consumer. The result is whatever offer returns.
    if (streamQueueThread != null) {
      res = streamQueueThread.offer(item);
    } else {
      Log.e(LOG_TAG, "[StreamQueue] re-create Queue thread");
      startStreamQueue();
      res = streamQueueThread.offer(item);
    }

    return res;
  }

  ///////////////////////////////////////////////////////////////////////////////////////////////////////////////
  //
  private boolean isBonded2(String address) {

    boolean res = false;

    // getRemoteDevice throws IllegalArgumentException for an address that is not a valid Bluetooth
    // address; a null address simply gives false.
    if (address != null) {
      BluetoothDevice target = bluetoothAdapter.getRemoteDevice(address);

      AppLog.i(LOG_TAG, "PEN:CONNECT:BOND - isBonded() ? " + target.getBondState());

      if (target.getBondState() == BluetoothDevice.BOND_BONDED) {
        res = true;
      }
    }

    return res;

  }

  ///////////////////////////////////////////////////////////////////////////////////////////////////////////////
  //
  ManagerState resolveBondingState(ManagerState nextState) {

    // Undoes whatever step is in progress: scanning stops and yields SCAN_DONE, bonding removes
    // the bond, and connecting drops the pending connect. Other states return nextState unchanged;
    // the order of the case labels does not affect which one matches.
    switch (getPenState()) {


      case STATE_SCAN_STARTED:
      case STATE_SCANNING:

        stopScanForType(instance.getPenType());

        nextState = ManagerState.STATE_SCAN_DONE;
        break;


      case STATE_BONDING:

        cancelBond(targetDevice);

        break;


      default:

        break;
      case STATE_CONNECTING:

        resetPendingState();

        break;

    }

    return nextState;
  }

/////////////////////////////////////////////////////////////////////////////////////////////////////////

  ManagerState handleAclDisconnected(ManagerState nextState, ConnectionReason reason) {

    AppLog.e(LOG_TAG, "PEN:STATE:X - ACL_DISCONNECTED --> input state -----> " + nextState);

    // A drop while linked or linking ends in DISCONNECTED and queues a DisconnectItem. In BONDED,
    // a requested bond turns the drop into the cue to connect, for example BONDED with
    // bondingRequested gives CONNECTING. Other states keep nextState.
    switch (getPenState()) {


      case STATE_CONNECTED:
      case STATE_DISCONNECTING:
      case STATE_CONNECTING:
        nextState = ManagerState.STATE_DISCONNECTED;

        onCbDisconnected2();

        break;



      case STATE_BONDED:

        if (bondingRequested) {

          doConnect2(connectStateListener, classicBondFlag, connectOpMode);
          nextState = ManagerState.STATE_CONNECTING;

          break;
        } else {

          nextState = ManagerState.STATE_DISCONNECTED;

          break;
        }

        default:
          break;


    }

    AppLog.e(LOG_TAG, "PEN:STATE:X - ACL_DISCONNECTED --> return state -----> " + nextState);

    return nextState;
  }


  private void createBleBond(BluetoothDevice target) {

    AppLog.i(LOG_TAG, "PEN:CONNECT:BOND - doBLEBonding() - Start Pairing...");

    // createBond only starts pairing; the outcome arrives through the bond-state receiver.
    // setPairingConfirmation needs a privileged permission, so the SecurityException is logged and
    // ignored.
    target.createBond();
    try {
      target.setPairingConfirmation(true);
    } catch (SecurityException e) {
      AppLog.i(LOG_TAG, e.toString());
    }

  }

////////////////////////////////////////////////////////////////////////////////////////////////////
  //

  private void createClassicBond(BluetoothDevice target) {

    Method m = null;

    try {
      AppLog.i(LOG_TAG, "PEN:CONNECT:BOND - doBTClassicBonding() - Start Pairing...");

      // createBond is called by reflection and only starts pairing, so the "finished" log means
      // the call returned, not that bonding completed. Any failure is only logged.
      m = target.getClass().getMethod("createBond", (Class[]) null);
      m.invoke(target, (Object[]) null);

      AppLog.i(LOG_TAG, "PEN:CONNECT:BOND - doBonding() - Pairing finished.");
    } catch (Exception e) {
      AppLog.e(LOG_TAG, "PEN:CONNECT:BOND - doBonding()" + e.getMessage());
    }


  }

  ///////////////////////////////////////////////////////////////////////////////////////////////////////////////
  //
  ManagerState resolveDisconnectState(ManagerState nextState) {

    // States with no link yet end in DISCONNECTED. A connected pen is reset through disconnectPen
    // and proposed as DISCONNECTING. The pre-link states also drop any pending bond or connect
    // first. CONNECT_FAILED and the other unlisted states keep nextState.
    switch (getPenState()) {

      default:
        break;


      case STATE_SCAN_STARTED:
      case STATE_SCANNING:
      case STATE_SCAN_DONE:
      case STATE_BOND_FAILED:
      case STATE_DISCONNECTING:

        nextState = ManagerState.STATE_DISCONNECTED;

        break;


      case STATE_CONNECTED:
        disconnectPen();

        nextState = ManagerState.STATE_DISCONNECTING;

        break;

      case STATE_NONE:
      case STATE_BONDING:
      case STATE_BONDED:
      case STATE_CONNECTING:
      case STATE_DISCONNECTED:

        resetPendingState();

        nextState = ManagerState.STATE_DISCONNECTED;
    }

    return nextState;

  }

  /////////////////////////////////////////////////////////////////////////////////////////////////////////////
  //
  final void reportState(ManagerState newState, ConnectionReason reason) {


    // A null state is ignored.
    if (newState != null) {



      if (reason == null) {
        reason = ConnectionReason.REASON_NONE;
      }


      // With a listener, the incoming state is stored and reported first, so the second report
      // below fires only when the switch derived a different state. Without a listener, the
      // incoming state is stored only by the comparison below.
      if (connectStateListener != null) {

        AppLog.i(LOG_TAG, "PEN:CONNECT:ACTION:REPORT 1111 ------------->  " + newState);

        penSetPenState2(newState);

        connectStateListener.onStateChanged(newState, reason);

      } else {
        AppLog.i(LOG_TAG, "PEN:CONNECT:X - from PenManager - STATUS 111 ----->  error due to ConnectStateListener is null");
      }


      // Derives a follow-up state. SCAN_DONE with a requested bond gives BONDING, or CONNECTING if
      // the pen is already bonded; BONDED with a requested bond gives CONNECTING; CONNECT_FAILED
      // gives DISCONNECTED. For example, CONNECT_FAILED is reported and then DISCONNECTED.
      switch (newState) {

        default:
          break;

        case STATE_SCAN_DONE:

          if (bondingRequested) {

            // targetDevice must already be set by penConnect2 when a bond was requested.
            if (!isBonded2(targetDevice.getAddress())) {

              startBondThread(targetDevice);

              newState = ManagerState.STATE_BONDING;

            } else {

              doConnect2(connectStateListener, classicBondFlag, connectOpMode);

              newState = ManagerState.STATE_CONNECTING;
            }

            break;
          } else {

            newState = ManagerState.STATE_SCAN_DONE;

            break;
          }

        case STATE_BONDED:

          if (bondingRequested) {

            doConnect2(connectStateListener, classicBondFlag, connectOpMode);

            newState = ManagerState.STATE_CONNECTING;

            break;
          } else {

            break;
          }

        case STATE_CONNECT_FAILED:

          newState = ManagerState.STATE_DISCONNECTED;
          break;


      }




      AppLog.e(LOG_TAG, "PEN:CONNECT:X - from PenManager - UPDATE CHANGE from " + getPenState() + " TO " + newState);

      if (newState != getPenState()) {

        penSetPenState2(newState);


        if (connectStateListener != null) {

          AppLog.i(LOG_TAG, "PEN:CONNECT:ACTION:REPORT 2222 ------------->  " + newState);
          connectStateListener.onStateChanged(newState, reason);
        } else {
          AppLog.i(LOG_TAG, "PEN:CONNECT:X - from PenManager - STATUS 222 ----->  error due to ConnectStateListener is null");
        }
      }

    }

  }


  private void stopScanForType(PenType type) {

    // Any type other than ADP_611 cancels classic discovery.
    if (type == PenType.ADP_611) {
      stopBleScan();
    } else {
      cancelClassicScan();
    }
  }


  /////////////////////////////////////////////////////////////////////////////////////////////////////////////////
  //
  private boolean startScanForType(PenType type) {

    boolean res = false;

    if (type == PenType.ADP_601 || type == PenType.ADP_612) {

      res = startClassicScan();
    } else if (type == PenType.ADP_611) {

      // For ADP_611, a ScanStopTask is posted to run 10000 ms later, so a BLE scan ends after ten
      // seconds unless it is stopped earlier. Types other than the three listed start nothing and
      // return false.
      handler.postDelayed(new ScanStopTask(this), 10000);
      res = startBleScan();
    }

    return res;
  }


  ManagerState resolveBondingStart(ManagerState next) {

    // From an idle or failed state, an unbonded pen gets a requested bond and BONDING; a bonded
    // pen is connected at once and next is returned unchanged. BONDED connects directly, and other
    // states are left alone.
    switch (getPenState()) {

      case STATE_SCANNING:
        // Uses the penType field directly, unlike the other stops, which go through getPenType.
        stopScanForType(penType);
        // falls through to the bond check below

      case STATE_NONE:
      case STATE_BLUETOOTH_OFF:
      case STATE_SCAN_DONE:
      case STATE_BOND_FAILED:
      case STATE_CONNECT_FAILED:
      case STATE_DISCONNECTED:

        if (!isBonded2(targetDevice.getAddress())) {

          bondingRequested = true;

          startBondThread(targetDevice);

          next = ManagerState.STATE_BONDING;

        } else {

          doConnect2(connectStateListener, classicBondFlag, connectOpMode);


        }

        break;

      case STATE_BONDED:

        doConnect2(connectStateListener, classicBondFlag, connectOpMode);

        break;

      default:
        break;


    }

    return next;

  }



  ///////////////////////////////////////////////////////////////////////////////////////////////////////////////
  //
  private void cancelBond(BluetoothDevice target) {

    Method m = null;

    AppLog.i(LOG_TAG, "PEN:CONNECT:BOND - doCancelBonding() " + target.getName());

    try {

      // removeBond is called by reflection; any failure is only logged.
      m = target.getClass().getMethod("removeBond", (Class[]) null);
      m.invoke(target, (Object[]) null);

    } catch (Exception e) {
      AppLog.e(LOG_TAG, e.getMessage());
    }


  }


  ManagerState resolveBondFailure(ManagerState next) {

    // Sets bondingRequested and starts bonding again from NONE, DISCONNECTED or SCAN_DONE. From a
    // scan it only stops scanning, so the later SCAN_DONE report in reportState starts the bond.
    // The proposed state is returned unchanged.
    switch (getPenState()) {

      case STATE_NONE:
      case STATE_DISCONNECTED:


        bondingRequested = true;

        startBondThread(targetDevice);

        break;

      case STATE_SCANNING:
      case STATE_SCAN_STARTED:

        bondingRequested = true;

        stopScanForType(instance.getPenType());

        break;

      case STATE_SCAN_DONE:


        bondingRequested = true;

        startBondThread(targetDevice);

        break;
      default:
        break;

    }

    return next;

  }


  private boolean startBondThread(BluetoothDevice target) {

    boolean res = false;

    AppLog.i(LOG_TAG, "PEN:CONNECT:BOND:THREAD - doBondingThread() - entered");

    if (target != null) {

      // No new thread is started while the device is already bonding, yet the result is still
      // true; only a null device gives false.
      if (target.getBondState() != BluetoothDevice.BOND_BONDING) {

        new Thread(bondingRunnable).start();
      }

      res = true;
    } else {

      AppLog.e(LOG_TAG, "PEN:CONNECT:BOND:THREAD - doBondingThread() - target device is null");
    }

    return res;
  }

  ////////////////////////////////////////////////////////////////////////////////////////////////////////////
  //
  final ManagerState reportFoundDevice(ManagerState nextState) {

    ManagerState thisState = getPenState();

    // Devices are reported only while SCANNING and only when they have a name, so unnamed devices
    // are dropped. foundDevice is cleared in SCANNING and kept in other states.
    switch (getPenState()) {

      case STATE_SCANNING:


        AppLog.i(LOG_TAG, "PEN:STATE: - report the found device ....");

        if (foundDevice != null && foundDevice.getName() != null && scanListener != null) {

          AppLog.i(LOG_TAG, "PEN:CONNECT:SCAN - founded Addr : " + (foundDevice.getAddress() == null));
          AppLog.i(LOG_TAG, "PEN:CONNECT:SCAN - founded Name : " + foundDevice.getName());

          scanListener.onDevice(foundDevice);

        }

        foundDevice = null;

        break;

      default:
        break;


    }

    return nextState;
  }

  ///////////////////////////////////////////////////////////////////////////////////////////////////////////
  //
  final ManagerState resolveCancelState(ManagerState nextState) {

    ManagerState thisState = getPenState();

    // While scanning, the scan is stopped and the proposed state is kept. Any other state returns
    // the current state, so a cancel during CONNECTING leaves CONNECTING.
    switch (getPenState()) {

      case STATE_SCANNING:
      case STATE_SCAN_STARTED:

        stopScanForType(penType);

        break;

      default:

        nextState = thisState;

        break;
    }

    return nextState;
  }


  ////////////////////////////////////////////////////////////////////////////////////////////////////////
  //
  final ManagerState resolveScanningState(ManagerState nextState) {

    // From idle or failed states, the scan is started for the current type and SCANNING is
    // returned even if the start failed. During BONDING only classicScanRunning is set.
    switch (getPenState()) {

      case STATE_NONE:
      case STATE_DISCONNECTED:
      case STATE_SCAN_DONE:
      case STATE_CONNECT_FAILED:
      case STATE_BOND_FAILED:
        startScanForType(getPenType());
        nextState = ManagerState.STATE_SCANNING;
        break;

      case STATE_BONDING:
        classicScanRunning = true;
        break;

      default:
        break;

    }

    return nextState;
  }

  ////////////////////////////////////////////////////////////////////////////////////////////////////////
  //
  final ManagerState passThroughState(ManagerState nextState) {

    // Returns the proposed state as given, whatever the current state is.
    switch (getPenState()) {

      default:
        break;

    }

    return nextState;
  }

  ////////////////////////////////////////////////////////////////////////////////////////////////////////
  //
  private void initIntentFilter() {

    // One filter covers adapter on/off and ACL connect and disconnect for adapterStateReceiver.
    adapterIntentFilter = new IntentFilter(BluetoothAdapter.ACTION_STATE_CHANGED);
    adapterIntentFilter.addAction(BluetoothDevice.ACTION_ACL_CONNECTED);
    adapterIntentFilter.addAction(BluetoothDevice.ACTION_ACL_DISCONNECTED);

  }


  //////////////////////////////////////////////////////////////////////////////////////////////////
  //
  private void startStreamQueue() {

    AppLog.e(LOG_TAG, "[StreamQueue]==========================================");
    AppLog.e(LOG_TAG, "[StreamQueue] QueueThreadStart() ");

    // Does nothing if a queue already exists. The thread is named before it is started.
    if (streamQueueThread != null) {
      AppLog.e(LOG_TAG, "[StreamQueue] queueThread is exsited " + streamQueueThread.getId() + " this --> " + this);
    } else {
      streamQueueThread = new StreamQueueThread(this);
      streamQueueThread.nameThread(this);

      AppLog.e(LOG_TAG, "[StreamQueue]                                         =");
      AppLog.e(LOG_TAG, "[StreamQueue] Create queueThread: " + streamQueueThread.getId() + " this --> " + this);
      AppLog.e(LOG_TAG, "[StreamQueue]                                         =");
      AppLog.e(LOG_TAG, "[StreamQueue]==========================================");

      streamQueueThread.start();
    }
  }


  //////////////////////////////////////////////////////////////////////////////////////////////////////
  //
  public int onCbCoord2(long timestamp, long pageAddress, short x, short y, byte pressure, byte seq) {

    // Posted on the first coordinate after a listener reset, whatever the stroke state.
    if (!sessionStarted) {

      AppLog.i(LOG_TAG, "PEN:CMD:STREAM - onCbCoord() - Send new session");


      postStateUpdate(PenAction.UPDATE_STATE, ManagerState.STATE_NEW_SESSION, null);

      sessionStarted = true;
    }

    // The first coordinate of a stroke queues an UpdateStateItem, unless a pen down already did so
    // and left sessionPending set.
    if (firstSample) {

      if (!sessionPending) {

        UpdateStateItem item = new UpdateStateItem(this, seq);
        enqueueStreamItem(item);

        sessionPending = true;
      }

      firstSample = false;
    }

    // the document offset is applied to the two short coordinates
    short shiftedX = (short) (x - offsetX);
    // The subtraction is done in int and cast back to short, so it wraps: x 100 with offset 200
    // gives -100, and x 32767 with offset -1 gives 32768, which wraps to -32768.
    short shiftedY = (short) (y - offsetY);

    // lastPressure holds the most recent nonzero pressure. For samples with pressure 3, 0, 0 while
    // sessionPending is set, the queued values become 3, 3, 3.
    if (lastPressure == 0 && pressure > 0) {
      lastPressure = pressure;
    }

    if (sessionPending && pressure == 0) {
      pressure = lastPressure;
    }

    AclConnectedItem item = new AclConnectedItem(this, timestamp, pageAddress, shiftedX, shiftedY, pressure, seq, false);
    enqueueStreamItem(item);

    // Stores the possibly substituted pressure, so a zero is stored only while no session is
    // pending.
    lastPressure = pressure;

    // Marks that this stroke has produced at least one coordinate; pen up and pen down clear it.
    sampleReceived = true;

    return 0;
  }


  //////////////////////////////////////////////////////////////////////////////////////////////////////
  //
  @Override
  public int sendPenInfo(long key, short nVid, short nPid, String strPenSerial, String strModelName, byte bBackground) {

    AppLog.v(LOG_TAG, "PEN:CMD:PENINFO - onPenInfo() - PenSerial: " + strPenSerial + " nVid: " + nVid + " nPid: " + nPid);

    // The pen info is applied synchronously; the return value 1 goes back to the protocol handler.
    this.onPenIdentified(key, nVid, nPid, strPenSerial, strModelName, bBackground);

    return 1;
  }


  //////////////////////////////////////////////////////////////////////////////////////////////////////
  //
  @Override
  public int sendEvent(ManagerState eventID, ConnectionReason reason) {

    Log.d(LOG_TAG, "PEN:CONNECT - onConnectState:++++++++++++++++++++++++++++++++++++");
    Log.d(LOG_TAG, "PEN:CONNECT - onConnectState: - " + eventID.toString() + " reason: " + reason.toString());
    Log.d(LOG_TAG, "PEN:CONNECT - onConnectState:++++++++++++++++++++++++++++++++++++");


    // CONNECTED starts the queue and session before posting CONNECTED. CONNECT_FAILED is posted as
    // DISCONNECTED with its reason. DISCONNECTED is posted as an ACL_DISCONNECTED action. Other
    // events are only logged.
    switch (eventID) {
      case STATE_CONNECTED:
        onCbConnected2();

        postStateUpdate(PenAction.UPDATE_STATE, ManagerState.STATE_CONNECTED, null);

        break;

      case STATE_CONNECT_FAILED:
        postStateUpdate(PenAction.UPDATE_STATE, ManagerState.STATE_DISCONNECTED, reason);
        break;

      case STATE_DISCONNECTED:

        if (!bleBondReady) {

          postStateUpdate(PenAction.ACL_DISCONNECTED, ManagerState.STATE_DISCONNECTED, null);
          break;
        }

        // With bleBondReady set, only an ADP_611 pen's disconnect is posted.
        if (getPenType() == PenType.ADP_611) {
          postStateUpdate(PenAction.ACL_DISCONNECTED, ManagerState.STATE_DISCONNECTED, null);
        }

        break;

      default:

        break;


    }

    return 0;
  }


  //////////////////////////////////////////////////////////////////////////////////////////////////////
  //
  @Override
  public int sendCoordinate(long timestamp, long pageAddress, short x, short y, byte pressure, byte seq, boolean isFlipped) {

    // The isFlipped flag is not passed on.
    onCbCoord2(timestamp, pageAddress, x, y, pressure, seq);

    return 1;
  }


  ///////////////////////////////////////////////////////////////////////////////////
  //
  @Override
  public int onPenDown(byte mode) {

    this.handlePenDown(mode);

    return 1;
  }


  ///////////////////////////////////////////////////////////////////////////////////
  //
  @Override
  public int onSleepNotify(boolean onoff) {

    if (sleepNotifyListener != null) {

      sleepNotifyListener.onFinish(onoff);
    }

    return 0;
  }


  ///////////////////////////////////////////////////////////////////////////////////
  //
  @Override
  public int onSoundControl(byte param, byte newValue) {

    if (soundListener != null) {

      soundListener.onBytes(param, newValue);
    }

    return 0;
  }


  ///////////////////////////////////////////////////////////////////////////////////
  //
  @Override
  public int onConnectSleep(byte kOnOffValue, short timeout) {

    if (connectSleepListener != null) {

      // A first byte of 0xCC calls onDone with no data; any other value passes both values to
      // onData. onIdleSleep applies the same rule.
      if (kOnOffValue == (byte) 0xCC) {

        connectSleepListener.onDone();

      } else {

        connectSleepListener.onData(kOnOffValue, timeout);


      }
    }

    return 0;
  }


  ///////////////////////////////////////////////////////////////////////////////////
  //
  @Override
  public int onIdleSleep(byte param, short value) {

    if (idleSleepListener != null) {

      if (param == (byte) 0xCC) {

        idleSleepListener.onDone();

      } else {

        idleSleepListener.onData(param, value);
      }
    }

    return 0;
  }


  ///////////////////////////////////////////////////////////////////////////////////
  //
  @Override
  public int onHoverMode(byte protocolID) {
    // The protocol ID is ignored and no listener is told.
    return 0;
  }


  ///////////////////////////////////////////////////////////////////////////////////
  //
  @Override
  public int onBatteryLevel(int level) {

    AppLog.v(LOG_TAG, "PEN:CMD:BAT - onBatteryStatus() - " + (level) + " %");

    if (batteryListener != null) {
      batteryListener.onBatteryLevel(level);
    }

    return 1;
  }


  ///////////////////////////////////////////////////////////////////////////////////
  //
  @Override
  public int onNoConnectAlarm(boolean yes) {

    if (noConnectAlarmListener != null) {

      noConnectAlarmListener.onFlag(yes);
    }


    return 0;
  }


  ///////////////////////////////////////////////////////////////////////////////////
  //
  @Override
  public int onMemoryCleared() {

    AppLog.v(LOG_TAG, "PEN:CMD:MEM - onMemoryCleared()");

    if (memoryClearListener != null) {

      memoryClearListener.onSignal();

    }

    return 0;
  }


  ///////////////////////////////////////////////////////////////////////////////////
  //
  @Override
  public int onPenModeChanged(short interval) {

    AppLog.v(LOG_TAG, "PEN:CMD:MODE - onPenModeChanged() mode --> " + interval);

    if (modeListener != null) {

      modeListener.onShort(interval);
    }

    return 0;
  }


  ///////////////////////////////////////////////////////////////////////////////////
  //
  @Override
  public int onNoCoordinate(short pressure, byte seq) {

    handlePressure(pressure, seq);

    return 1;
  }


  ///////////////////////////////////////////////////////////////////////////////////
  //
  @Override
  public int onMemoryUsed(int percentage) {

    AppLog.v(LOG_TAG, "PEN:CMD:MEMCAP - onMemoryUsed() - " + percentage + " %");

    if (memoryUsageListener != null) {

      memoryUsageListener.onValue(percentage);
    }

    return 1;
  }


  ///////////////////////////////////////////////////////////////////////////////////
  //
  @Override
  public int onSleepNotifyStart() {

    if (sleepNotifyListener != null) {

      sleepNotifyListener.onStart();
    }


    return 0;
  }


  ///////////////////////////////////////////////////////////////////////////////////
  //
  @Override
  public int onSleepNotifyEnd() {

    if (sleepNotifyListener != null) {

      sleepNotifyListener.onStop();
    }


    return 0;
  }


  ///////////////////////////////////////////////////////////////////////////////////
  //
  @Override
  public int onStreamResumed() {

    AppLog.v(LOG_TAG, "PEN:CMD:FLOW - onStreamResumed()");

    if (flowListener != null) {

      // A resume is delivered to flowListener.onDisconnect, and onStreamPaused delivers a pause to
      // onConnect.
      flowListener.onDisconnect();
    }

    return 0;
  }


  ///////////////////////////////////////////////////////////////////////////////////
  //
  @Override
  public int onStreamPaused() {


    AppLog.v(LOG_TAG, "PEN:CMD:FLOW - onStreamPaused()");

    if (flowListener != null) {

      flowListener.onConnect();
    }

    return 0;
  }


  ///////////////////////////////////////////////////////////////////////////////////
  //
  @Override
  public int onPenUp(byte val) {

    this.handlePenUp(val);

    return 1;
  }

  public int onPenIdentified(long key, short nVid, short nPid, String strPenSerial, String strModelName, byte bBackground) {

    // connected is set on pen info, not on the link event, so penGetBattery2 waits for this.
    connected = true;

    // The inherited fields receive the values by position: serial into model, model name into
    // version, vendor and product IDs into width and height. update below rereads them.
    model = strPenSerial;
    version = strModelName;

    width = nVid;
    height = nPid;


    // The pen type is recorded as the type that was connected.
    update(getAddress(), model, width, height, getFirmware(), version, getName(), getPenType(), bBackground);

    if (penInfoListener != null) {

      penInfoListener.onPenInfo(this.self());
    }

    // The pen-info listener is cleared after one call, so each request gets one answer.
    penInfoListener = null;

    return 0;
  }


  public int handlePressure(short pressure, byte seq) {

    // Pressure without a coordinate is queued as a ScanStartItem, in order with the coordinate
    // items.
    enqueueStreamItem(new ScanStartItem(this, pressure, seq));

    return 0;
  }


  public int handlePenDown(byte seq) {

    // If a stroke is open (firstSample false), it is closed with an AclDisconnectedItem and
    // sessionPending ends false, so the next coordinate queues another UpdateStateItem. If no
    // stroke was open, sessionPending stays true and the next coordinate does not queue one.
    sessionPending = true;

    if (!firstSample) {

      sampleReceived = false;
      firstSample = true;
      sessionPending = false;

      enqueueStreamItem(new AclDisconnectedItem(this, seq));
    }

    UpdateStateItem item = new UpdateStateItem(this, seq);
    enqueueStreamItem(item);

    return 0;
  }


  public int handlePenUp(byte seq) {

    // These resets match the ones in handlePenDown, so the next coordinate is treated as the first
    // sample of a new stroke.
    sampleReceived = false;
    firstSample = true;
    sessionPending = false;

    // The item closes the stroke in the stream, after any coordinates queued before it.
    enqueueStreamItem(new AclDisconnectedItem(this, seq));

    return 0;
  }


  ///////////////////////////////////////////////////////////////////////////////////////
  //

  public CommandResult cancelScan(PenType type) {

    // The type argument is not used; a SCAN_STOP is queued with SCAN_DONE as the proposed state.
    postStateUpdate(PenAction.SCAN_STOP, ManagerState.STATE_SCAN_DONE, null);

    return CommandResult.CMD_OK;
  }


////////////////////////////////////////////////////////////////////////////////////////////////////
  //
  public CommandResult resetStreamListener() {

    AppLog.i(LOG_TAG, "PEN:CMD:STREAM - resetPenStreamListener()");

    streamListener = null;
    // Clearing this makes the next coordinate post STATE_NEW_SESSION again.
    sessionStarted = false;

    return CommandResult.CMD_OK;
  }


  ///////////////////////////////////////////////////////////////////////////////////////////////
  //
  public void setDocumentOffset(long key, int nOfsX, int nOfsY) {

    // The key is only logged, so the offsets apply to every later coordinate whatever its page.
    Log.d(LOG_TAG, "Overlay::setDocumentOffset - " + new PageAddress(key).toString() + " offsetX: " + nOfsX + " offsetY");

    offsetX = nOfsX;
    offsetY = nOfsY;
  }





  //////////////////////////////////////////////////////////////////////////////////////////////////////////
  //
  public CommandResult setOpMode2(byte seq, ShortListener listener) {

    AppLog.i(LOG_TAG, "PEN:CMD - penSetOpMode() - " + seq);

    if (adapterDriver == null) {

      return CommandResult.PEN_IS_NOT_READY;
    }


    // Only 0 and 1 are accepted; the listener is stored only after this check passes.
    if (seq != 0x01 && seq != 0x00) {

      AppLog.e(LOG_TAG, "PEN:CMD - penSetOpMode() - invalid operation mode.");

      return CommandResult.INVLAID_PARAMETER;
    }

    modeListener = listener;

    adapterDriver.setOpMode(seq);

    return CommandResult.CMD_OK;
  }


  //////////////////////////////////////////////////////////////////////////////////////////////////////
  //
  public CommandResult penSetSoundControl2(byte s, boolean up, ByteCallback listener) {

    AppLog.i(LOG_TAG, "PEN:CMD:SOUND - penSetSoundControl() - kindOfSound: " + s + " bOnOff: " + up);

    // The listener is stored before the null check, so a call with null clears the previous one
    // and then fails.
    soundListener = listener;

    if (listener == null) {
      return CommandResult.INVLAID_PARAMETER;
    }

    if (adapterDriver == null) {
      return CommandResult.PEN_IS_NOT_READY;
    }

    adapterDriver.updateSeq(s, up);

    return CommandResult.CMD_OK;
  }


  //////////////////////////////////////////////////////////////////////////////////////////////////////////
  //
  public CommandResult penSetStreamListener2(PenEventListener listener, String identifier) {

    AppLog.i(LOG_TAG, "PEN:CMD:STREAM - penSetStreamListener() " + identifier);

    if (listener != null) {

      streamListener = listener;

      if (streamQueueThread != null) {

        // An existing queue thread is woken after the new listener is set; no queue is created
        // here.
        streamQueueThread.wakeUp();
      }

      return CommandResult.CMD_OK;

    } else {

      return CommandResult.CMD_FAILED;
    }
  }


  public CommandResult setConnectStateListener2(StateReasonListener listener) {
    AppLog.i(LOG_TAG, "PEN:CMD:STREAM - setConnectStateListener() ");

    // A null listener is rejected and the previous one is kept.
    if (listener != null) {

      connectStateListener = listener;

      return CommandResult.CMD_OK;

    } else {

      return CommandResult.CMD_FAILED;
    }

  }

  public CommandResult penScan2(PenType type, DeviceListener listener) {

    //1. check the bluetooth status
    if (!isBluetoothEnabled()) {

      AppLog.e(LOG_TAG, "PEN:CONNECT:SCAN - penScan() - bluetooth off");
      return CommandResult.CMD_FAILED_BLUETOOTH_OFF;

    } else if (listener == null) {

      AppLog.e(LOG_TAG, "PEN:CONNECT:SCAN - penScan() - listener is null");

      return CommandResult.INVLAID_PARAMETER;
    } else if (type != PenType.ADP_612 && type != PenType.ADP_601 && type != PenType.ADP_611) {
      AppLog.e(LOG_TAG, "PEN:CONNECT:SCAN - penScan() - only ADP-612 pen is supported!!! (type = " + type.toString() + ")");
      return CommandResult.INVLAID_PARAMETER;
    }


    // A scan is refused while classic discovery runs or the state is already a scan state;
    // penState is read directly here.
    if (bluetoothAdapter.isDiscovering() || penState == ManagerState.STATE_SCAN_STARTED || penState == ManagerState.STATE_SCANNING) {


      AppLog.e(LOG_TAG, "PEN:CONNECT:SCAN - penScan() - Discard it since other scan is on-going: " + getPenState());

      return CommandResult.CMD_FAILED;
    }


    AppLog.e(LOG_TAG, "PEN:CONNECT:SCAN - penScan() - get current state() - " + getPenState());

    // The type is set on the shared instance before the scan is queued, because the scan start
    // picks BLE or classic from it.
    instance.setPenType(type);

    scanListener = listener;


    AppLog.e(LOG_TAG, "PEN:CONNECT:SCAN - penScan() - Got Scan Request for " + type.toString() + " in state of " + getPenState());

    // CMD_OK means the scan was queued; devices arrive through the listener only while SCANNING.
    postStateUpdate(PenAction.SCAN_START, ManagerState.STATE_SCAN_STARTED, null);

    return CommandResult.CMD_OK;
  }


  public CommandResult penGetBattery2(ErrorListener listener) {

    AppLog.i(LOG_TAG, "PEN:CMD:BATTERY - penGetBattery()");

    // The listener is stored before validation, so a null argument clears it.
    batteryListener = listener;

    if (listener == null) {

      return CommandResult.INVLAID_PARAMETER;
    }


    if (adapterDriver == null) {
      return CommandResult.PEN_IS_NOT_READY;
    } else {

      // The driver call is made only when connected and the pen info has arrived; otherwise CMD_OK
      // is returned and nothing is sent.
      if (getPenState() == ManagerState.STATE_CONNECTED && connected) {
        adapterDriver.isReady();
      }
    }

    return CommandResult.CMD_OK;
  }


  ////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////
  //
  public CommandResult penClearMemory2(SignalListener listener) {

    AppLog.i(LOG_TAG, "PEN:CMD:MEM - penClearMemory()");


    memoryClearListener = listener;


    if (adapterDriver == null) {
      return CommandResult.PEN_IS_NOT_READY;
    } else {

      // The driver's stopSession is called here, and the listener fires later from
      // onMemoryCleared.
      adapterDriver.stopSession();
    }

    return CommandResult.CMD_OK;
  }


  public CommandResult penGetMemoryUsed2(ValueListener listener) {

    AppLog.i(LOG_TAG, "PEN:CMD - penGetMemoryUsed() - ");

    // Stored before validation, like the battery listener; the result comes back through
    // onMemoryUsed.
    memoryUsageListener = listener;

    if (listener == null) {
      return CommandResult.INVLAID_PARAMETER;
    }

    if (adapterDriver == null) {

      return CommandResult.PEN_IS_NOT_READY;
    } else {

      adapterDriver.isConnecting();
    }


    return CommandResult.CMD_OK;

  }


  public CommandResult penGetSoundStatus2(ByteCallback listener) {

    AppLog.i(LOG_TAG, "PEN:CMD - penGetSoundStatus()");

    // Shares soundListener with penSetSoundControl2, so whichever call ran last receives
    // onSoundControl.
    soundListener = listener;


    if (listener == null) {
      return CommandResult.INVLAID_PARAMETER;
    }

    if (adapterDriver == null) {
      return CommandResult.PEN_IS_NOT_READY;
    } else {

      adapterDriver.isSessionOpen();
    }

    return CommandResult.CMD_OK;
  }



  //////////////////////////////////////////////////////////////////////////////////////////////////
  //
  public synchronized PenCommandResult penConnect2(PenInfo target, StateReasonListener stateListener, boolean bBonding, int seq) {

    // The adapter is fetched again on each connect; for ADP_611 it is replaced by the
    // BluetoothManager adapter before validation.
    bluetoothAdapter = BluetoothAdapter.getDefaultAdapter();

    if (target.getPenType() == PenType.ADP_611) {
      fetchBleAdapter();
    }


    PenCommandResult resCode = validateConnect(target, stateListener, seq);

    if (resCode != PenCommandResult.CMD_OK) {

      AppLog.e(LOG_TAG, "PEN:CONNECT - penConnect() - failed to connect by " + resCode.toString() + " Current State: " + getPenState());

      return resCode;

    }

    // The target's fields become this manager's own only after validation succeeds, so a rejected
    // connect leaves the previous pen info.
    copyFrom(target);

    if (stateListener != null) {
      this.connectStateListener = stateListener;
    }

    classicBondFlag = bBonding;
    // The address has passed the length check, and getRemoteDevice builds the device that bonding
    // and the scan-done path use.
    targetDevice = bluetoothAdapter.getRemoteDevice(getAddress());

    AppLog.e(LOG_TAG, "PEN:CONNECT - penConnect() - TargetAddress " + targetDevice.getAddress());

    // CMD_OK means the connect was queued; the result arrives through the state listener.
    postStateUpdate(PenAction.CONNECT, ManagerState.STATE_CONNECTING, null);
    return PenCommandResult.CMD_OK;
  }


  //////////////////////////////////////////////////////////////////////////////////////////////////////
  //

  public void penSetPenState2(ManagerState state) {

    AppLog.v(LOG_TAG, "PEN:CMD:STATE - penSetPenState() to " + state + " : " + this.toString());
    AppLog.v(LOG_TAG, "PEN:CONNECT:SCAN - penSetPenState() to " + state + " : " + this.toString());

    // Every state change in this class passes through here except the initial value.
    penState = state;
  }


  //////////////////////////////////////////////////////////////////////////////////////////////////////
  //
  public ManagerState getPenState() {

    return penState;
  }

}

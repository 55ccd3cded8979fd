/*
 * Drives the pen registration screen: scanning for pens, listing them and connecting to the chosen
 * one. UI and manager work is funneled through handleUiMessage; public entry points and the
 * listener classes post MSG_ID_* messages, and manager state changes arrive through
 * PenStateListener as MSG_ID_EVENT_* messages. onResume registers that listener and, depending on
 * the manager's current state, either starts a scan at once or tears down a connection and lets
 * PendingScanRunnable poll on a background thread until STATE_DISCONNECTED before posting the scan
 * start. A list click or header click sets selectedPen and posts a connect request; a completed
 * connection presses back to leave the screen.
 */
package com.rallavio.penhub2.ui.penregister;

import android.app.Activity;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothManager;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.rallavio.lib.log.AppLog;
import com.rallavio.pen.CommandResult;
import com.rallavio.pen.ManagerState;
import com.rallavio.pen.PenInfo;
import com.rallavio.pen.PenType;
import com.rallavio.pen.StateReasonListener;
import com.rallavio.penhub2.R;
import com.rallavio.penhub2.data.PenhubPreferences;
import com.rallavio.penhub2.ui.export.ExportStateListener;
import com.rallavio.penhub2.ui.export.ParentFragment;

public class PenRegisterFragment extends ParentFragment implements OnItemClickListener{

    static final String TAG = "PenRegisterFragment";

    /**
     * Values of msg.what dispatched in handleUiMessage, so each must be distinct; the IDs up to
     * MSG_ID_DISCONNECT_REQ are posted by this class, and those from MSG_ID_EVENT_SCAN_STARTED on
     * are posted by PenStateListener from manager states.
     */
    static final int MSG_ID_EVENT_DEVICE_FOUND      = 1;
    static final int MSG_ID_CLEAR_SCAN_LIST         = 2;
    static final int MSG_ID_SCAN_START              = 3;
    static final int MSG_ID_SCAN_STOP_REQ           = 4;
    static final int MSG_ID_CONNECT_REQ             = 5;
    static final int MSG_ID_CANCEL_CONNECT_REQ      = 6;
    static final int MSG_ID_DISCONNECT_REQ          = 7;
    static final int MSG_ID_EVENT_SCAN_STARTED      = 9;
    static final int MSG_ID_EVENT_SCAN_FINISHED     = 16;
    static final int MSG_ID_EVENT_CONNECTING        = 19;
    static final int MSG_ID_EVENT_NEW_SESSION       = 20;
    static final int MSG_ID_EVENT_CONNECTED         = 21;
    static final int MSG_ID_EVENT_CONNECT_FAILED    = 22;
    static final int MSG_ID_EVENT_DISCONNECTED      = 23;
    
    /**
     * Recomputed on every onResume; false only when penAdapterType is ADP_611 and the device lacks
     * the BLE feature, in which case onResume starts no scan and sends no request.
     */
    private boolean bleAvailable 	= false;
    private OnPenRegisterListener registerListener;
    private BluetoothManager bluetoothManager;
    
    private PenScanListAdapter scanListAdapter;

    ProgressBar progressBar;
    private TextView statusText;
    
    /**
     * The pen that connect requests and scan-stop requests work on; package-visible so
     * ConnectPenClickListener can replace it. Set in onCreateView from the stored pen and replaced
     * on each list or header click.
     */
    PenInfo selectedPen;
    
    /**
     * Stop flag for the PendingScanRunnable loop; volatile because lifecycle methods write it on
     * the UI side while the poll thread reads it. Set true by onPause, onDestroy and by the poll
     * thread itself on STATE_DISCONNECTED.
     */
    volatile boolean scanAborted	= false;
    
    private boolean autoConnect		= false;
    /**
     * Only assigned here, so every scan uses ADP_611 and onResume always runs the BLE feature
     * check.
     */
    private PenType penAdapterType	= PenType.ADP_611;

    // for click event
    private OnClickListener reconnectClickListener = new ConnectPenClickListener( this );
    
    /**
     * Registered through setConnectListener on every onResume; it turns manager state changes into
     * MSG_ID_EVENT_* messages for handleUiMessage.
     */
    private StateReasonListener connectStateListener = new PenStateListener( this );    // on listener to receive message from manager

    /**
     * Called by ScanDeviceListener for each device the scan reports; the device travels as msg.obj
     * so the list adapter is only changed inside handleUiMessage.
     */
    void sendDeviceFound(BluetoothDevice device) {
        Message msg = handler.obtainMessage( MSG_ID_EVENT_DEVICE_FOUND, device );
        handler.sendMessage( msg );
    }
    
    /**
     * Queues the pen instead of connecting directly; the all-zero address check, status text and
     * the actual request happen when MSG_ID_CONNECT_REQ is handled.
     */
    void requestConnect( PenInfo pen ) {
        postMessage(  MSG_ID_CONNECT_REQ, pen );
    }
    
    /**
     * Checks the system BLE feature: when present it caches the BluetoothManager and returns true;
     * otherwise it shows a toast and returns false.
     */
    private boolean updateScreenMetrics() {
        boolean sys_bluetoothLE = false;
        if( getActivity().getPackageManager().hasSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE)) {
            bluetoothManager = (BluetoothManager) getActivity().getSystemService( Context.BLUETOOTH_SERVICE );
            sys_bluetoothLE = true;
        }
        else {
            Toast.makeText(getActivity(), "BLE is not supported in this devices!!!", Toast.LENGTH_SHORT ).show();
        }
        return sys_bluetoothLE;
    }

    /**
     * Starts a new PendingScanRunnable thread, which polls until the manager reports
     * STATE_DISCONNECTED or scanAborted is set, then posts a scan start; each call starts one more
     * thread.
     */
    private void notifySyncWaiter() {// pendingScan
        AppLog.verbose(TAG, "PEN:CONNECT:SCAN:X - penPendingScan() -------------------------");

        Thread th = new Thread( new PendingScanRunnable(this) );
        th.start();
    }
    

    /**
     * Posts MSG_ID_SCAN_START; package-visible so ScanClickListener and PendingScanRunnable can
     * call it, the latter from its background thread.
     */
    final void awaitSyncSignal() {//penStartScan
        AppLog.debug(TAG, "PEN:CONNECT:SCAN - penStartScan() ---------------------------");
        postEmptyMessage( MSG_ID_SCAN_START );
    }
    
    /**
     * Posts MSG_ID_SCAN_STOP_REQ, which cancels the scan for selectedPen's pen type.
     */
    private void notifyListWaiter() {//penStopScanning
        AppLog.debug(TAG, "PEN:CONNECT:SCAN - penStopScanning() ------------------------");
        postEmptyMessage( MSG_ID_SCAN_STOP_REQ );
    }
    
    /**
     * Posts MSG_ID_CANCEL_CONNECT_REQ so a connection attempt in progress is cancelled by the
     * manager.
     */
    private void awaitListSignal() {//  penCancelConnect
        postEmptyMessage( MSG_ID_CANCEL_CONNECT_REQ );
    }
    
    private void disconnect() {// penDisconnect
        postEmptyMessage( MSG_ID_DISCONNECT_REQ );
    }
    
    
    /**
     * Only sent after penScan2 returns CMD_OK, so a rejected scan leaves the previous rows in the
     * list.
     */
    private void sendClearScanList(){//  clearScanList
        Message msg = handler.obtainMessage( MSG_ID_CLEAR_SCAN_LIST );
        handler.sendMessage(msg);
    }
    
    //  On UI Message 
    @Override
    public void handleUiMessage( Message msg ) {
        // Each case does the UI or manager work for one message ID; the state event cases also
        // forward the matching ManagerState to penStateListener and update the progress bar and
        // status text.
        switch( msg.what ) {
            case MSG_ID_SCAN_START:{
                AppLog.debug(TAG, "PEN:CONNECT:SCAN - doHandleMessage() - Got MSG_ID_SCAN_START");
                
                statusText.setText("Searching the pen...");
                // The ScanDeviceListener routes each device found during this scan back through
                // sendDeviceFound as MSG_ID_EVENT_DEVICE_FOUND.
                CommandResult result = penManager.penScan2(penAdapterType, new ScanDeviceListener( this ) );
                if(  result == CommandResult.CMD_OK  ) {
                    sendClearScanList();
                }
            }break;
            
            case MSG_ID_EVENT_DEVICE_FOUND:{
            	BluetoothDevice device = (BluetoothDevice) msg.obj;
        		
            	// Each found device shows the progress bar; addItem2 drops a device whose address
            	// is already listed, yet the list is still refreshed.
            	progressBar.setVisibility(View.VISIBLE );
                scanListAdapter.addItem2(  new PenScanResult( device) );
                scanListAdapter.notifyDataSetChanged();
        	}break;
            
            case MSG_ID_CLEAR_SCAN_LIST:{
                AppLog.debug(TAG, "PEN:CONNECT:SCAN - doHandleMessage() - Got MSG_ID_CLEAR_SCAN_LIST");
            	scanListAdapter.clearItems();
            	scanListAdapter.notifyDataSetChanged();
            }break;
            
            case MSG_ID_SCAN_STOP_REQ:{
                AppLog.debug(TAG, "PEN:CONNECT:SCAN - doHandleMessage() - Got MSG_ID_SCAN_STOP");
                
                penManager.cancelScan( selectedPen.getPenType() );
            }break;
            
            case MSG_ID_CONNECT_REQ:{
                AppLog.debug(TAG, "PEN:CONNECT:SCAN - doHandleMessage() - Got MSG_ID_CONNECT");
                
            	PenInfo pen = (PenInfo) msg.obj;
                
                // An all-zero address only shows a toast asking to pair first; no request is sent
                // and the status text stays as it was.
                if(pen.address.equals("00:00:00:00:00:00")) {
                    Toast.makeText(getActivity(), "Please pair to pen first", Toast.LENGTH_SHORT).show();
                }
                else {
                    // Falls back to the address when the pen has no name, so the status reads
                    // "Connecting to " followed by the address.
                    String penName = pen.getName()==null?pen.getAddress():pen.getName();
                    statusText.setText("Connecting to "+ penName);
                    
                    progressBar.setVisibility(View.VISIBLE);
                    sendRequest( pen, null, 1 );
                }
            }break;
            
            case MSG_ID_CANCEL_CONNECT_REQ:{
                AppLog.debug(TAG, "PEN:CONNECT:SCAN - doHandleMessage() - Got MSG_ID_CANCEL_CONNECT_REQ");
                
                penManager.cancelConnect();
            }break;
            
            case MSG_ID_DISCONNECT_REQ:{
                AppLog.debug(TAG, "PEN:CONNECT:SCAN - doHandleMessage() - Got MSG_ID_DISCONNECT_REQ");
                
                penManager.disconnectPen();
            }break;
            
            case MSG_ID_EVENT_SCAN_STARTED:{
                AppLog.debug(TAG, "PEN:CONNECT:SCAN - doHandleMessage() - Got MSG_ID_EVENT_SCAN_STARTED");
                
                penStateListener.onPenStateChanged( ManagerState.STATE_SCANNING );
                
                progressBar.setVisibility( View.VISIBLE );
            }break;
            case MSG_ID_EVENT_SCAN_FINISHED:{
                AppLog.debug(TAG, "PEN:CONNECT:SCAN - doHandleMessage() - Got MSG_ID_EVENT_SCAN_FINISHED");
                
                // Scan end hides the progress bar and tells the user to pick a pen from the list.
                penStateListener.onPenStateChanged( ManagerState.STATE_SCAN_DONE );
                progressBar.setVisibility( View.GONE );
                
                statusText.setText("Searching is completed\nPlease select the pen on the list");
            }break;
            case MSG_ID_EVENT_CONNECTING:{
                AppLog.debug(TAG, "PEN:CONNECT:SCAN - doHandleMessage() - Got MSG_ID_EVENT_CONNECTING");
                
            	penStateListener.onPenStateChanged( ManagerState.STATE_CONNECTING );
            }break;
            case MSG_ID_EVENT_CONNECTED:{
                AppLog.debug(TAG, "PEN:CONNECT:SCAN - doHandleMessage() - Got MSG_ID_EVENT_CONNECTED");
                
                penStateListener.onPenStateChanged( ManagerState.STATE_CONNECTED );
            	
                // ADP_612 pens need an op-mode request before leaving; ConnectProgressListener
                // then finishes through ConnectDoneRunnable. Every other type hides the progress
                // bar and goes back at once.
                if(selectedPen.getPenType()==PenType.ADP_612)
                    requestOpMode( (byte)0x01, new ConnectProgressListener( this ));
                else {
                    progressBar.setVisibility( View.GONE );
                    // getActivity returns null once the fragment is detached, in which case the
                    // back press is skipped.
                    if (getActivity() != null) {
                        getActivity().onBackPressed();
                    }
                }
            }break;
            case MSG_ID_EVENT_CONNECT_FAILED:{
                AppLog.debug(TAG, "PEN:CONNECT:SCAN - doHandleMessage() - Got MSG_ID_EVENT_CONNECT_FAILED");
                
                penStateListener.onPenStateChanged( ManagerState.STATE_CONNECT_FAILED );
                statusText.setText("Connecting failed. " + "check pen is power off or used" );
                
                progressBar.setVisibility( View.GONE );
            }break;
                
            case MSG_ID_EVENT_NEW_SESSION:{
                AppLog.debug(TAG, "PEN:CONNECT:SCAN - doHandleMessage() - Got MSG_ID_EVENT_NEW_SESSION");
                
                // A new session also ends the screen, the same way as a non-ADP_612 connection.
                penStateListener.onPenStateChanged( ManagerState.STATE_NEW_SESSION );

                progressBar.setVisibility( View.GONE );
                if (getActivity() != null) {
                    getActivity().onBackPressed();
                }
            }break;
            
            case MSG_ID_EVENT_DISCONNECTED:{
                // when the connection is broken.
                statusText.setText("Connecting failed. " + "check pen is power off or used" );
                progressBar.setVisibility( View.GONE );
                penStateListener.onPenStateChanged( ManagerState.STATE_DISCONNECTED );
            }break;
        }
    }
    
    @Override
    public void onAttach(Activity activity) {
        // Both casts run before super.onAttach, so an activity missing either
        // OnPenRegisterListener or ExportStateListener fails attachment with a ClassCastException
        // naming the activity.
        try {
            registerListener = (OnPenRegisterListener)activity;
        }
        catch (ClassCastException e) {
            throw new ClassCastException(activity.toString() + " must implement OnPenRegsiterListener");
        }
        
        try {
            titleListener = (ExportStateListener)activity;
        }
        catch (ClassCastException e) {
            throw new ClassCastException(activity.toString() + " must implement OnListener_FromPGFragment");
        }
        
        super.onAttach( activity );
    }
    
    @Override
    public void onActivityCreated(Bundle savedInstanceState ) {
        AppLog.warn( TAG, "#### onActivityCreated()" );
        
        super.onActivityCreated(savedInstanceState);
    }

    //  Activity Life Cycles
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        AppLog.warn( TAG, "#### onCreate()" );
        
        // The null check keeps an existing adapter, so onCreateView attaches the same rows instead
        // of a new empty list.
        if( scanListAdapter == null ) {
            scanListAdapter = new PenScanListAdapter( getActivity() );
        }
    }
    
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        AppLog.warn( TAG, "#### onCreateView()" );
        
        View layout = inflater.inflate(R.layout.fragment_pen_register, null );
        
        ImageView scan611button = (ImageView)layout.findViewById(R.id.iv_scan_adp611);
        
        // Each tap on the scan image starts a new scan through awaitSyncSignal.
        scan611button.setOnClickListener(new ScanClickListener( this ));
        
        progressBar = (ProgressBar)layout.findViewById(R.id.pb_scanning_progress );
        // Hidden until a scan starts, a device is found or a connect request is handled.
        progressBar.setVisibility( View.GONE );
        
        // The stored pen from buildRegisteredPenInfo fills the header views and is the default target
        // until a list row is clicked.
        selectedPen = buildRegisteredPenInfo( );
        
        TextView nameView = (TextView)layout.findViewById(R.id.tv_pen_registered_pen_name );
        nameView.setText( selectedPen.getName() );
        // Both header views use the same listener, so tapping either reconnects to the stored pen.
        nameView.setOnClickListener( reconnectClickListener );
        
        TextView serialView = (TextView)layout.findViewById(R.id.tv_pen_registered_pen_serial ); 
        // The header's serial view shows the model, while list rows show the address.
        serialView.setText( selectedPen.getModel() );
        serialView.setOnClickListener( reconnectClickListener );
        
        ListView listView = (ListView)layout.findViewById(R.id.lv_pen_scan_list );
        statusText = (TextView)layout.findViewById(R.id.tv_pen_register_guide);
        statusText.setText("Wait for Scanning...");

        // Row clicks go to onItemClick, which registers and connects to the clicked pen.
        listView.setOnItemClickListener( this );
        listView.setAdapter( scanListAdapter );
        updateNoteTitle( "Pen Registration" );
        
        return layout;
    }
    
    @Override
    public void onDestroy() {
        // Ends any PendingScanRunnable loop and posts a scan stop before the title is restored and
        // the fragment is destroyed.
        scanAborted = true;
        notifyListWaiter();

        // Needs the activity still attached, since its resources supply the app name restored as
        // the title.
        updateNoteTitle( getActivity().getResources().getString( R.string.APP_NAME ) );
        
        super.onDestroy();
    }
    
    @Override
    public void onDestroyView() {
        
        super.onDestroyView();
    }
    
    @Override
    public void onItemClick(AdapterView parent, View view, int pos, long id) {

        // The clicked row's address and name are saved as the registered pen before the type is
        // derived.
        PenScanResult scanResult = (PenScanResult)scanListAdapter.getItem(pos);
        PenhubPreferences preferences = PenhubPreferences.getInstance( getActivity() );
        preferences.saveRegisteredPenAddress( scanResult.address );
        preferences.saveRegisteredPenName( scanResult.name );

        // The type comes from substrings of the scanned name, first match wins: "ADP-612X" gives
        // ADP_612, "PGMODEM-01" gives ADP_611, a name with both "601" and "611" gives ADP_601, and
        // a name matching none gives UNKNOWN_PEN.
        if(scanResult.name.contains("601"))
            selectedPen.penType = PenType.ADP_601;
        else if(scanResult.name.contains("612"))
            selectedPen.penType = PenType.ADP_612;
        else if(scanResult.name.contains("KYOWON_SMART"))
            selectedPen.penType = PenType.ADP_612;
        else if(scanResult.name.contains("PG MODEM")||scanResult.name.contains("PGMODEM") ||scanResult.name.contains("611"))
            selectedPen.penType = PenType.ADP_611;
        else
            selectedPen.penType = PenType.UNKNOWN_PEN;

        // Stored as the enum ordinal, so the saved number depends on PenType's declaration order.
        preferences.saveRegisteredPenType( selectedPen.penType.ordinal() );

        // A new PenInfo replaces selectedPen, carrying the derived type together with the scanned
        // name and address.
        selectedPen = new PenInfo( selectedPen.penType, scanResult.name, scanResult.address, null, "ADP611_MP", null );
        AppLog.debug(TAG, "PEN:CONNECT:SCAN - Target Pen info: Name   : " + selectedPen.getName() );
        AppLog.debug(TAG, "PEN:CONNECT:SCAN - Target Pen info: address: " + selectedPen.getAddress() );
        AppLog.debug(TAG, "PEN:CONNECT:SCAN - Target Pen type: type   : " + selectedPen.getPenType() );
        
        requestConnect(  selectedPen );
    }

    @Override
    public void onPause()
    {
        // Ends a pending poll loop and asks the manager to cancel the scan while the screen is not
        // in front.
        scanAborted = true;
        postEmptyMessage( MSG_ID_SCAN_STOP_REQ );
        super.onPause();
    }
    
    @Override
    public void onResume() {

        AppLog.warn( TAG, "#### onResume()" );
        
        // Registered before any disconnect, cancel or scan below is posted, so the resulting state
        // changes reach PenStateListener.
        setConnectListener( connectStateListener );
        
        // Only the ADP_611 path checks the BLE feature; other types are treated as available.
        if( penAdapterType == PenType.ADP_611 )
            bleAvailable = updateScreenMetrics();
        else
            bleAvailable = true;
        
        if( bleAvailable ) {
            ManagerState curState = getPenState();

            AppLog.verbose(TAG, "PEN:CONNECT:SCAN - RESUME: ------------------------------");
            AppLog.verbose(TAG, "PEN:CONNECT:SCAN - RESUME: curState ------------> " + curState );
            AppLog.verbose(TAG, "PEN:CONNECT:SCAN - RESUME: ------------------------------");
            // A live connection is disconnected first; the poll thread then waits for
            // STATE_DISCONNECTED before posting the scan start.
            if( curState == ManagerState.STATE_CONNECTED || curState == ManagerState.STATE_NEW_SESSION ) {  // make shift disconnected(forced).
                disconnect();
                notifySyncWaiter();
            }
            else if( curState == ManagerState.STATE_CONNECTING ) {  // make shift disconnected(forced).
                // A pending attempt is cancelled, then the same poll waits for the manager to
                // reach STATE_DISCONNECTED.
                awaitListSignal();
                notifySyncWaiter();
            }
            else if( curState == ManagerState.STATE_DISCONNECTING ) {
                // Already disconnecting, so only the wait for STATE_DISCONNECTED is started.
                notifySyncWaiter();
            }

            else if( curState == ManagerState.STATE_BLUETOOTH_OFF ) {
                // With Bluetooth off, enabling is requested and no scan is started here.
                requestBluetoothEnable();
            }
            else {
                // Any other state, such as STATE_DISCONNECTED, starts a scan at once.
                awaitSyncSignal();
            }
        }

        super.onResume();
    }
}

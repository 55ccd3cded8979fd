/*
 * Connects to a digital pen over two Bluetooth sockets, reads its HID input reports and turns them
 * into pen-down, pen-up, coordinate, session and battery callbacks on a PenProtocol listener.
 * connect2 records the device and listener and starts HidConnectTask; setupConnection2 opens the
 * control socket for writing and the interrupt socket for reading; onConnected2 then starts run on
 * a reader thread. run feeds raw bytes to parseInputData, which splits them into reports by id and
 * size and passes each to handleMessage. handleMessage answers the pen's request-to-send and
 * acknowledge requests on the control socket and checks each report against a static expected
 * sequence number. It decodes positions through decodeCoordinates and lookupPattern, which leave
 * their results in the packedPos, coordX and coordY fields for the caller to read at once. Read or
 * write failures go through notifyError2 to onReset, which closes both sockets and reports a
 * disconnect.
 */
package com.rallavio.lib.hid.bluetooth;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothSocket;
import android.content.Context;
import android.os.ParcelUuid;
import android.util.Log;

import com.rallavio.lib.log.AppLog;
import com.rallavio.lib.pen2.PenProtocol;
import com.rallavio.lib.pen2.PenProtocolHandler;
import com.rallavio.pen.ConnectionReason;
import com.rallavio.pen.ManagerState;
import com.rallavio.pen.PenSerialNumber;
import com.rallavio.pen.PenType;
import com.rallavio.lib.util.ByteUtils;

import static com.rallavio.lib.util.ByteUtils.UNSIGNED16;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.reflect.Constructor;
import java.lang.reflect.InvocationTargetException;
import java.util.Hashtable;

public class HidBluetoothManager extends PenProtocolHandler implements Runnable {

	private static final String TAG = "PGHidManager";

	/**
	 * Created lazily by getInstance; the constructor stays public, so other instances can exist
	 * and they share the static protocol state below.
	 */
	public static HidBluetoothManager sharedInstance = null;

	// hidden BluetoothSocket constructor, opened by reflection
	private static final Constructor socketConstructor;

	// for protocol use
	private static byte seqNumber = (byte)0x00;
	/**
	 * Result of the latest sequence check; like seqNumber above it is static, so every instance
	 * shares it.
	 */
	private static boolean seqMismatch = false;
	/**
	 * When true, sequence mismatches no longer cause events to be dropped and sendHostAck always
	 * answers with the ACK code.
	 */
	private static boolean forceAck2 = false;
	/**
	 * Pen info requests still allowed during startup; handleMessage counts it down and setPenType
	 * restores it to 10.
	 */
	private static int penInfoRetries = 10;
	/**
	 * Set once a new-session notice has gone to the listener, either from a device info report or
	 * from the first position report after it.
	 */
	protected static boolean sessionStarted2 = false;
	/**
	 * One 5-byte scratch array for every outgoing message; each sender fills it and sends it at
	 * once, so two threads must not build messages at the same time.
	 */
	private static byte[] reportBuffer = null;

	public static HidBluetoothManager getInstance(Context context) {
		if ( sharedInstance == null ) {
			sharedInstance = new HidBluetoothManager(context);
		}

		return sharedInstance;
	}

	protected OutputStream outputStream;
	protected InputStream inputStream = null;
	protected BluetoothSocket interruptSocket;
	protected BluetoothSocket controlSocket;
	protected volatile boolean running = true;
	protected boolean useSecure = false;
	protected BluetoothDevice remoteDevice;
	protected boolean connected;
	boolean cancelled = false;
	protected Object pauseLock;
	private boolean paused;	
	public byte statusByte;
	/**
	 * Receives every event and coordinate; set by connect2, so callbacks before connect2 would
	 * dereference null.
	 */
	private PenProtocol listener2;

	/**
	 * Reusable report buffers keyed by payload length, so parseInputData allocates each size only
	 * once.
	 */
	protected Hashtable<Integer, byte[]> inputBuffers;
	/**
	 * Built on the first call to getReportSizes and kept afterwards.
	 */
	private Hashtable reportSizeTable;

	/**
	 * Raw X and Y of the last absolute entry in a multi-position report; relative entries in later
	 * reports still add their offsets to these values.
	 */
	private int rawX = 0;
	private int rawY = 0;
	private boolean penInfoReceived2 = false;
	protected PenSerialNumber serialNumber = null;
	private int vendorId = 0;
	private int productId = 0;

	public byte batteryLevel = 0;

	protected PenType penType = PenType.UNKNOWN_PEN;

	/**
	 * Indexed by page index for pages below the table's length; each entry selects a coordCells
	 * slot in lookupPattern.
	 */
	private static final byte patternTable[]  = {
            0x01,0x16,0x13,0x18,0x15,0x12,0x20,0x19,0x16,0x20,0x20,0x20,
            0x20,0x0E,0x05,0x1C,0x0F,0x0A,0x05,0x1C,0x07,0x02,0x02,0x1F,
            0x00,0x0B,0x12,0x06,0x06,0x1B,0x11,0x0D,0x08,0x14,0x0C,0x02,
            0x10,0x1D,0x0C,0x1E,0x09,0x12,0x03,0x14,0x17,0x12,0x12,0x12,
            0x02,0x20,0x02,0x05,0x02,0x1C,0x02,0x20,0x20,0x20,0x20,0x20,
            0x1A,0x05,0x1C,0x20,0x20,0x20,0x20,0x20,0x20,0x20,0x1C,0x1C,
            0x02,0x02,0x05,0x05,0x20,0x20,0x20,0x20,0x20,0x02,0x02,0x02,
            0x02,0x02,0x02,0x02,0x02,0x02,0x02,0x05,0x05,0x05,0x05,0x05,
            0x04,0x20,0x20,0x20,0x20,0x20,0x20,0x20,0x20,0x20,0x20,0x20,
            0x20,0x20,0x1A,0x05,0x1C,0x20,0x20,0x20,0x20,0x20,0x20,0x20,
            0x20,0x20,0x20,0x20,0x20,0x20,0x20,0x20,0x20,0x20,0x20,0x20,
            0x20,0x20,0x20,0x20,0x20,0x20,0x20,0x20,0x20,0x20,0x20,0x20,
            0x02,0x02,0x02,0x02,0x02,0x02,0x02,0x02,0x02,0x02,0x1C,0x1C,
            0x1C,0x1C,0x1C,0x1C,0x1C,0x1C,0x1F,0x1F,0x1F,0x1F,0x1F,0x1F,
            0x02,0x02,0x02,0x02,0x02,0x20,0x20,0x20,0x20,0x20,0x20,0x20,
            0x20,0x20,0x20,0x20,0x20,0x20,0x20,0x20,0x20,0x20,0x20,0x20
	};
	/**
	 * Each row holds an exclusive upper bound on the page column, the value that goes to
	 * coordScaleA, and the value that goes to both coordScaleB and coordScaleC.
	 */
	private static final short[][] coordTable = {
	    { 0x1D, 108, 1064 },
	    { 0x1F, 108, 422 },
	    { 0x21, 108, 776 },
	    { 0x25, 108, 1465 },
	    { 0x29, 108, 2044 },
	    { 0x2E, 139, 4031 },
	    { 0x30, 128, 8192 }
	};
	/**
	 * Outputs of decodeCoordinates: packedPos carries section, page, row, column and cell, while
	 * coordX and coordY are the offset inside the cell.
	 */
	public long packedPos;
	public int coordX;
	public int coordY;
	/**
	 * Low three bits of the last raw X and Y, re-attached below the cell offset before a
	 * coordinate is reported.
	 */
	public int subPosX;
	public int subPosY;
	/**
	 * Cell layout chosen by lookupPattern: cells per column block, cell width, and cell height, as
	 * decodeCoordinates uses them.
	 */
	public int coordScaleA = 0;
	public int coordScaleB = 0;
	public int coordScaleC = 0;
	/**
	 * Only slots 0 to 31 are filled, by initCoordCells; any higher index stays null and
	 * lookupPattern reads it as unsupported.
	 */
	HidPacketHeader[] coordCells = new HidPacketHeader[100];
	
	
	
	/**
	 * The Context is not used; the constructor only reallocates the shared reportBuffer and marks
	 * the connection state as running and not paused.
	 */
	public HidBluetoothManager(Context context) {
		AppLog.debug(TAG, "[SDK_601]HidBluetoothCollector] start");

		reportBuffer = new byte[5];

		initConnectionState();	
	}

	/**
	 * Looks up a declared constructor with the given parameter types and makes it accessible; any
	 * failure yields null, which the socket factories later turn into a NoSuchMethodException.
	 */
	private static Constructor createSocketConstructor(Class sockClass, Class[] socketParams) {
		Constructor socketConstructor = null;
		try {
			socketConstructor = sockClass.getDeclaredConstructor(socketParams);
			if ( !socketConstructor.isAccessible() )
				socketConstructor.setAccessible(true);	
		} catch (Exception ex) {
			socketConstructor = null;
		}

		return socketConstructor;
	}

	static
	{
	    
	    // Looked up once per class load; the seven parameter types must match the hidden
	    // BluetoothSocket constructor exactly, otherwise socketConstructor stays null.
	    socketConstructor = createSocketConstructor(BluetoothSocket.class, 
                new Class[] { int.class, int.class, boolean.class, boolean.class, BluetoothDevice.class, int.class, ParcelUuid.class});
	}
	
	/**
	 * Builds a socket to remoteDevice on the given port with both boolean flags false;
	 * remoteDevice must already be set by connect2.
	 */
	public BluetoothSocket createInsecureSocket(int port)
    {
        try
        {
            if (socketConstructor == null)
                throw new NoSuchMethodException("new BluetoothSocket");

            try
            {
                // The leading 3 and -1 and the null ParcelUuid are passed as fixed arguments to
                // the hidden constructor.
                return (BluetoothSocket) socketConstructor.newInstance(3, -1, false, false, remoteDevice, port, null);
            }
            catch (InvocationTargetException ex)
            {
                // Unwraps the constructor's own exception so callers see the real cause; rethrow
                // then lets any checked exception escape without a throws clause.
                if (ex.getCause() instanceof Exception)
                    throw (Exception)ex.getCause();
                else
                    throw ex;
            }
        }
        catch (Throwable t)
        {
            throw HidBluetoothManager.<RuntimeException>rethrow(t);
        }
    }

	/**
	 * Same as createInsecureSocket except that both boolean flags are true; setupConnection2 tries
	 * this first.
	 */
	public BluetoothSocket createSecureSocket(int port)
    {
        try
        {
            if (socketConstructor == null)
                throw new NoSuchMethodException("new BluetoothSocket");

            try
            {
                return (BluetoothSocket) socketConstructor.newInstance(3, -1, true, true, remoteDevice, port, null);
            }
            catch (InvocationTargetException ex)
            {
                if (ex.getCause() instanceof Exception)
                    throw (Exception)ex.getCause();
                else
                    throw ex;
            }
        }
        catch (Throwable t)
        {
            throw HidBluetoothManager.<RuntimeException>rethrow(t);
        }
    }
	
	/**
	 * Tears down the link after an error: stops the reader loop, closes the output stream, then
	 * the control and interrupt sockets, clears all of them and reports a socket-error disconnect
	 * to the listener.
	 */
	@Override
	public void onReset() {
		AppLog.verbose(TAG, "HID:CONNECT - HidDisconnectReq");
		// delay for reading thread
		try {
			// A short pause gives the reading thread a moment before the sockets close under it;
			// an interrupt only shortens the wait.
			Thread.sleep(10);
		} catch (InterruptedException e) {
			;
		}
		// Cleared before closing so that run, on seeing a failed read, leaves its loop instead of
		// retrying.
		running = false;

		if (controlSocket != null) {
			if (outputStream != null) {
				try {
					outputStream.close();
				} catch (IOException ex) {
				}
				outputStream = null;
			}
			try {
				controlSocket.close();
			} catch (IOException ex) {
			}
		}

		if (interruptSocket != null) {
			try {
				interruptSocket.close();
			} catch (Exception ex) {
				AppLog.info(TAG, "[SDK_601]stop] exception:" + ex.getMessage() );
			}
		}

		controlSocket = null;
		interruptSocket = null;
		inputStream = null;
		connected = false;

		// Called even when the sockets were already null, so each onReset produces one disconnect
		// event.
		onDisconnected2(ConnectionReason.REASON_SOCKET_ERROR);
	}

	/**
	 * Forwards the disconnect to the listener and stops the reader loop; it does not close the
	 * sockets itself.
	 */
	@Override
	public void onDisconnected2(ConnectionReason reason) {
		AppLog.debug(TAG, "HID:CONNECT - onDisconnected()");
		listener2.sendEvent(ManagerState.STATE_DISCONNECTED, reason);
		running = false;
	}

	/**
	 * Besides storing the type, restarts the handshake: pen info is wanted again, no session has
	 * started and the retry budget is back at 10.
	 */
	public void setPenType(PenType penType) {

		this.penType = penType;

		penInfoReceived2 = false;
		seqMismatch = false;
		sessionStarted2 = false;
		running = true;
		penInfoRetries = 10;
	}

	/**
	 * Every I/O failure ends in a full reset; there is no partial recovery.
	 */
	protected void notifyError2(Exception ex) {
		AppLog.info(TAG, "[Disconnect] notifyError() - error " + ex.getMessage() );

		onReset();
	}

	/**
	 * Returns at once; the socket setup runs on a separate thread through HidConnectTask, which is
	 * handed this manager.
	 */
	@Override
	public void connect2(String bd_address, PenProtocol handler, boolean secure, int para) {
		AppLog.debug(TAG, "HID:CONNECT ..... penConnectReq() to " + bd_address);

		// The pen type is fixed to ADP_601 here, so all later replies use the Bluetooth framing
		// with the 0x52 prefix.
		setPenType(PenType.ADP_601);

		BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();	
		BluetoothDevice device = adapter.getRemoteDevice(bd_address);		

		this.remoteDevice = device;
		this.listener2 = handler;

		// Inherited flag, cleared until the new connection is set up.
		ready = false;

		Thread setup = new Thread(new HidConnectTask(this));
		setup.start();

		AppLog.debug(TAG, "HID:CONNECT ..... ..... ReqBTConnect() ended");
	}

	/**
	 * Forwards the pen-up with its sequence byte; the return value is always 0.
	 */
	public int onPenUp(byte seq)
	{

		AppLog.debug(TAG, "[SDK_601]onPenup]");
		// inform UI
		listener2.onPenUp(seq);

		return 0;
	}

	/**
	 * Writes and flushes on the control socket's stream; if no stream exists yet the data is
	 * dropped, and a write failure resets the whole connection through notifyError2.
	 */
	protected void sendBluetoothData( byte[] data, int offset, int count )
	{
		try {
			AppLog.debug(TAG, "[SDK_601]onSendBluetoothData] data:" + data.toString() );
			if(outputStream != null) {
				outputStream.write( data, offset, count);
				outputStream.flush();
			}
			
		} catch (IOException e) {
			e.printStackTrace();

			Log.d(TAG, "[SDK_601]onSendBluetoothData] Error:" + data.toString() );
			notifyError2(e);
		
		}

	}
	
	/**
	 * seqNumber is a byte, so 0xFF plus one wraps to 0x00, matching an 8-bit sequence from the
	 * pen.
	 */
	private void advanceSeqNumber() {
		seqNumber += 1;
		AppLog.verbose(TAG, "[ADP601] #### next seq num ----------------------------------> " + UNSIGNED16(seqNumber) );
	}
	

	private byte currentSeqNumber() {
		return seqNumber;
	}

	/**
	 * Compares a received sequence byte with the expected next value; it only reports the result
	 * and does not change seqNumber.
	 */
	private boolean checkSeqMismatch(byte seq) {
		boolean mismatch = false;
		if (seq != seqNumber) {
			AppLog.info(TAG, "[ADP601] #### !!!!!!!!!!!!!!!! seq mis-matched - R: " + UNSIGNED16(seq) + " E:" + UNSIGNED16(seqNumber));
			mismatch = true;
		}
		return mismatch;
	}
	
	@Override
	protected void sendPacket(byte[] mr, byte rt) {

	}

	/**
	 * Splits each axis into a page part above bit 23 and a local offset below it, with 48 pages
	 * per row; returns -2 and zeroes the outputs when lookupPattern rejects the page, otherwise 0.
	 * Example: x=(8<<23)+3000 and y=(4<<23)+5000 give pageIndex 4*48+8=200, whose layout is 256,
	 * 1330, 2389.
	 */
	public int decodeCoordinates(long x, long y, long section) {
		// Only the bits above 23 count toward the page; the masks below keep the 23-bit offset
		// within that page.
		long pageIndex = (y >> 23) * 48L + (x >> 23);
		long localX = 0x7fffffL & x;
		long localY = 0x7fffffL & y;
		boolean supported = lookupPattern((int) section, (int) pageIndex);
		long cellsPerRow = coordScaleA;
		long cellWidth = coordScaleB;
		long cellHeight = coordScaleC;
		int result;
		if (!supported) {
			packedPos = 0L;
			coordX = 0;
			coordY = 0;
			result = -2;
		} else {
			// Continuing the example: row=5000/2389=2, column=3000/(256*1330)=0, remainder 3000,
			// cell=3000/1330=2.
			long row = localY / cellHeight;
			long column = localX / (cellsPerRow * cellWidth);
			long columnRemainder = localX - cellsPerRow * column * cellWidth;
			long cell = columnRemainder / cellWidth;
			packedPos = 0L;
			// Bit layout: cell from bit 0, column from bit 12, row from bit 24, page from bit 40,
			// section from bit 52; for the example, 200<<40 | 2<<24 | 2.
			packedPos = pageIndex << 40 | section << 52 | row << 24 | column << 12 | cell;
			// Offsets inside the cell: coordX=3000-1330*2=340 and coordY=5000-2389*2=222 in the
			// example.
			coordX = (int) (columnRemainder - cellWidth * cell);
			coordY = (int) (localY - cellHeight * row);
			result = 0;
		}
		return result;
	}

	// Looks up the cell layout of the pattern page and stores it in coordScaleA/B/C.
	boolean lookupPattern(int section, int pageIndex) {
		boolean supported = true;
		coordScaleA = 0;
		coordScaleB = 0;
		coordScaleC = 0;
		// Only section 0 can be supported; every other section falls through to false with all
		// three scales left at zero.
		if (section == 0) {
			// Pages below the table's length take their layout from the coordCells slot the table
			// names; a slot that is null or has a non-positive offset makes the page unsupported.
			if (pageIndex < patternTable.length) {
				byte cellIndex = patternTable[pageIndex];
				// The 32 cells are recreated on every lookup, so their values cannot drift between
				// calls.
				initCoordCells();
				if (coordCells[cellIndex] != null && coordCells[cellIndex].offset > 0) {
					coordScaleA = coordCells[cellIndex].offset;
					coordScaleB = coordCells[cellIndex].count;
					coordScaleC = coordCells[cellIndex].mode;
					return supported;
				}
				return false;
			}
			// Pages 192 to 287 fall into three groups of layouts, each appearing in two page
			// ranges, and the six ranges cover every page in this band.
			if (pageIndex >= 192 && pageIndex < 288) {
				if (pageIndex >= 192 && pageIndex <= 215 || pageIndex >= 240 && pageIndex <= 263) {
					coordScaleA = 256;
					coordScaleB = 1330;
					coordScaleC = 2389;
					return supported;
				}
				if (pageIndex >= 216 && pageIndex <= 227 || pageIndex >= 264 && pageIndex <= 275) {
					coordScaleA = 32;
					coordScaleB = 4264;
					coordScaleC = 4952;
					return supported;
				}
				if (pageIndex >= 228 && pageIndex <= 239 || pageIndex >= 276 && pageIndex <= 287) {
					coordScaleA = 32;
					coordScaleB = 2164;
					coordScaleC = 2852;
				}
				return supported;
			}
			// For pages 1152 to 2255 only the column within the 48-page row matters; since a
			// column is at most 47 and the last row's bound is 0x30, some row always matches.
			// Example: page 1200 has column 0 and gets 108 and 1064.
			if (pageIndex >= 1152 && pageIndex < 2256) {
				int column = pageIndex % 48;
				for (int n = 0; n < 7; n++) {
					if (column < coordTable[n][0]) {
						coordScaleA = coordTable[n][1];
						coordScaleC = coordScaleB = coordTable[n][2];
						return supported;
					}
				}
				return supported;
			}
		}
		return false;
	}

	/**
	 * Handles one complete report payload whose first byte follows the report id. Any exception,
	 * checked or not, is rethrown unchanged, so parseInputData catches it and stops parsing the
	 * current read.
	 */
	protected void handleMessage(PenType type, byte messageType, byte reportId, byte[] buffer) {

		try {
			final byte[] normalPositionValue = new byte[4];
			byte subId = 0;

			onHidReport( type, messageType, reportId, buffer );

			int base = 0;
			int idx;
			long lDeltaX, lDeltaY;

			if (type == PenType.ADP_601) {
			}

			//Check pen type
			if (type == PenType.TDN_101 || type == PenType.PGD_601) {
				// For these two types the payload starts one byte later; parseInputData always
				// passes ADP_601, so on that path base stays 0.
				base = 1;
			}
			reportSwitch:
			switch (reportId) {
			
			case 0x0D:	// device request
			{
				Log.e(TAG, "[HidHandleMessage] INPUT_REPORT_ID_DEVICE_REQUEST");

				// Sub-request 0 is a request to send: its next byte is the sequence number the pen
				// will use next.
				if( buffer[base] == 0x00 )
				{
					Log.d(TAG, "[HidHandleMessage] INPUT_REPORT_ID_DEVICE_REQUEST_ID_REQUEST_TO_SEND");

					// The request's sequence value becomes the new expected sequence number,
					// resynchronising the check.
					byte rts = buffer[base+1];
					byte triesToSend = rts;
					Log.d(TAG, "[HidHandleMessage:Startup] Got RTS: #Param1(Next Sequence Num) : " + UNSIGNED16(triesToSend));

					//Sequence Initialize
					resetSeqNumber(rts);

					// Until the pen reports its info, each request to send is answered with
					// another pen info request instead of a clear to send. Starting from 10,
					// eleven requests go out; the next one resets the count and throws.
					if (penInfoReceived2 == false && penInfoRetries >= 0 ) {

						Log.d(TAG, "[HidHandleMessage:Startup] Request PenInfo sent.....");
						try {
							sendPenInfoRequest(buffer);
						} catch(Exception ex) {
							Log.e(TAG, "[HidHandleMessage:Startup] Exception @ request PenInfo " + ex.getMessage());
						}
						penInfoRetries--;
					}
					else if (penInfoRetries <0) {
						Log.e(TAG, "[HidHandleMessage:Startup] Max retry to send PenInfo request...something problem in usb port");
						// The budget is restored before throwing, so the next round of requests to
						// send can try again.
						penInfoRetries = 10;
						throw new Exception("Abnormal USB State");
					} else {
						Log.d(TAG, "[HidHandleMessage:Startup] CTS sent.....");
						sendCts(buffer);
					}

				}
				else if( buffer[base] == 0x01 )
				{
					// Sub-request 1 asks the host to acknowledge a range of sequence numbers; only
					// the last one is compared.
					byte firstSeq = buffer[base+1];
					byte lastSeq = buffer[base+2];

					AppLog.debug(TAG, "[HidHandleMessage:Seq] ACK REQUEST - First: " + UNSIGNED16(firstSeq) + " Last: " + UNSIGNED16(lastSeq) + " Next: " + UNSIGNED16(seqNumber) );

					boolean ack = true;

					// next_seq_num - 1 value is the seq number of last report processsed
					byte lastProcessedReportSeqNum = (byte)(currentSeqNumber() -1);

					AppLog.debug( TAG,  "[HidHandleMessage:Seq] Current Sequence : " + UNSIGNED16(lastProcessedReportSeqNum) );
					// seqNumber holds the next expected value, so the last handled report is one
					// less: with seqNumber 0x05 a lastSeq of 0x04 gets ACK and 0x03 gets NACK;
					// with seqNumber 0x00 it compares against 0xFF.
					if (forceAck2)
					{
						ack = true;
					}
					// only if the ACK request matches the last received sequence number do we ACK
					else if( lastProcessedReportSeqNum != lastSeq)
					{
						AppLog.info( TAG,      "[HidHandleMessage:Seq:Control] !!!!!! Set NACK : CurrentSeq: " + UNSIGNED16(lastProcessedReportSeqNum) + " NextSeq: " + UNSIGNED16(currentSeqNumber()) + " LastSeq: " + UNSIGNED16(lastSeq));
						ack = false;
					}

					// While pen info is still missing, the request is repeated and the answer is
					// always NACK, whatever the sequence comparison said.
					if ( !penInfoReceived2 ) {
						Log.e(TAG, "[HidHandleMessage:Startup] Request PenInfo sent.....");
						sendPenInfoRequest(buffer);
						Log.e(TAG, "[HidHandleMessage:Startup] Request HostSeqAck sent.....");
						sendHostAck(false, lastSeq);
					} else {
						Log.e(TAG, "[HidHandleMessage:Startup] Request HostSeqAck sent.....");
						sendHostAck(ack, lastSeq);
					}

					// Nothing in this branch lowers the retry count, so it throws only when the
					// request-to-send branch has already driven it below zero.
					if ( penInfoRetries < 0 ) {
						Log.e(TAG, "[HidHandleMessage:Startup] Max retry to send PenInfo request...something problem in usb port");
						penInfoRetries = 10;

						throw new Exception("Abnormal USB State");
					}
				}

			}
			break;
			case 0x09: // device info report
			{
				Log.e(TAG, "[HidHandleMessage] DEVICE_INFO_REPORT#1");

				penInfoReceived2 = true;

				// Eight bytes starting at base+2 form the 64-bit serial number, least significant
				// byte first.
				serialNumber = new PenSerialNumber( ((long)buffer[0 + base + 2] & 0xFF) + ((long)(buffer[1 + base + 2] & 0xFF) << 8) + 
						((long)(buffer[2 + base + 2] & 0xFF) << 16) + ((long)(buffer[3 + base + 2] & 0xFF) << 24) + 
						((long)(buffer[4 + base + 2] & 0xFF) << 32) + ((long)(buffer[5 + base + 2] & 0xFF) << 40) + 
						((long)(buffer[6 + base + 2] & 0xFF) << 48) + ((long)(buffer[7 + base + 2] & 0xFF) << 56) );

				byte[] serialBytes = new byte[25];
				serialBytes[0] = (byte)(serialNumber.toString().charAt(0)); 
				serialBytes[1] = (byte)(serialNumber.toString().charAt(1)); 
				serialBytes[2] = (byte)(serialNumber.toString().charAt(2)); 
				serialBytes[3] = (byte)(serialNumber.toString().charAt(4)); 
				serialBytes[4] = (byte)(serialNumber.toString().charAt(5)); 
				serialBytes[5] = (byte)(serialNumber.toString().charAt(6)); 
				serialBytes[6] = (byte)(serialNumber.toString().charAt(8)); 
				serialBytes[7] = (byte)(serialNumber.toString().charAt(9)); 
				serialBytes[8] = (byte)(serialNumber.toString().charAt(10)); 
				serialBytes[9] = (byte)(serialNumber.toString().charAt(12)); 
				serialBytes[10] = (byte)(serialNumber.toString().charAt(13));

				serialBytes[11] = buffer[10 + base];
				serialBytes[12] = buffer[11 + base];
				serialBytes[13] = buffer[12];
				serialBytes[14] = buffer[13];
				serialBytes[15] = buffer[19 + base];
				serialBytes[16] = buffer[18 + base];
				serialBytes[17] = buffer[17 + base];
				serialBytes[18] = buffer[16 + base];
				serialBytes[19] = buffer[15 + base];
				serialBytes[20] = buffer[14 + base];

				// Vendor and product ids are 16-bit little-endian values: bytes 0x34 then 0x12
				// give 0x1234.
				vendorId = (buffer[20 + base] & 0xFF) | (buffer[21 + base] & 0xFF) << 8;
				productId = (buffer[22 + base] & 0xFF) | (buffer[23 + base] & 0xFF) << 8;

				long time1 = System.currentTimeMillis();
				Log.d(TAG, "[HidHandleMessage] onNewSession:INPUT_REPORT_ID_DEVICE_INFO_REPORT");
				Log.d(TAG, "[HidHandleMessage] onNewSession: vid = " + vendorId + " : pid = " + productId + " : serial = " + serialNumber.toString());
				onNewSession2(time1, 
					vendorId, productId, 
					serialNumber.toString());

				// Marks the session as announced, so the first following position report does not
				// announce it a second time.
				sessionStarted2 = true;
			}
			break;
			case 0x05: // device event report
			{
				AppLog.debug(TAG, "[HidHandleMessage] DEVICE_EVENT_REPORT " + buffer[base]);


				// Of the device events, only remaining battery capacity changes state; the others
				// are only logged.
				switch( buffer[base] )
				{
				case 0x01:	// DEVICE_EVENT_DEVICE_STARTED
					AppLog.debug(TAG, "[HidHandleMessage] DEVICE_EVENT_DEVICE_STARTED Received");
					break;
				case 0x07:	// DEVICE_EVENT_BATTERY_STATUS
					AppLog.debug(TAG, "[HidHandleMessage] DEVICE_EVENT_BATTERY_STATUS Received");
					break;
				case 0x06:	// DEVICE_EVENT_BT_DISCONNECTED
					AppLog.debug(TAG, "[HidHandleMessage] DEVICE_EVENT_BT_DISCONNECTED Received");
					break;
				case 0x05:	// DEVICE_EVENT_CTS_RECEIVED
					AppLog.debug(TAG, "[HidHandleMessage] DEVICE_EVENT_CTS_RECEIVED Received");
					break;
				case 0x12:	// DEVICE_EVENT_HOVER_MODE_REPLY
					Log.d(TAG, "[HidHandleMessage] DEVICE_EVENT_HOVER_MODE_REPLY Received");
					break;
				case 0x13:	// DEVICE_EVENT_OPERATION_MODE_STATUS
					AppLog.debug(TAG, "[HidHandleMessage] DEVICE_EVENT_OPERATION_MODE_STATUS Received");
					break;
				case 0x0F:	// DEVICE_EVENT_REMAINING_BATTERY_CAPACITY
				{
					AppLog.debug(TAG, "[HidHandleMessage] DEVICE_EVENT_REMAINING_BATTERY_CAPACITY Received : " + batteryLevel);

					// The byte after the event code is stored and forwarded as the battery level.
					batteryLevel = buffer[base+1];
					onBatteryStatus(batteryLevel);
				}
				break;
				case 0x10:	// DEVICE_EVENT_MEMORY_FILL_LEVEL
					AppLog.debug(TAG, "[HidHandleMessage] DEVICE_EVENT_MEMORY_FILL_LEVELReceived");
					break;
				case 0x11:	// DEVICE_EVENT_ERASE_MEMORY_REPORY
					AppLog.debug(TAG, "[HidHandleMessage] DEVICE_EVENT_ERASE_MEMORY_REPORY Received");
					break;
				default:
					AppLog.debug(TAG, "[HidHandleMessage] Unknown DEVICE_EVENT Received (" + buffer[0] + ")");
					break;
				}	
			}
			break;
			case 0x0F:	// no position report
			{
				// Non-position report: a status code and the sequence byte.
				AppLog.debug(TAG, "[HidHandleMessage] NO POSITION REPORT <<<<< " + toHexString(buffer, 0, 1) + toHexString(buffer, 1, 2) );

				byte subCommand = buffer[base];
				byte seq = buffer[base + 1];

				// On a mismatch the event is still reported as a pen-up, but the sequence number
				// does not advance, so later reports keep mismatching until a request to send
				// resets it.
				seqMismatch = checkSeqMismatch(seq);
				 
				if (seqMismatch && forceAck2 != true) {
					onPenUp(seq);
					AppLog.verbose(TAG, "[HidHandleMessage] SR - onNoCoord()::Discard event");
					break;
				}
				
				// Codes 0 to 4 pass through unchanged as no-coordinate reasons; 5 and 6 are pen
				// down and up, and those count only after a session has started.
				if (subCommand == 0) {
					onNoCoord2((short)0, seq);
				} else if (subCommand == 1) {
					onNoCoord2((short)1, seq);
				} else if (subCommand == 2) {
					onNoCoord2((short)2, seq);
				} else if (subCommand == 3) {
					onNoCoord2((short)3, seq);
				} else if (subCommand == 4) {
					onNoCoord2((short)4, seq);
				}
				else if (subCommand == 5) {
					if (sessionStarted2 ) {
						onPenDown(seq);
					}
				}
				else if (subCommand == 6) {
					if (sessionStarted2 ) {
						onPenUp(seq);
					}
				}

				// Advances for any code, including codes none of the branches handle.
				advanceSeqNumber();
			}
			break;

			case 0x0E:	// single position report
			{
				// A position that arrives before pen info triggers a reset request and is dropped;
				// sendReset sends only for TDN_101 and PGD_601.
				if( !penInfoReceived2 )
				{
					Log.e(TAG, "[HidHandleMessage] Request PenInfo sent.....");
					sendReset(buffer);
					break;
				}

				byte pressure = 0;

				// Convert the first 4 Bytes to coordinates
				normalPositionValue[0] = buffer[0 + base];
				normalPositionValue[1] = buffer[1 + base];
				normalPositionValue[2] = buffer[2 + base];
				normalPositionValue[3] = buffer[3 + base];

				// Raw X and Y are little-endian 32-bit values; casting to int and back through
				// unsignedInt keeps values with the top bit set positive.
				final int rawX = (int) bytesToUnsignedInt(normalPositionValue);

				normalPositionValue[0] = buffer[4 + base];
				normalPositionValue[1] = buffer[5 + base];
				normalPositionValue[2] = buffer[6 + base];
				normalPositionValue[3] = buffer[7 + base];

				final int rawY = (int) bytesToUnsignedInt(normalPositionValue);

				lDeltaX = unsignedInt(rawX);
				lDeltaY = unsignedInt(rawY);

				// The low three bits are a sub-position kept apart; the rest goes to decoding. Raw
				// X 24002 gives subPosX 2 and 3000 for decodeCoordinates.
				subPosX = (int) (0x07 & lDeltaX);
				subPosY = (int) (0x07 & lDeltaY);

				lDeltaX = lDeltaX>>3;
				lDeltaY = lDeltaY>>3;

				// A position on an unsupported page is dropped before the sequence check, and
				// seqNumber does not advance for it.
				if( decodeCoordinates( lDeltaX, lDeltaY, 0) < 0 ) {
					AppLog.info( TAG, "[HidHandleMessage] Not supported pattern-1");
					break;
				}

				// The pressure byte follows the eight coordinate bytes and the sequence byte
				// follows the pressure.
				pressure = scalePressure(buffer[8+base]);

				// SEQ
				byte seq = buffer[9+base];

				AppLog.info(TAG, "[HidHandleMessage] SR - DUMP Length: " + buffer.length + ":" + toHexString(buffer, 0, buffer.length));
				AppLog.debug(TAG, "[HidHandleMessage] SR - X:" + (coordX<<3) + " Y:" + (coordY<<3) + " FSR:" + (int)pressure + " SEQ:" + UNSIGNED16(seq) );

				// The check happens before the session notice, so a mismatching first report still
				// starts the session.
				seqMismatch = checkSeqMismatch(seq);

				AppLog.debug(TAG, "[HidHandleMessage:CMLog] bTimetoSendNewSession ?? " + this.sessionStarted2);
				// Announces the session on the first position when no device info report has done
				// so; serialNumber must already be set, which the penInfoReceived2 check above
				// ensures only if a device info report arrived.
				if (sessionStarted2 == false ) {
					AppLog.debug(TAG, "[HidHandleMessage:CMLog] onNewSession:INPUT_REPORT_ID_DEVICE_POSITION");
					onNewSession2(System.currentTimeMillis(), 
								vendorId, productId, 
								serialNumber.toString());
					sessionStarted2 = true;
					AppLog.debug(TAG, "[HidHandleMessage:CMLog] onNewSession: vid = " + vendorId + " : pid = " + productId + " : serial = " + serialNumber.toString());
				} else {
					 AppLog.debug(TAG, "[HidHandleMessage:CMLog] Don't send NewSession since bTimetoSendNewSession is false");
				}

				// A mismatching position is dropped without advancing, like the non-position case.
				if (seqMismatch && forceAck2 != true) {
					AppLog.verbose(TAG, "[HidHandleMessage] SR - onCoord()::Discard event");
					break;
				}
				
				long time = System.currentTimeMillis();
				// The sub-position bits go back under the cell offset: coordX 340 with subPosX 2
				// is sent as (340<<3)|2 = 2722.
				onCoord2(time, packedPos, (short)((coordX<<3) | subPosX), (short)((coordY<<3) | subPosY), pressure, seq);

				advanceSeqNumber();
			}
			break;

			case 0x0B: // multi report
			{
				// Entries of a multi report start one byte after the size byte.
				idx = base + 1;

				if( !penInfoReceived2 )
				{
					Log.e(TAG, "[HidHandleMessage] Request PenInfo sent.....");
					sendReset(buffer);
					break;
				}

				// The size byte bounds the entries together with the buffer length; as a signed
				// byte, a value of 0x80 or more makes end negative, and then no entry is read.
				byte size = buffer[base];
				int end = Math.min(size, buffer.length);

				// Each entry starts with a segment id and is decoded in place; an entry too short
				// for the remaining bytes ends the loop.
				while( idx < end )
				{
					byte segmentId = buffer[idx++];
						
					switch( segmentId )
					{
					case 0x0f:
					{		
							AppLog.debug(TAG, "[HidHandleMessage] MULTI_REPORT::DEVICE_NON_POSTITION REPORT ID");
						
							// A non-position entry needs a code byte and a sequence byte after its
							// id.
							if (idx + 2 > end) {
								idx = end;
								break;
							}

							// Only the low five bits of the code are used.
							subId = (byte) (0x1F & buffer[idx++]);
							byte seq = buffer[idx++];

							seqMismatch = checkSeqMismatch(seq);
							
							// This break only leaves the inner switch; the loop moves on to the
							// next entry without advancing the sequence.
							if (seqMismatch && forceAck2 != true) {
								AppLog.verbose(TAG, "[HidHandleMessage] MR - onNoCoord()::Discard event");
								break;
							}
							
							if ( subId == 0 ) {
								 AppLog.debug(TAG, "[HidHandleMessage] MR - DECODE FAILED - SEQ:" + UNSIGNED16(seq));
		
								onNoCoord2( (short) 0, seq);
							} else if ( subId == 1) {
								 AppLog.debug(TAG, "[HidHandleMessage] MR - LOCKED SEGMENT - SEQ:" + UNSIGNED16(seq));
		
								onNoCoord2( (short) 1, seq);
							} else if ( subId == 2 ) {
								 AppLog.debug(TAG, "[HidHandleMessage] MR - NON ANOTO PAPER - SEQ:" + UNSIGNED16(seq));
		
								onNoCoord2( (short) 2, seq);
							} else if ( subId == 3 ) {
								 AppLog.debug(TAG, "[HidHandleMessage] MR - FRAME SKIPPED - SEQ:" + UNSIGNED16(seq));
		
								onNoCoord2( (short) 3, seq);
							} else if ( subId == 4 ) {
								 AppLog.debug(TAG, "[HidHandleMessage] MR - CAMERA RESTARTED - SEQ:" + UNSIGNED16(seq));
		
								onNoCoord2( (short) 4, seq);
							}
							else if ( subId  == 5 ) {
								 AppLog.debug(TAG, "[HidHandleMessage] MR - pen down - SEQ:" + UNSIGNED16(seq));
		
								if (sessionStarted2 ) {
									onPenDown(seq);
								}
							} else if ( subId  == 6 ) {
								 AppLog.debug(TAG, "[HidHandleMessage] MR - pen up - SEQ:" + UNSIGNED16(seq));
		
								if (sessionStarted2 ) {
									onPenUp(seq);
								}
							}

							// Advances for any code in this entry, including codes none of the
							// branches handle.
							advanceSeqNumber();
					}
					break;
					case 0x0E:
					{
						// A position entry needs ten bytes: four for X, four for Y, pressure and
						// sequence.
						if (idx + 10 > end) {
							idx = end;
							break;
						}

						// Decoded the same way as a single position report, but the bytes are read
						// at idx, which moves past each one.
						normalPositionValue[0] = buffer[idx++];
						normalPositionValue[1] = buffer[idx++];
						normalPositionValue[2] = buffer[idx++];
						normalPositionValue[3] = buffer[idx++];

						int rawX = (int) bytesToUnsignedInt(normalPositionValue);

						normalPositionValue[0] = buffer[idx++];
						normalPositionValue[1] = buffer[idx++];
						normalPositionValue[2] = buffer[idx++];
						normalPositionValue[3] = buffer[idx++];

						int rawY = (int) bytesToUnsignedInt(normalPositionValue);

						lDeltaX = unsignedInt(rawX);
						lDeltaY = unsignedInt(rawY);

						subPosX = (int) (0x07 & lDeltaX);
						subPosY = (int) (0x07 & lDeltaY);

						lDeltaX = lDeltaX>>3;
						lDeltaY = lDeltaY>>3;

						// An unsupported page abandons the remaining entries of the whole report,
						// not just this one.
						if( decodeCoordinates( lDeltaX, lDeltaY, 0) < 0 ) {
							AppLog.info(TAG, "[HidHandleMessage] Not supported pattern-2");
							break reportSwitch;
						}
						
						byte pressure = scalePressure(buffer[idx++]);
						byte seq = buffer[idx++];

						// The session notice below uses zero for both ids, unlike the single
						// position path, which passes the stored vendor and product ids.
						seqMismatch = checkSeqMismatch(seq);

						// before send Coordi, send new_cissn
						AppLog.debug(TAG, "[HidHandleMessage] bTimetoSendNewSession ???? " + this.sessionStarted2);
						if (sessionStarted2 == false ) {
							AppLog.debug(TAG, "[HidHandleMessage] onNewSession()- INPUT_REPORT_ID_DEVICE_POSITION");
							AppLog.debug(TAG, "[HidHandleMessage] onNewSession: vid = " + vendorId + " : pid = " + productId + " : serial = " + serialNumber.toString());
							onNewSession2(System.currentTimeMillis(),
										0, 0,
										serialNumber.toString());
							sessionStarted2 = true;
						} else {
							 AppLog.debug(TAG, "[HidHandleMessage] Don't send NewSession since bTimetoSendNewSession is false");
						}

						AppLog.info(TAG, "[HidHandleMessage] MR - X: " + (coordX << 3) + " Y:" + (coordY << 3) + " FSR: " + (int) pressure + ".............................. SEQ: " + UNSIGNED16(seq) );
						
						// Dropped without advancing on a mismatch; later entries are still
						// checked.
						if (seqMismatch && forceAck2 != true) {
							AppLog.verbose(TAG, "[HidHandleMessage] MR - onCoord()::Discard event");
							break;
						}
						long time2 = System.currentTimeMillis();
						
						 onCoord2(time2, packedPos, (short)((coordX<<3) | subPosX), (short)((coordY<<3) | subPosY), pressure, seq);
						
						advanceSeqNumber();

					}
					break;
					default:
							Log.e(TAG, "[HidHandleMessage] +++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++");
							Log.e(TAG, "[HidHandleMessage] MULTI_REPORT::UNKNOWN ID : " + subId + " PacketSize: " + size);
							Log.e(TAG, "[HidHandleMessage] Input Data dump :" + toHexString(buffer, 0, end) );
							Log.e(TAG, "[HidHandleMessage] +++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++");
							// An unknown segment id leaves the entry length unknown, so the rest
							// of the report is skipped and the sequence still advances once.
							idx = end;

							advanceSeqNumber();

						break;
					}

					// Sleeps one millisecond between entries.
					Thread.sleep( 1 );

				}	
			}
			break;

			case 0x0C: // multi position report
			{
				// Multi-position report: four leading bytes, then tagged entries; entries here are
				// not checked against or counted in the sequence number.
				idx = base;
				byte xlT = buffer[idx++];
				byte xlH = buffer[idx++];

				byte ylT = buffer[idx++];
				byte ylH = buffer[idx++];

				// The second leading byte, not the first, bounds the entries.
				int end = Math.min(xlH, buffer.length);

				while (idx < end) {

					// The top three bits of each entry's first byte select its kind; the low five
					// bits carry a code or the pressure.
					switch (buffer[idx] & 0xe0) 
					{
						case 0x80: // no position action
						{
							// A no-position entry is two bytes: the tagged code byte and a
							// sequence byte. Only code 6 acts, reporting a pen-up with sequence 0.
							if (idx + 2 > end) {
								idx = end;
								break;
							}
							byte actionCode = (byte) (buffer[idx++] & 0x1f);
							if (actionCode == 6) {
								onPenUp((byte) 0);
							}
							byte actionSeq = buffer[idx++];
						}
						break;

						case 0x20: // absolute position
						{
							if (idx + 10 > end) {
								idx = end;
								break;
							}

							// Pressure here is the raw five-bit value 0 to 31 and is not passed
							// through scalePressure.
							byte pressure = (byte) (buffer[idx++] & 0x1f);

							normalPositionValue[0] = buffer[idx++];
							normalPositionValue[1] = buffer[idx++];
							normalPositionValue[2] = buffer[idx++];
							normalPositionValue[3] = buffer[idx++];

							// Writes the rawX and rawY fields, not locals, so relative entries in
							// this and later reports build on this point.
							rawX = (int) bytesToUnsignedInt(normalPositionValue);

							normalPositionValue[0] = buffer[idx++];
							normalPositionValue[1] = buffer[idx++];
							normalPositionValue[2] = buffer[idx++];
							normalPositionValue[3] = buffer[idx++];

							rawY = (int) bytesToUnsignedInt(normalPositionValue);

							byte seq = buffer[idx++];

							long lNormX = unsignedInt(rawX);
							long lNormY = unsignedInt(rawY);

							subPosX = (int) (0x07 & lNormX);
							subPosY = (int) (0x07 & lNormY);

							// Unlike the other position paths, coordinates are reported without
							// their sub-position bits.
							if (decodeCoordinates(lNormX >> 3, lNormY >> 3, 0) < 0) {
								AppLog.info(TAG, "[HidHandleMessage] Not supported pattern-3");
								break reportSwitch;
							}

							onCoord2(System.currentTimeMillis(), packedPos, (short) (coordX << 3), (short) (coordY << 3), pressure, seq);
						}
						break;

						case 0x40: // position relative to the last absolute one
						{
							if (idx + 6 > end) {
								idx = end;
								break;
							}

							// A relative entry is six bytes: tag with pressure, a 16-bit X offset,
							// a 16-bit Y offset and a sequence byte.
							byte pressure = (byte) (buffer[idx++] & 0x1f);

							normalPositionValue[0] = buffer[idx++];
							normalPositionValue[1] = buffer[idx++];
							normalPositionValue[2] = 0;
							normalPositionValue[3] = 0;

							// Casting to short makes the offset signed: bytes 0xFE 0xFF give
							// 0xFFFE, which is -2.
							short offsetX = (short) bytesToUnsignedInt(normalPositionValue);

							normalPositionValue[0] = buffer[idx++];
							normalPositionValue[1] = buffer[idx++];
							normalPositionValue[2] = 0;
							normalPositionValue[3] = 0;

							short offsetY = (short) bytesToUnsignedInt(normalPositionValue);

							byte seq = buffer[idx++];

							// Offsets are added to the last absolute raw values: raw X 24002 with
							// offset -2 becomes 24000.
							long lNormX = unsignedInt(rawX) + offsetX;
							long lNormY = unsignedInt(rawY) + offsetY;

							subPosX = (int) (0x07 & lNormX);
							subPosY = (int) (0x07 & lNormY);

							if (decodeCoordinates(lNormX >> 3, lNormY >> 3, 0) < 0) {
								AppLog.info(TAG, "[HidHandleMessage] Not supported pattern-4");
								break reportSwitch;
							}

							onCoord2(System.currentTimeMillis(), packedPos, (short) (coordX << 3), (short) (coordY << 3), pressure, seq);
						}
						break;

						default:
							// unknown action type: stop, the entry length is not known
							idx = end;
							break;

					}

					Thread.sleep( 1 );
				}
			}
			break;

			// Unknown report ids are only logged, together with the message type byte.
			default:
				Log.e(TAG, "[HidHandleMessage] Invalid HID Report type =========================>" + messageType );

				Thread.sleep( 1 );

				break;
			}
		} catch( Throwable th)
		{
			// rethrow hides the checked type from the compiler, so InterruptedException from the
			// sleeps also reaches parseInputData.
			throw HidBluetoothManager.<RuntimeException>rethrow(th);
		}


	}

	/**
	 * Forwards the session start to the listener; the two int parameters are narrowed to short,
	 * with "unknown" and 0 filled in for the remaining fields.
	 */
	public int onNewSession2(long timestamp, int productId, int languageId, String serialNumber) {
		AppLog.debug(TAG,"[SDK_601]onNewSession]");
		AppLog.debug(TAG, "[SDK_601]onNewSession] nTimeStam = " + timestamp + " : vid = " + productId + " : pid = " + languageId + " : serial = " + serialNumber);

		listener2.sendPenInfo(timestamp, (short)productId, (short)languageId, serialNumber, "unknown", (byte)0);

	    return 0;
	}

	/**
	 * Every coordinate is shifted down by 255 before it reaches the listener: 2722 is sent as
	 * 2467.
	 */
	public int onCoord2(long time, long packedPos, short coordX, short coordY, byte pressure, byte u32Seq) {
		AppLog.verbose(TAG, "[SDK_601]onCoord] T:" + time + " P: " + packedPos + " X: " + coordX + " Y: " + coordY + " F: " + pressure );
		listener2.sendCoordinate(time, packedPos, (short)(coordX-255), (short)(coordY-255), (byte)pressure, (byte)u32Seq, false);
	    return 0;
	}

	public int onNoCoord2(short code, byte seq) {
		AppLog.debug(TAG,  "[SDK_601]onNoCoord]");
		listener2.onNoCoordinate(code, seq);
	    return 0;
	 }


	public int onPenDown(byte seq) {
		AppLog.debug(TAG,  "[SDK_601]onPendown]");
		listener2.onPenDown(seq);
	    return 0;
	 }

	/**
	 * Maps the pen's pressure byte to a smaller range that rises as the raw value falls: raw
	 * values above 0x9F give 0, raw 0x20 gives (0xA0-0x20)*0.7875 = 100.8, rounded to 101, and raw
	 * 0 gives 126.
	 */
	protected byte scalePressure( byte rawPressure )
	{
		short raw = ByteUtils.UNSIGNED16(rawPressure);
		if( raw > 0x9F )
			return 0;

		float scaledPressure = (float)((0xA0 - raw) * 0.7875);

		return (byte) (int) (scaledPressure + 0.5); // +0.5 for rounding

	}

	@Override
	public void stopSession() {
		
		
	}

	@Override
	public void resetSession() {
		
	}

	@Override
	public boolean setOpMode(byte seq) {
		return false;
	}

	@Override
	public boolean updateSeq(byte seq, boolean isAck) {
		return false;
	}
	
	/**
	 * Report lengths include the id byte; parseInputData subtracts one to get the number of
	 * payload bytes it still needs.
	 */
	protected Hashtable getReportSizes() {
		// Create the HashTable on demand.
		if (reportSizeTable == null) {
			Hashtable<Byte, Integer> t = new Hashtable<Byte, Integer>();
			t.put((byte)0x0B, 35);	// MultiReport
			t.put((byte)0x05, 3);	// DeviceEvent
			t.put((byte)0x09, 25);	// DeviceInfoReport
			t.put((byte)0x0D, 4);	// DeviceRequest
			t.put((byte)0x0E, 11);	// Position
			t.put((byte)0x0F, 3);	// NonPosition
			t.put((byte)0x0C, 46);	// MultiPosition
			
			reportSizeTable = t;
		}
		
		return reportSizeTable;
	}

	/**
	 * Asks the pen for its info: ADP_601 gets a three-byte message over the control socket, while
	 * the other two types get an output report through sendOutputReport.
	 */
	private void sendPenInfoRequest(byte[] report) {
		AppLog.debug(TAG, "[SDK_601]outputReportPenInfo] PENINFO REQ.....");

		// The report argument is not used; only penType selects the message.
		if (penType == PenType.ADP_601) {
			// ADP 601
			reportBuffer[0] = 0x52;		        // 'R'
			reportBuffer[1] = (byte)0x14;
			reportBuffer[2] = 0x00;
			sendBluetoothData(reportBuffer, 0, 3);
		} else if (penType == PenType.TDN_101 || penType == PenType.PGD_601) {
			//reportBuffer is used while writing data to bluetooth so we use it while sending data to usb
			reportBuffer[0] = 0x14;
			reportBuffer[1] = 0x00;
			sendOutputReport(reportBuffer, 2);
		}
	}

	//-- sending cts to pen --//
	private void sendCts(byte[] report) {
		// Clear to send for the pen: a four-byte control message for ADP_601, or a three-byte
		// output report for the other two types.
		AppLog.debug(TAG, "[SDK_601] outputReportCts] SEND CTS....." + toHexString(report,1,2));

		if (penType == PenType.ADP_601) {
			// ADP 601
			AppLog.debug(TAG, "[SDK_601]outputReportCts] SEND CTS....." + toHexString(report,1,2));
			reportBuffer[0] = 0x52;
			reportBuffer[1] = 0x14;
			reportBuffer[2] = 0x01;
			reportBuffer[3] = 0x02;
			AppLog.debug(TAG, "[SDK_601] outputReportCts] SEND CTS for PEN_TYPE_ADP_601");
			sendBluetoothData(reportBuffer, 0, 4);
		} else if (penType == PenType.TDN_101 || penType == PenType.PGD_601) {
			reportBuffer[0] = 0x14;
			reportBuffer[1] = 0x01;
			reportBuffer[2] = 0x00;

			sendOutputReport(reportBuffer, 3);
			AppLog.debug(TAG, "[SDK_601] outputReportCts] SEND CTS for PEN_TYPE_USB");
		}
	}

	//-- sending reset to pen --//
	private void sendReset(byte[] report) {
		Log.d(TAG, "[SDK_601]outputReportReset] Reset Start");

		// Only TDN_101 and PGD_601 get a reset; for ADP_601 this does nothing, so early positions
		// are dropped and nothing is sent.
		if (penType == PenType.TDN_101 || penType == PenType.PGD_601) {
			reportBuffer[0] = 0x14;
			reportBuffer[1] = 0x01;
			reportBuffer[2] = 0x01;
			reportBuffer[3] = 0x00;

			sendOutputReport(reportBuffer, 3);
		}
	}

	@Override
	public boolean isSessionOpen() {
		return false;
	}

	/**
	 * Sends the same three bytes as an ADP_601 pen info request, whatever the pen type, and always
	 * returns true.
	 */
	@Override
	public boolean isActive() {
	    reportBuffer[0] = 0x52;
	    reportBuffer[1] = 0x14;
	    reportBuffer[2] = 0x00;
	    sendBluetoothData(reportBuffer, 0, 3);
		return true;
	}

	/**
	 * Requests the battery level as a side effect and always returns true; the answer comes back
	 * later as a device event.
	 */
	@Override
	public boolean isReady() {
		requestBatteryInfo();

		return true;
	}

	/**
	 * TDN_101 has no battery request; the other two types differ only in framing.
	 */
	public void requestBatteryInfo() {
		AppLog.debug(TAG, "[SDK_601]outputReportBatteryInfo] BATTERY INFO REQ.....");

		if (penType == PenType.ADP_601) {
			// ADP 601
			reportBuffer[0] = 0x52;		        
		    reportBuffer[1] = 0x14;		      
		    reportBuffer[2] = 0x04;   
		    sendBluetoothData(reportBuffer, 0, 3);
		    
		} else if (penType == PenType.PGD_601) {
			reportBuffer[0] = 0x14;		        
			reportBuffer[1] = 0x04;
			sendOutputReport(reportBuffer, 2);
		} else if (penType == PenType.TDN_101) {
			Log.d(TAG, "[SDK_601]outputReportBatteryInfo] USB pen doesn't have this feature!!!");
		}
	}

	public int onBatteryStatus(byte battery) {
		AppLog.debug(TAG, "HID:CONNECT - onBatteryStatusUpdated() " + battery );
		listener2.onBatteryLevel((int)battery);

		return 0;
	}

	/**
	 * Called for every report before it is decoded; does nothing here, so subclasses can override
	 * it to observe raw reports.
	 */
	public void onHidReport( PenType penType, byte messageType, byte reportId, byte[] buffer ) {
		
	}
	
	/**
	 * Empty here, so the output reports meant for TDN_101 and PGD_601 are sent only if a subclass
	 * overrides it.
	 */
	protected void sendOutputReport( byte[] buffer, int length )
	{
	}

	/**
	 * Answers an acknowledge request: code 0x02 acknowledges and 0x03 refuses, followed by the
	 * pen's last sequence byte.
	 */
	private void sendHostAck( boolean ack, byte seq )
	{
		AppLog.debug(TAG, "[SDK_601]outputReportHostSeqAck][CYH] ACK RESPONSE - Ack: " + ack + " seq: " + ByteUtils.UNSIGNED16(seq));

		if (penType == PenType.ADP_601){
			reportBuffer[0] = 0x52;
			reportBuffer[1] = 0x14;
			// With forceAck2 set, the reply is always the acknowledge code, even when ack is
			// false.
			if (forceAck2) {
				reportBuffer[2] = 0x02;
			} else if (ack) {
				reportBuffer[2] = 0x02;
			} else {
				reportBuffer[2] = 0x03;
			}
			reportBuffer[3] = seq;
			sendBluetoothData(reportBuffer, 0, 4);
		} else if (penType == PenType.TDN_101 || penType == PenType.PGD_601) {
			reportBuffer[0] = 0x14;
			if (forceAck2) {
				reportBuffer[1] = 0x02;
			} else if (ack) {
				reportBuffer[1] = 0x02;
			} else {
				reportBuffer[1] = 0x03;
			}
			reportBuffer[2] = seq;
			sendOutputReport(reportBuffer, 3);
		}
	}

	/**
	 * Only requests to send reach this, overwriting whatever sequence number was expected before.
	 */
	private void resetSeqNumber(byte seq) {
		seqNumber = seq;
		AppLog.info(TAG, "[SDK_601][CYH] reset_seq_number] next seq num --------> " + ByteUtils.UNSIGNED16(seqNumber) );
	}

	/**
	 * Creates the pause lock only once, so a waiting reader and a later notifier always share the
	 * same monitor.
	 */
	private void initConnectionState()
	{
		if( pauseLock == null )
			pauseLock = new Object();

		paused = false;

		running = true;
	}

	/**
	 * Opens the control channel on port 17 and the interrupt channel on port 19, trying the secure
	 * socket first and falling back to the insecure one. Control failures after the fallback and
	 * any interrupt failure are thrown to the caller.
	 */
	protected boolean setupConnection2() throws IOException
	{
		Log.d(TAG, "HID:CONNECT ..... setupConnection() entered ~~~~~~~~~~~~~~~~");

		boolean result = false;

		// useSecure starts false, so by default the secure attempt is made first.
		if(!useSecure) {
			try {
				Log.e(TAG, "HID:CONNECT ..... 1) try to connect to  == HIDP_CONTROL_CHANNEL == with secure mode");
				Log.d(TAG, "HID:CONNECT ..... ..... createLCAPSocket()");
				controlSocket = createSecureSocket(17);
				Log.d(TAG, "HID:CONNECT ..... ..... connect()");
				controlSocket.connect();
				result = true;
			} catch (Exception e) {
				Log.e(TAG, "HID:CONNECT ..... ..... exception-1:" + e.getMessage() );
				controlSocket = null;
			}
		}

		// Reached only when the secure attempt was skipped or failed.
		if(controlSocket == null) {
			try {
				Log.e(TAG, "HID:CONNECT ..... 2) try to connect to  == HIDP_CONTROL_CHANNEL == with non-secure mode");
				Log.d(TAG, "HID:CONNECT ..... ..... createInsecureLCAPSocket()");
				controlSocket = createInsecureSocket(17);
				Log.d(TAG, "HID:CONNECT ..... ..... connect()");
				controlSocket.connect();
			} catch (Exception ex) {
				Log.e(TAG, "HID:CONNECT ..... ..... exception-2:" + ex.getMessage() );
				controlSocket = null;

				throw ex;
			}
		}

		// Get the output stream.
		Log.e(TAG, "HID:CONNECT ..... 3) getOutputStream to HIDP_CONTROL_CHANNEL");
		 outputStream = null;

	    // Outgoing messages use the control socket's stream; incoming reports come from the
	    // interrupt socket below.
	    outputStream = controlSocket.getOutputStream();

	    if( outputStream == null ) {
	    		Log.e(TAG, "HID:CONNECT ..... ..... outputstream is null ");
		    }

	    Log.e(TAG, "HID:CONNECT ..... 4) try to createInsecureLCAPSocket of == HIDP_INTERRUPT_CHANNEL ==");
	    try {
	    		Log.d(TAG, "HID:CONNECT ..... ..... createLCAPSocket()");
	    		// result is true only if the secure control connection succeeded, so the interrupt
	    		// channel uses the same mode as the control channel.
	    		if (result) {
	    			interruptSocket = createSecureSocket(19);
	    		} else {
	    			interruptSocket = createInsecureSocket(19);
	    		}

	    		Log.d(TAG, "HID:CONNECT ..... ..... connect()");
	    		interruptSocket.connect();
	    }
	    catch( Exception e ) {
	    		Log.e(TAG, "HID:CONNECT ..... ..... exception-3:" + e.getMessage() );
	    		throw e;
	    }

	    Log.e(TAG, "HID:CONNECT ..... 5) getInputStream to interrupt HIDP_INTERRUPT_CHANNEL");
	    try {
		    	// run reads from this stream, so setupConnection2 must finish before onConnected2
		    	// starts the reader.
		    	inputStream = interruptSocket.getInputStream();

		    if( inputStream == null ) {
		    		Log.e(TAG, "HID:CONNECT ..... .....  m_input is null ");
			    }
	    }
	    catch( IOException ex ) {
	    		Log.e(TAG, "HID:CONNECT ..... ..... exception-4:" + ex.getMessage() );
	    		throw ex;
	    }

	    // Sets running again, so a loop stopped by an earlier reset can run again on the new link.
	    initConnectionState();

	   Log.e(TAG, "HID:CONNECT ..... setupConnection() leaved ~~~~~~~~~~~~~~~~");

	    return true;
	}
	

	/**
	 * Reports the connection, then starts the reader thread; it must run after setupConnection2
	 * has set inputStream.
	 */
	public int onConnected2()
	{
		AppLog.debug(TAG, "HID:CONNECT - onConnected()");

		// start the receiver thread
		listener2.sendEvent(ManagerState.STATE_CONNECTED, ConnectionReason.REASON_NONE);

		Thread reader = new Thread(this);
		reader.start();
		// The priority is raised after start, so the thread may briefly run at normal priority.
		reader.setPriority(Thread.MAX_PRIORITY);

		return 0;
	}

	@Override
	public void onConnectFailed2(ConnectionReason reason) {
		AppLog.debug(TAG, "HID:CONNECT - onConnectFailed() " + reason.toString());
		listener2.sendEvent(ManagerState.STATE_CONNECT_FAILED, reason);
	}

	/**
	 * Unchecked cast to an erased type parameter: the throwable leaves unchanged even when
	 * checked, and the return type lets callers write throw rethrow(t).
	 */
	private static <T extends Throwable> RuntimeException rethrow(Throwable t) throws T
    {
        throw (T)t;
    }

	@Override
	public boolean isConnecting() {
		return false;
	}

	/**
	 * Rebuilds the 32 layouts that lookupPattern reads by slot: offset goes to coordScaleA, count
	 * to coordScaleB and mode to coordScaleC.
	 */
	void initCoordCells() {
		for (int n = 0; n < 32; n++) {
			coordCells[n] = new HidPacketHeader(this, 0, 0, 0);
		}
		coordCells[0].offset = 40;
		coordCells[0].count = 2700;
		coordCells[0].mode = 2700;
		coordCells[1].offset = 64;
		coordCells[1].count = 8192;
		coordCells[1].mode = 8192;
		coordCells[2].offset = 256;
		coordCells[2].count = 1330;
		coordCells[2].mode = 2389;
		coordCells[3].offset = 256;
		coordCells[3].count = 1092;
		coordCells[3].mode = 2065;
		coordCells[4].offset = 2517;
		coordCells[4].count = 1666;
		coordCells[4].mode = 1621;
		coordCells[5].offset = 32;
		coordCells[5].count = 2164;
		coordCells[5].mode = 2852;
		coordCells[6].offset = 128;
		coordCells[6].count = 958;
		coordCells[6].mode = 2065;
		coordCells[7].offset = 1024;
		coordCells[7].count = 558;
		coordCells[7].mode = 357;
		coordCells[8].offset = 32;
		coordCells[8].count = 708;
		coordCells[8].mode = 916;
		coordCells[9].offset = 32;
		coordCells[9].count = 1344;
		coordCells[9].mode = 2399;
		coordCells[10].offset = 256;
		coordCells[10].count = 1354;
		coordCells[10].mode = 1202;
		coordCells[11].offset = 256;
		coordCells[11].count = 1213;
		coordCells[11].mode = 1070;
		coordCells[12].offset = 32;
		coordCells[12].count = 822;
		coordCells[12].mode = 1070;
		coordCells[13].offset = 256;
		coordCells[13].count = 708;
		coordCells[13].mode = 916;
		coordCells[14].offset = 32;
		coordCells[14].count = 404;
		coordCells[14].mode = 1004;
		coordCells[15].offset = 128;
		coordCells[15].count = 908;
		coordCells[15].mode = 1584;
		coordCells[16].offset = 16;
		coordCells[16].count = 431;
		coordCells[16].mode = 555;
		coordCells[17].offset = 128;
		coordCells[17].count = 1895;
		coordCells[17].mode = 1566;
		coordCells[18].offset = 512;
		coordCells[18].count = 8192;
		coordCells[18].mode = 8192;
		coordCells[19].offset = 32;
		coordCells[19].count = 798;
		coordCells[19].mode = 1046;
		coordCells[20].offset = 256;
		coordCells[20].count = 1344;
		coordCells[20].mode = 2346;
		coordCells[21].offset = 1024;
		coordCells[21].count = 512;
		coordCells[21].mode = 512;
		coordCells[22].offset = 3114;
		coordCells[22].count = 2693;
		coordCells[22].mode = 2226;
		coordCells[23].offset = 256;
		coordCells[23].count = 1344;
		coordCells[23].mode = 2345;
		coordCells[24].offset = 32;
		coordCells[24].count = 1202;
		coordCells[24].mode = 1354;
		coordCells[25].offset = 128;
		coordCells[25].count = 1068;
		coordCells[25].mode = 3077;
		coordCells[26].offset = 256;
		coordCells[26].count = 1330;
		coordCells[26].mode = 2601;
		coordCells[27].offset = 32;
		coordCells[27].count = 1770;
		coordCells[27].mode = 2709;
		coordCells[28].offset = 32;
		coordCells[28].count = 4264;
		coordCells[28].mode = 4952;
		coordCells[29].offset = 32;
		coordCells[29].count = 916;
		coordCells[29].mode = 1783;
		coordCells[30].offset = 32;
		coordCells[30].count = 1092;
		coordCells[30].mode = 2065;
		coordCells[31].offset = 10;
		coordCells[31].count = 3064;
		coordCells[31].mode = 4864;
	}
	
	/**
	 * Reader loop: waits while paused, reads from the interrupt socket into a fixed buffer after
	 * any left-over bytes, parses, and keeps an incomplete tail for the next read.
	 */
	@Override
	public void run() {
		// 96 bytes hold one read plus any incomplete report carried over from the previous one.
		byte[] readData = new byte[96];
		AppLog.info(TAG, "[AIDL:Thread] run() - start thread");
		int readCount = 0;
		// Counts consecutive failing passes; a successful read resets it, and the eleventh failure
		// in a row resets the connection.
		int errorCount = 0;
		while( running ) {
			try {
				synchronized( pauseLock ) {
					// paused is read under pauseLock and re-checked after each wake-up, so a
					// notify without a state change puts the thread back to waiting.
					while( paused ) {
						try
					    {
							Log.e(TAG, "[AIDL] #### wait for m_pauseLock.................");

					        pauseLock.wait();

							Log.e(TAG, "[AIDL] #### got m_pauseLock .....................");
					    }
					    catch( Exception ex )
					    {
					    	Log.e(TAG, "[AIDL] #### wait:exception:" + ex.getMessage() );
					    }
				    }
			    }

				if( !running )
					break;

				// Appends after the carried-over bytes, so count covers old and new data together.
				int read = inputStream.read(readData, readCount, readData.length - readCount);
				// End of stream: the pen closed the link; the catch below reports it
				if (read < 0)
					throw new IOException("end of stream");
				int count = read + readCount;

				// reset error count...
				errorCount = 0;

				AppLog.debug(TAG, "[AIDL] #### ~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~");
				AppLog.debug(TAG, "[AIDL] #### parseInputData start: read " + count);
				// parseInputData returns how many trailing bytes it could not use yet.
				readCount = parseInputData(readData, count);
				AppLog.debug(TAG, "[AIDL] #### parseInputData end: unparsed " + readCount);
				AppLog.debug(TAG, "[AIDL] #### ~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~");

				// If we have left-over (unparsed) data, copy it to the beginning of the buffer and adjust the
				// readCount so the next read() appends new data after it.
				if (readCount < 0)
					readCount = 0;

				// A tail of 86 bytes or more is discarded, so a read always has at least 10 free
				// bytes.
				if (readCount >= (readData.length - 10))
					readCount = 0;

				// The tail is the last readCount bytes of the data; it moves to the front unless
				// it already fills the whole data, which then already starts at index 0.
				if ((readCount > 0) && (count != readCount)) {
					System.arraycopy(readData, count - readCount, readData, 0, readCount);
				}
			}
			catch( Exception e ) {
				errorCount++;

				// After this many consecutive failures the link is reset and the loop ends; fewer
				// failures only retry.
				if (errorCount > 10) {
					Log.e(TAG, "[AIDL] #### exception:" + e.getMessage());

					notifyError2(e);

					running = false;
				}
			}
		}
		
		AppLog.info(TAG, "[AIDL] run() - exited thread");
	}
	

	/**
	 * Assembles four bytes least significant first; the expression is an int, so values with the
	 * top bit set come out negative when widened, and callers cast back to int and mask with
	 * unsignedInt. Returns 0 unless exactly four bytes are given.
	 */
	public static long bytesToUnsignedInt( byte[] data ) {
		if( data == null || data.length != 4 )
			return 0x0;
		            
		return (long)( (0xff & data[3]) << 24  | 
		  	             	 (0xff & data[2]) << 16 | 
		  	             	 (0xff & data[1]) << 8  | 
		  	             	 (0xff & data[0]) << 0    );
	}

	
	/**
	 * Reads the int's 32 bits as an unsigned value: -1 becomes 4294967295.
	 */
	long unsignedInt( int i ) {
	    return ( long )i & 0xFFFFFFFFL;
	}

	/**
	 * Walks the bytes for report headers 0xA1 or 0xB1, skipping any other byte, and hands each
	 * complete report to handleMessage. Returns the number of trailing bytes to keep for the next
	 * read, or 0 when the rest is dropped.
	 */
	protected int parseInputData( byte[] buffer, int length )
	{
		Hashtable rptSizes = getReportSizes();
		int ndx;
		byte reportType;
		byte reportId;
		byte[] inputBuffer;		// may need resize
		AppLog.debug(TAG, "[parseInputData] #### input length : " + length);
		AppLog.debug(TAG, "[parseInputData] #### Input Data dump :" + toHexString(buffer, 0, length) );

		// Two bytes or fewer cannot hold a header and payload, so all of them are kept.
		if (length <= 2) {
			AppLog.info(TAG, "[parseInputData] #### just return remaining data less than 2");

			return length;
		}
		AppLog.debug(TAG, "[parseInputData] #### -------------------------------------------");

		// Parse until stop. Keep count of left-over bytes
		for( ndx=0; length>0; )
		{
			// Each byte is consumed as a possible header; anything else is passed over one byte at
			// a time.
			reportType = buffer[ndx++];
			length--;

			// break up loop to find output ID
			if( reportType != (byte)0xA1 && reportType != (byte)0xB1 )
				;
			else
			{
				// The byte after the header is the report id that selects the payload size.
				reportId = buffer[ndx++];
				length--;

				AppLog.debug(TAG, "[parseInputData] #### report id : " + UNSIGNED16(reportId));
				// An id with no known size ends parsing and drops the remaining bytes.
				if( rptSizes.containsKey(Byte.valueOf(reportId)) == true )
				{
					// Get the remaining bytes if we don't have them all waiting
					int remainLength = (Integer)rptSizes.get(Byte.valueOf(reportId));

					// Example: id 0x0D has size 4, so three payload bytes are needed.
					remainLength = remainLength - 1; // remove report ID from count
					AppLog.debug(TAG, "[parseInputData] #### needed Bytes : " + remainLength);

					// Use our byte array (don't keep allocating).
					if( inputBuffers.containsKey( remainLength ) == false )
						inputBuffers.put( remainLength, new byte[remainLength] );

					// The returned buffer is shared by every report of that size and is
					// overwritten by the next one.
					inputBuffer = inputBuffers.get( remainLength );
					// Not all bytes of the report arrived yet: keep type, id and data for the next read
					if( length < remainLength )
						return length + 2;
					// With "A1 0D 00 05 07" the payload 00 05 07 is copied; if only "A1 0D 00" had
					// arrived, the check above returns 3 and run keeps those three bytes.
					System.arraycopy( buffer, ndx, inputBuffer, 0, remainLength );

					// We have the buffer, so pass the message
					try
					{
						AppLog.debug(TAG, "[parseInputData] #### HidHandleMessage : " + UNSIGNED16(reportType) + " ReportId:" + UNSIGNED16(reportId));
						AppLog.debug(TAG, "[parseInputData] #### buffer dump :" + toHexString(inputBuffer, 0, remainLength) );
						// Handled synchronously on the reader thread; the bytes are consumed only
						// after it returns.
						handleMessage(PenType.ADP_601, reportType, reportId, inputBuffer);

						length = length - remainLength; // TODO: Bounds check
						ndx = ndx + remainLength; // TODO: Bounds check
					}
					catch( Exception e )
					{
						// A failed report stops this parse; the remaining bytes are dropped,
						// because length becomes 0.
						Log.e(TAG, "[parseInputData] #### HidHandleMessage:exception:" + e.getMessage() );

						// An error likely means we can't trust more data; end parsing
						length = 0;
						ndx = 0;
					}
				}
				else
				{
					// Unknown ids are treated as padding, ending the parse.
					Log.e(TAG, "[parseInputData] #### remain data may be padding : " + "remained: " + length );
					length = 0;
				}
			}
		}

		// Normally 0 here; run turns a negative value into 0.
		return length;
	}


	/**
	 * Formats bytes from start up to, but not including, the index to, as two-digit lowercase hex
	 * each followed by a space: 0x0A and 0xFF give "0a ff ". A call such as toHexString(report, 1,
	 * 2) prints one byte.
	 */
	public String toHexString(byte[] d, int start, int to) {
		StringBuilder sb = new StringBuilder();
	    int len = to;
	    for (int i = start; i < len; i++) {
			int intVal = d[i] & 0xff;

			if (intVal < 0x10) {
				sb.append("0");
			}

	        sb.append(Integer.toHexString(d[i] & 0xFF)).append(" ");
	    }
	    return sb.toString();
	}
}

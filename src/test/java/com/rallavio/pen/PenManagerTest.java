/*
 * Robolectric tests that drive PenManager through scans, Bluetooth switching, bonding and
 * connecting, stroke streaming, pen settings requests and OtaManager firmware upload, with a
 * StandInPen answering on a shadowed Bluetooth adapter. Events implements every listener and
 * callback interface these calls take and records each report as a string. A test waits with await
 * for a given string, then checks order through states and strokes. connect builds the pen and
 * links to it; for ADP_611 the pen is BLE, and for other types it is SPP. tearDown undoes the
 * link, the pen and the manager after each test.
 */
package com.rallavio.pen;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Looper;

import com.rallavio.lib.ota.firmware.FirmwareVersion;
import com.rallavio.lib.ota.firmware.OtaCallback;
import com.rallavio.lib.ota.firmware.OtaManager;

import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.UUID;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import host.pen.StandInPen;

/**
 * The pen jobs through PenManager, the way the screens call it, against the stand-in pen. The pen layer
 * needs no more of the app than a plain Application.
 */
@RunWith(RobolectricTestRunner.class)
public class PenManagerTest {
	/**
	 * Bluetooth address given to the StandInPen; scan reports are matched against it as "device "
	 * + ADDRESS.
	 */
	static final String ADDRESS = "00:11:22:33:44:55";
	/**
	 * The page that strokes are drawn on and that the document offset is set for; it comes through
	 * unchanged in the coordinate events.
	 */
	static final long PAGE = 0x0006000000163663L;

	Application app;
	PenManager penManager;
	StandInPen pen;
	/**
	 * One recorder for every listener in a test; JUnit builds a new test instance, and so a new
	 * recorder, for each test.
	 */
	final Events events = new Events();

	@Before
	public void setUp() {
		app = RuntimeEnvironment.getApplication();
		// Set first, so the manager fetched next finds Bluetooth on and BLE supported.
		shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(true);
		shadowOf(app.getPackageManager()).setSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE, true);
		penManager = PenManager.getInstance(app);
		penManager.setConnectStateListener2(events);
	}

	@After
	public void tearDown() {
		// the transports are shared by every manager, so a link left open would report into the next test
		if (penManager.connected) {
			penManager.disconnectPen();
			events.await("STATE_DISCONNECTED");
		}
		// pen stays null in a test that never builds one, such as the Bluetooth switch test.
		if (pen != null) {
			pen.off();
		}
		// Called last, after the link is down and the pen is off.
		penManager.finalizeManager();
	}

	@Test
	public void bleScanReportsThePenUntilCancelled() {
		pen = new StandInPen(app, ADDRESS, "PG MODEM 611", true);

		// penScan2 returns CMD_OK at once; the device found arrives later as an onDevice report.
		assertEquals(CommandResult.CMD_OK, penManager.penScan2(PenType.ADP_611, events));
		events.await("device " + ADDRESS);
		penManager.cancelScan(PenType.ADP_611);
		events.await("STATE_SCAN_DONE");

		// After cancelScan, no LE scan callback is left registered with the adapter.
		assertTrue(shadowOf(BluetoothAdapter.getDefaultAdapter()).getLeScanCallbacks().isEmpty());
	}

	@Test
	public void bluetoothSwitchedOffThenOnIsReported() {
		// The shadow adapter is turned off and the state-change broadcast is sent by hand; the
		// manager reports STATE_BLUETOOTH_OFF.
		shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(false);
		app.sendBroadcast(new Intent(BluetoothAdapter.ACTION_STATE_CHANGED)
				.putExtra(BluetoothAdapter.EXTRA_STATE, BluetoothAdapter.STATE_OFF));
		events.await("STATE_BLUETOOTH_OFF");

		shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(true);
		app.sendBroadcast(new Intent(BluetoothAdapter.ACTION_STATE_CHANGED)
				.putExtra(BluetoothAdapter.EXTRA_STATE, BluetoothAdapter.STATE_ON));
		// Turning Bluetooth back on is reported as STATE_DISCONNECTED.
		events.await("STATE_DISCONNECTED");
	}

	@Test
	public void classicDiscoveryReportsAnSppPen() {
		// With false the pen is a classic SPP device, found by discovery instead of an LE scan.
		pen = new StandInPen(app, ADDRESS, "ADP-612", false);

		assertEquals(CommandResult.CMD_OK, penManager.penScan2(PenType.ADP_612, events));
		events.await("device " + ADDRESS);
		penManager.cancelScan(PenType.ADP_612);
		events.await("STATE_SCAN_DONE");

		// Cancelling also stops classic discovery on the adapter.
		assertFalse(BluetoothAdapter.getDefaultAdapter().isDiscovering());
	}

	@Test
	public void cancelConnectDuringAScanStopsTheScan() {
		pen = new StandInPen(app, ADDRESS, "PG MODEM 611", true);
		penManager.penScan2(PenType.ADP_611, events);
		events.await("device " + ADDRESS);

		// cancelConnect during a scan ends the scan, which leaves the manager in STATE_SCAN_DONE
		// with no LE callback left.
		penManager.cancelConnect();
		events.await("STATE_SCAN_DONE");

		assertEquals(ManagerState.STATE_SCAN_DONE, penManager.getPenState());
		assertTrue(shadowOf(BluetoothAdapter.getDefaultAdapter()).getLeScanCallbacks().isEmpty());
	}

	@Test
	public void sppPenIsBondedThenConnectedAndDisconnected() {
		connect(PenType.ADP_612);

		// A first connect bonds the pen, so exactly these four states arrive in this order; states
		// leaves out the reason lines.
		assertEquals(Arrays.asList("STATE_BONDING", "STATE_BONDED", "STATE_CONNECTING", "STATE_CONNECTED"),
				events.states());
		assertEquals("AAB-AAA-AAB-D7", penManager.getModel());
		assertEquals("0.3.3", penManager.getVersionText());
		assertEquals(PenType.ADP_612, penManager.getPenType());

		// requestDisconnect ends an SPP link and is reported as STATE_DISCONNECTED.
		penManager.requestDisconnect();
		events.await("STATE_DISCONNECTED");
	}

	@Test
	public void anSppPenClosingTheLinkIsReportedAsADisconnect() throws Exception {
		connect(PenType.ADP_612);

		// the pen drops the link: the host's read meets the end of the stream
		penToHost().close();
		events.await("STATE_DISCONNECTED");
	}

	@Test
	public void anSppPenAnswerOfTheUploadTypeLeavesTheLinkReading() throws Exception {
		connect(PenType.ADP_612);

		// no upload runs over SPP, so nothing takes the pen's upload answer (type 0x31)
		penToHost().write(new byte[] { (byte) 0xFE, 0x31, 1, 0, 0x32 });
		// The battery reply arriving after that frame shows that the host's reader kept going past
		// it.
		penManager.penGetBattery2(events);
		events.await("battery 80");
	}

	@Test
	public void blePenIsBondedThenConnectedAndDisconnected() {
		connect(PenType.ADP_611);

		assertEquals(Arrays.asList("STATE_BONDING", "STATE_BONDED", "STATE_CONNECTING", "STATE_CONNECTED"),
				events.states());
		assertEquals("AAB-AAA-AAB-D7", penManager.getModel());

		penManager.disconnectPen();
		events.await("STATE_DISCONNECTED");
	}

	@Test
	public void aScanAfterABondingConnectDoesNotReconnect() throws Exception {
		connect(PenType.ADP_611);
		penManager.disconnectPen();
		events.await("STATE_DISCONNECTED");

		penManager.penScan2(PenType.ADP_611, events);
		events.await("device " + ADDRESS);
		penManager.cancelScan(PenType.ADP_611);
		events.await("STATE_SCAN_DONE");
		// A short wait gives any reconnect started by the scan time to show before the state is
		// checked.
		Thread.sleep(100);

		// The state is still STATE_SCAN_DONE: the scan found the bonded pen without connecting to
		// it.
		assertEquals(ManagerState.STATE_SCAN_DONE, penManager.getPenState());
	}

	@Test
	public void strokesReachTheListenerInOrderAndOffset() throws Exception {
		connect(PenType.ADP_612);
		penManager.penSetStreamListener2(events, "test");
		// With offset 100, 50 on PAGE, each point is reported as x − 100 and y − 50. Each array is
		// one {x, y} point and 70 is the pressure, so 600, 620 becomes 500, 570.
		penManager.setDocumentOffset(PAGE, 100, 50);

		pen.stroke(PAGE, 70, new int[] { 600, 620 }, new int[] { 602, 621 });
		events.await("up");

		assertEquals(Arrays.asList("down", "coord " + PAGE + " 500 570 70", "coord " + PAGE + " 502 571 70", "up"),
				events.strokes());
		// The acknowledgement is checked only after STATE_NEW_SESSION has been reported.
		events.await("STATE_NEW_SESSION");
		// the host acknowledges the run of sequence numbers 0..3
		for (int i = 0; i < 500 && pen.acks.isEmpty(); i++) {
			Thread.sleep(10);
		}
		synchronized (pen.acks) {
			// The first acknowledgement the pen recorded, read while holding the list's lock; its
			// last two values are the 0 and 3 of that run.
			assertArrayEquals(new int[] { 1, 0, 3 }, pen.acks.get(0));
		}
	}

	@Test
	public void penSettingsRequestsGetTheirReplies() {
		connect(PenType.ADP_612);

		// Each request answers through the listener passed with it.
		penManager.penGetBattery2(events);
		events.await("battery 80");
		penManager.penGetMemoryUsed2(events);
		events.await("memory 35");
		penManager.penGetSoundStatus2(events);
		events.await("sound 1 0");
		// After the set call with 2 and true, the sound status reads "1 1" where it read "1 0".
		penManager.penSetSoundControl2((byte) 2, true, events);
		events.await("sound 1 1");
		penManager.penClearMemory2(events);
		events.await("erased");
		// setOpMode2 rejects 2 at once with INVLAID_PARAMETER. It accepts 1, which is answered as
		// mode 1 and stored on the pen.
		assertEquals(CommandResult.INVLAID_PARAMETER, penManager.setOpMode2((byte) 2, events));
		assertEquals(CommandResult.CMD_OK, penManager.setOpMode2((byte) 1, events));
		events.await("mode 1");
		assertEquals(1, pen.mode);
	}

	@Test
	public void firmwareIsUploadedBlockByBlockAndAFailedBlockResent() throws Exception {
		connect(PenType.ADP_611);
		// The pen refuses the first store, so one block has to be sent again.
		pen.storesToFail = 1;

		// sendReset starts the upload; start, progress, completion and errors come back through
		// the OtaCallback methods of events.
		new OtaManager(app, events, FirmwareVersion.getFirmwareFile()).sendReset();
		events.await("complete");
		events.await("progress 2000 2");

		assertTrue(events.contains("start 2000 900 2"));
		// storesToFail reaching 0 shows that the refused store was tried again.
		assertEquals(0, pen.storesToFail);
		InputStream asset = app.getAssets().open("firmware/" + FirmwareVersion.getFirmwareFile());
		byte[] file = new byte[2016];
		assertEquals(2016, asset.read(file));
		// The pen's image equals the 2016-byte asset without its first 16 bytes.
		assertArrayEquals(Arrays.copyOfRange(file, 16, 2016), pen.image.toByteArray());
	}

	@Test
	public void aBlockThePenKeepsRefusingEndsTheUploadInAnErrorAfterFiveResends() throws Exception {
		connect(PenType.ADP_611);
		// Six refusals is one more than the five resends allowed, so the upload ends in onError
		// and never completes.
		pen.storesToFail = 6;

		new OtaManager(app, events, FirmwareVersion.getFirmwareFile()).sendReset();
		events.await("ota error");

		assertEquals(0, pen.storesToFail);
		assertFalse(events.contains("complete"));
	}

	@Test
	public void aConnectCancelledWhileInProgressLetsTheNextConnectIn() {
		// the registered pen, switched off: the connect waits for it
		shadowOf(BluetoothAdapter.getDefaultAdapter().getRemoteDevice(ADDRESS)).setBondState(BluetoothDevice.BOND_BONDED);
		PenInfo target = new PenInfo(PenType.ADP_611, "pen", ADDRESS, null, null, null);
		penManager.penConnect2(target, events, false, 0);
		events.await("STATE_CONNECTING");

		// the app closes, then the pen is switched on and the app starts again
		penManager.disconnectPen();
		events.await("STATE_DISCONNECTED");
		pen = new StandInPen(app, ADDRESS, "PG MODEM 611", true);

		// The second penConnect2 for the same target is accepted and reaches STATE_CONNECTED once
		// disconnectPen has ended the pending connect.
		assertEquals(PenCommandResult.CMD_OK, penManager.penConnect2(target, events, false, 0));
		events.await("STATE_CONNECTED");
	}

	/** The pen's end of the SPP link: what is written here reaches the host's read. */
	OutputStream penToHost() throws Exception {
		// The shadow socket for the SPP service UUID; its input feeder writes into what the host
		// side reads.
		return shadowOf(pen.device.createRfcommSocketToServiceRecord(UUID.fromString("00001101-0000-1000-8000-00805F9B34FB")))
				.getInputStreamFeeder();
	}

	/**
	 * Builds a StandInPen named and flagged for the given type, connects to it with penConnect2,
	 * and fails unless STATE_CONNECTED is reported.
	 */
	void connect(PenType type) {
		pen = new StandInPen(app, ADDRESS, type == PenType.ADP_611 ? "PG MODEM 611" : "ADP-612", type == PenType.ADP_611);
		PenInfo target = new PenInfo(type, "pen", ADDRESS, null, null, null);

		assertEquals(PenCommandResult.CMD_OK, penManager.penConnect2(target, events, false, 0));
		events.await("STATE_CONNECTED");
	}

	/** Everything the listeners hear, in order. */
	static class Events implements StateReasonListener, DeviceListener, PenEventListener, ErrorListener,
			ValueListener, ShortListener, ByteCallback, SignalListener, OtaCallback {
		/**
		 * Events in arrival order. Callback threads and the test thread share it, so every read
		 * and write goes through a method synchronized on this.
		 */
		final List<String> all = new ArrayList<>();

		synchronized void add(String event) {
			all.add(event);
		}

		synchronized boolean contains(String event) {
			return all.contains(event);
		}

		/**
		 * Polls for up to 15 seconds, idling the main looper each round so reports posted there
		 * get delivered. It fails with a list of every event seen so far.
		 */
		void await(String event) {
			long end = System.currentTimeMillis() + 15000;
			while (!contains(event)) {
				synchronized (this) {
					// Holds the lock while the message reads all, so the list cannot change in the
					// middle of the read.
					assertTrue("no " + event + " in " + all, System.currentTimeMillis() < end);
				}
				shadowOf(Looper.getMainLooper()).idle();
				try {
					Thread.sleep(10);
				} catch (InterruptedException e) {
				}
			}
		}

		/**
		 * Only the STATE_ entries; the reason lines that onStateChanged adds next to them are left
		 * out.
		 */
		synchronized List<String> states() {
			List<String> states = new ArrayList<>();
			for (String event : all) {
				if (event.startsWith("STATE_")) {
					states.add(event);
				}
			}
			return states;
		}

		/**
		 * Only down, coord and up entries, in order; nocoord and every other event are left out.
		 */
		synchronized List<String> strokes() {
			List<String> strokes = new ArrayList<>();
			for (String event : all) {
				if (event.equals("down") || event.equals("up") || event.startsWith("coord")) {
					strokes.add(event);
				}
			}
			return strokes;
		}

		@Override
		public void onStateChanged(ManagerState state, ConnectionReason reason) {
			// Each state change adds two entries: the bare state name, which await and states
			// match, and a reason line.
			add(state.name());
			add("reason " + state.name() + " " + reason.name());
		}

		@Override
		public void onDevice(BluetoothDevice device) {
			add("device " + device.getAddress());
		}

		@Override
		public int onPenDown(byte seq) {
			add("down");
			return 0;
		}

		@Override
		public int onCoordinate(long time, long page, short x, short y, byte pressure, byte seq, boolean flag) {
			add("coord " + page + " " + x + " " + y + " " + pressure);
			return 0;
		}

		@Override
		public int onPenUp(byte seq) {
			add("up");
			return 0;
		}

		@Override
		public int onNoCoordinate(short code, byte seq) {
			add("nocoord " + code);
			return 0;
		}

		@Override
		public int onDisconnect() {
			add("disconnect");
			return 0;
		}

		@Override
		public void onBatteryLevel(int level) {
			add("battery " + level);
		}

		@Override
		public void onValue(int percent) {
			add("memory " + percent);
		}

		@Override
		public void onShort(short mode) {
			add("mode " + mode);
		}

		@Override
		public void onBytes(byte allSound, byte sleepSound) {
			add("sound " + allSound + " " + sleepSound);
		}

		@Override
		public void onSignal() {
			add("erased");
		}

		@Override
		public void onStart(int length, int blockSize, int blocks) {
			add("start " + length + " " + blockSize + " " + blocks);
		}

		@Override
		public void onProgress(int bytes, int blocks, int seconds) {
			// Records only bytes and blocks, so "progress 2000 2" matches whatever the seconds
			// are.
			add("progress " + bytes + " " + blocks);
		}

		@Override
		public void onComplete(int seconds) {
			add("complete");
		}

		@Override
		public void onError() {
			add("ota error");
		}
	}
}

/*
 * Checks the annunciator bar at the top of the main screen and the pen fragment's battery poll.
 * The first test holds the pen in bonding and sees the Bluetooth icon blink. It then bonds the pen
 * and sees the connected text, 80 % battery and the matching battery icon. The second test calls
 * the fragment's private start and stop of the connect thread back to back through reflection,
 * then reads its idle flag.
 */
package com.rallavio.penhub2.ui.info;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.bluetooth.BluetoothDevice;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.rallavio.pen.ErrorListener;
import com.rallavio.pen.PenType;
import com.rallavio.penhub2.R;
import com.rallavio.penhub2.ui.export.PenFragment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.lang.reflect.Field;
import java.lang.reflect.Method;

@RunWith(RobolectricTestRunner.class)
public class PenAnnunciatorTest extends PenHost {

	@Test
	public void theAnnunciatorBlinksWhilePairingThenShowsTheConnectedPenAndItsBattery() throws Exception {
		registered(PenType.ADP_611, "PG MODEM 611");
		// the pen waits for the user to confirm the pairing
		shadowOf(penOn(PenType.ADP_611, "PG MODEM 611").device).setCreatedBond(false);
		launch();
		TextView state = (TextView) activity.findViewById(R.id.tv_annun_pen_connect);
		TextView battery = (TextView) activity.findViewById(R.id.tv_indicator_battery);
		ImageView bluetooth = (ImageView) activity.findViewById(R.id.iv_annun_bluetooth);

		await("bonding", () -> state.getText().toString().equals("Bonding"));
		assertEquals("0 %", battery.getText().toString());
		// Waiting for invisible, then visible, then invisible again proves the icon blinks rather
		// than being hidden once.
		await("the icon hidden", () -> bluetooth.getVisibility() == View.INVISIBLE);
		await("the icon shown again", () -> bluetooth.getVisibility() == View.VISIBLE);
		await("the icon hidden again", () -> bluetooth.getVisibility() == View.INVISIBLE);

		// Bonding the device lets the connection finish. At 80 % the battery icon must be
		// indicator_battery_02.
		shadowOf(pen.device).setBondState(BluetoothDevice.BOND_BONDED);
		await("the pen connected", () -> state.getText().toString().equals("Pen is connected"));
		await("its battery", () -> battery.getText().toString().equals("80 %"));
		assertEquals(View.VISIBLE, bluetooth.getVisibility());
		ImageView batteryIcon = (ImageView) activity.findViewById(R.id.iv_indicator_battery);
		assertEquals(R.drawable.indicator_battery_02, shadowOf(batteryIcon.getDrawable()).getCreatedFromResId());
	}

	@Test
	public void theBatteryPollEndsWhenItIsStoppedRightAfterItStarts() throws Exception {
		registered(PenType.ADP_612, "ADP-612");
		penOn(PenType.ADP_612, "ADP-612");
		launch();
		awaitConnected();
		Fragment books = fragment("FRAGMENT_TAG_BOOK_LIST");
		// Pausing first keeps the fragment's own lifecycle from starting or stopping the thread
		// during the check; the 100 ms sleep lets things settle.
		main.pause();
		Thread.sleep(100);

		// what a resume and a pause at once do: start the poll of the connected pen, then stop it
		Method start = PenFragment.class.getDeclaredMethod("startConnectThread", ErrorListener.class);
		Method stop = PenFragment.class.getDeclaredMethod("stopConnectThread");
		start.setAccessible(true);
		stop.setAccessible(true);
		start.invoke(books, (ErrorListener) level -> { });
		stop.invoke(books);
		// After 300 ms, the connectThreadIdle field must read true.
		Thread.sleep(300);
		Field idle = PenFragment.class.getDeclaredField("connectThreadIdle");
		idle.setAccessible(true);
		assertTrue("the battery poll runs on after its stop", idle.getBoolean(books));
		// Returns the activity to resumed, the state from which the host's teardown pauses, stops
		// and destroys it.
		main.resume();
	}
}

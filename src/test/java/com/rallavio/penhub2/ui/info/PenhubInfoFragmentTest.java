/*
 * Tests the information screen, reached from drawer row 4. With a connected pen, the screen must
 * show the serial, firmware version, address and app version. It must keep the two sound switches
 * and the app's stored settings in step with the pen, clear the pen's memory through two dialogs,
 * and open the firmware screen from the update row. Without a pen, clearing only shows a
 * not-connected dialog, and the update row shows flag 0 and has no click listener.
 */
package com.rallavio.penhub2.ui.info;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;
import android.widget.ListView;
import android.widget.Switch;
import android.widget.TextView;

import com.rallavio.pen.PenType;
import com.rallavio.penhub2.R;
import com.rallavio.penhub2.ui.firmware.FirmwareUpdateFragment;

import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class PenhubInfoFragmentTest extends PenHost {
	static final String TAG = "FRAGMENT_TAG_PENHUBINFO_LIST";

	@Test
	public void infoShowsThePenClearsItsMemoryKeepsTheSoundsInStepAndOffersTheNewerFirmware() throws Exception {
		registered(PenType.ADP_612, "ADP-612");
		// 0x0032 is shown as "0.3.2". A pen at this version gets update flag "1" and a working
		// update row.
		penOn(PenType.ADP_612, "ADP-612").firmware = 0x0032;
		launch();
		awaitConnected();
		View info = openInfo();

		assertEquals("AAB-AAA-AAB-D7", text(info, R.id.peninfo_pen_serial));
		assertEquals("0.3.2", text(info, R.id.peninfo_pen_fw_version));
		assertEquals(ADDRESS, text(info, R.id.peninfo_bluetooth_addr));
		assertEquals(activity.getString(R.string.APP_VERSION), text(info, R.id.peninfo_penhub_version));

		// sleep sound on takes all sound with it; all sound off takes sleep sound with it
		Switch all = (Switch) info.findViewById(R.id.peninfo_pen_sound_onoff);
		Switch sleep = (Switch) info.findViewById(R.id.peninfo_sleep_sound_onoff);
		// Waits for the switches to reflect the pen's settings read after connecting: all sound
		// on, sleep sound off.
		await("the pen's sounds", () -> all.isChecked() && !sleep.isChecked());
		sleep.performClick();
		// the app must have heard the pen's answer, not only the pen have taken the command: the next
		// switch decides from the app's stored settings whether sleep sound goes off with all sound
		PenhubInfoFragment screen = (PenhubInfoFragment) fragment(TAG);
		await("sleep sound on", () -> pen.sleepSound == 1 && sleep.isChecked() && all.isChecked()
				&& screen.preferences.isSleepSoundEnabled() && screen.preferences.isAllSoundEnabled());
		all.performClick();
		// Turning all sound off must also send sleep sound off to the pen and uncheck both
		// switches.
		await("both sounds off", () -> pen.allSound == 0 && pen.sleepSound == 0 && !sleep.isChecked() && !all.isChecked());

		info.findViewById(R.id.peninfo_memory_clear).performClick();
		// Confirming the first dialog sends the erase, and the pen's memory count must drop to 0.
		clickOk(dialog("This will delete all saved data on the pen"));
		await("the memory erased", () -> pen.memory == 0);
		// Moves the main looper's clock one second on, so that tasks the app posted with a delay
		// run before the second dialog is awaited.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		clickOk(dialog("Memory is cleared"));

		assertEquals("1", text(info, R.id.peninfo_fw_update_flag));
		info.findViewById(R.id.peninfo_fw_update_go).performClick();
		idle();
		assertTrue(fragment("FRAGMENT_TAG_FIRMWARE_UPATE") instanceof FirmwareUpdateFragment);
	}

	@Test
	public void clearingTheMemoryOfNoConnectedPenOnlySaysSo() throws Exception {
		launch();
		View info = openInfo();

		info.findViewById(R.id.peninfo_memory_clear).performClick();
		// With no pen set up, the clear request stops at the not-connected dialog.
		clickOk(dialog("Pen is not connected"));

		assertEquals("0", text(info, R.id.peninfo_fw_update_flag));
		// With flag "0" and no listener on the update row, no firmware screen can be opened.
		assertFalse(info.findViewById(R.id.peninfo_fw_update_go).hasOnClickListeners());
	}

	/** The information row of the drawer's home menu. */
	View openInfo() {
		ListView drawer = (ListView) activity.findViewById(R.id.menu_left_drawer);
		// Row 4 opens the information fragment. The wait covers its view being created on a later
		// looper pass.
		drawer.performItemClick(drawer.getAdapter().getView(4, null, drawer), 4, 0);
		await("the info screen", () -> fragment(TAG) != null && fragment(TAG).getView() != null);
		return fragment(TAG).getView();
	}

	/**
	 * Returns the text of the TextView with the given id in the screen's view tree.
	 */
	static String text(View screen, int id) {
		return ((TextView) screen.findViewById(id)).getText().toString();
	}
}

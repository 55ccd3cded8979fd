/*
 * Drives the firmware update screen end to end against the test pen. The pen connects, the screen
 * is reached from the information screen, and the upload is started, cancelled, retried and
 * finished by clicks on its single button. A back press during an upload must bring a confirmation
 * dialog whose negative button keeps the screen. A back press after a cancel closes the screen
 * with a toast. openFirmwareUpdate and text are the shared helpers, and every wait goes through
 * await so the app's worker threads and the main looper can catch up.
 */
package com.rallavio.penhub2.ui.firmware;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.DialogInterface;
import android.view.View;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.rallavio.lib.ota.firmware.FirmwareVersion;
import com.rallavio.pen.PenType;
import com.rallavio.penhub2.R;
import com.rallavio.penhub2.ui.info.PenHost;

import java.io.InputStream;
import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class FirmwareUpdateFragmentTest extends PenHost {
	/**
	 * Fragment manager tag under which the app adds the firmware screen; fragment(TAG) finds the
	 * screen by this exact string.
	 */
	static final String TAG = "FRAGMENT_TAG_FIRMWARE_UPATE";

	@Test
	public void theFirmwareIsUploadedWithProgressCancelledRetriedAndGuardedOnBack() throws Exception {
		registered(PenType.ADP_611, "PG MODEM 611");
		// The screen shows 0x0032 as "Ver 0.3.2", as the first assertions check.
		penOn(PenType.ADP_611, "PG MODEM 611").firmware = 0x0032;
		// flash write errors make the pen take each block again, which keeps the upload going a while
		pen.storesToFail = 3;
		launch();
		awaitConnected();
		View screen = openFirmwareUpdate();
		Button button = (Button) screen.findViewById(R.id.tv_firmwre_button);
		TextView guide = (TextView) screen.findViewById(R.id.tv_firmware_update_guide);
		TextView progress = (TextView) screen.findViewById(R.id.tv_transmittedState);
		assertEquals("Ver 0.3.2", text(screen, R.id.tv_current_firmware_ver));
		assertEquals(FirmwareVersion.getVersionText(), text(screen, R.id.tv_new_firmware_ver));
		assertEquals("START", button.getText().toString());

		button.performClick();
		// Waits for STATE_STARTED so the back press below lands on a running upload, not on one
		// that has not begun yet.
		await("the upload going", () -> ((FirmwareUpdateFragment) fragment(TAG)).state == UpdateState.STATE_STARTED);
		activity.onBackPressed();
		dialog("Firmware update is on progress").getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		idle();
		assertTrue(fragment(TAG) instanceof FirmwareUpdateFragment);
		// A click on the same button while the upload runs cancels it, and the button then reads
		// RETRY.
		button.performClick();
		idle();
		assertEquals("RETRY", button.getText().toString());
		assertEquals(activity.getString(R.string.MSG_UPLOADING_CANCELLED), guide.getText().toString());

		// a moment later the user retries; the pen restarts on what it takes, and connects again
		for (int i = 0; i < 25; i++) {
			// Twenty-five 20 ms sleeps, each followed by a looper pass, give roughly half a second
			// for the cancel to settle on both the worker and main threads before the retry.
			Thread.sleep(20);
			idle();
		}
		// The pen reports 0x0033 once it comes back, so "Ver 0.3.3" can only appear after a real
		// reconnect. With no store failures, the second upload runs straight through.
		pen.firmware = 0x0033;
		pen.storesToFail = 0;
		button.performClick();
		await("the progress", () -> progress.getText().toString().equals("100 %"));
		await("the upload done and the pen back", () -> button.getText().toString().equals("OK")
				&& text(screen, R.id.tv_current_firmware_ver).equals("Ver 0.3.3"));
		InputStream asset = activity.getAssets().open("firmware/" + FirmwareVersion.getFirmwareFile());
		// The read must return all 2016 bytes in one call. The pen image must then equal bytes 16
		// to 2015 of the asset, so the file's first 16 bytes are not in what the pen stored and
		// 2000 bytes are compared.
		byte[] file = new byte[2016];
		assertEquals(2016, asset.read(file));
		assertArrayEquals(Arrays.copyOfRange(file, 16, 2016), pen.image.toByteArray());

		// OK closes the screen and shows the completion toast.
		button.performClick();
		idle();
		assertEquals("Firmware update is completed", ShadowToast.getTextOfLatestToast());
		assertTrue(fragment(TAG) == null);
	}

	@Test
	public void leavingAfterACancelledUploadTellsToTurnThePenOffAndOn() throws Exception {
		registered(PenType.ADP_611, "PG MODEM 611");
		penOn(PenType.ADP_611, "PG MODEM 611").firmware = 0x0032;
		pen.storesToFail = 3;
		launch();
		awaitConnected();
		Button button = (Button) openFirmwareUpdate().findViewById(R.id.tv_firmwre_button);
		button.performClick();
		await("the upload going", () -> ((FirmwareUpdateFragment) fragment(TAG)).state == UpdateState.STATE_STARTED);
		// A second click while in STATE_STARTED cancels and leaves STATE_INTERRUPTED. The back
		// press after that closes the screen with no progress dialog and shows the turn-off-and-on
		// toast.
		button.performClick();
		idle();
		assertEquals(UpdateState.STATE_INTERRUPTED, ((FirmwareUpdateFragment) fragment(TAG)).state);

		activity.onBackPressed();
		idle();

		assertTrue(fragment(TAG) == null);
		assertEquals(activity.getString(R.string.MSG_BODY_ALERT_TURNOFF_ON), ShadowToast.getTextOfLatestToast());
	}

	/** Information, then its firmware update button. */
	View openFirmwareUpdate() {
		ListView drawer = (ListView) activity.findViewById(R.id.menu_left_drawer);
		// Drawer row 4 opens the information screen. Its view is created on a later looper pass,
		// hence the wait for a non-null view before clicking its update button.
		drawer.performItemClick(drawer.getAdapter().getView(4, null, drawer), 4, 0);
		await("the info screen", () -> fragment("FRAGMENT_TAG_PENHUBINFO_LIST") != null
				&& fragment("FRAGMENT_TAG_PENHUBINFO_LIST").getView() != null);
		fragment("FRAGMENT_TAG_PENHUBINFO_LIST").getView().findViewById(R.id.peninfo_fw_update_go).performClick();
		await("the firmware screen", () -> fragment(TAG) != null && fragment(TAG).getView() != null);
		return fragment(TAG).getView();
	}

	static String text(View screen, int id) {
		return ((TextView) screen.findViewById(id)).getText().toString();
	}
}

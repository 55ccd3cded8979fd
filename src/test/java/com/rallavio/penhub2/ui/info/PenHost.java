package com.rallavio.penhub2.ui.info;

import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;

import com.rallavio.pen.ManagerState;
import com.rallavio.pen.PenManager;
import com.rallavio.pen.PenType;
import com.rallavio.penhub2.data.PenhubPreferences;
import com.rallavio.penhub2.ui.main.AppHost;

import org.junit.After;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import host.pen.StandInPen;

/** The screen tests of the pen jobs: the stand-in pen beside the app, and the link let go after each test. */
public abstract class PenHost extends AppHost {
	public static final String ADDRESS = "00:11:22:33:44:55";

	public StandInPen pen;

	/** The pen as registered on an earlier run: its address, name and type in the preferences. */
	public void registered(PenType type, String name) {
		PenhubPreferences prefs = PenhubPreferences.getInstance(RuntimeEnvironment.getApplication());
		prefs.saveRegisteredPenAddress(ADDRESS);
		prefs.saveRegisteredPenName(name);
		prefs.saveRegisteredPenType(type.ordinal());
	}

	public StandInPen penOn(PenType type, String name) {
		pen = new StandInPen(RuntimeEnvironment.getApplication(), ADDRESS, name, type == PenType.ADP_611);
		return pen;
	}

	public PenManager penManager() {
		return PenManager.getInstance(RuntimeEnvironment.getApplication());
	}

	public void awaitConnected() {
		await("the pen connected", () -> penManager().getPenState() == ManagerState.STATE_CONNECTED);
	}

	/** The latest dialog, after checking its message. */
	public static AlertDialog dialog(String message) {
		await("the dialog " + message, () -> ShadowAlertDialog.getLatestAlertDialog() != null
				&& ShadowAlertDialog.getLatestAlertDialog().isShowing()
				&& String.valueOf(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage()).contains(message));
		return ShadowAlertDialog.getLatestAlertDialog();
	}

	public static void clickOk(AlertDialog dialog) {
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		idle();
	}

	@After
	public void penOff() {
		// the app lets the pen go as it closes; the link must be down before the next test
		if (main != null) {
			main.pause().stop().destroy();
			main = null;
		}
		await("the link closed", () -> penManager().getPenState() != ManagerState.STATE_CONNECTED
				&& penManager().getPenState() != ManagerState.STATE_CONNECTING);
		if (pen != null) {
			pen.off();
		}
	}
}

package com.rallavio.penhub2.ui.penregister;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.widget.ListView;
import android.widget.TextView;

import com.rallavio.pen.ManagerState;
import com.rallavio.pen.PenType;
import com.rallavio.penhub2.R;
import com.rallavio.penhub2.data.PenhubPreferences;
import com.rallavio.penhub2.ui.info.PenHost;
import com.rallavio.penhub2.ui.pageview.PageViewWritingTest;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class PenRegisterFragmentTest extends PenHost {
	static final String TAG = "FRAGMENT_TAG_PEN_REGSITER";

	@Test
	public void aFirstStartPromptsToRegisterAPenAndOpensPenRegistration() throws Exception {
		launch();

		clickOk(dialog("Please register pen first"));

		assertTrue(fragment(TAG) instanceof PenRegisterFragment);
	}

	@Test
	public void theScannedPenIsRegisteredAndConnectedAndTheRegisteredPenReconnects() throws Exception {
		penOn(PenType.ADP_611, "PG MODEM 611");
		launch();
		clickOk(dialog("Please register pen first"));

		ListView list = scanList();
		// Passing row 0's own view simulates a tap on the only row, which scanList has already
		// waited for.
		list.performItemClick(list.getAdapter().getView(0, null, list), 0, 0);
		// Both conditions must hold before the preferences are read below; reading them straight
		// after the click could race the registration.
		await("the pen connected and the screen closed",
				() -> penManager().getPenState() == ManagerState.STATE_CONNECTED && fragment(TAG) == null);
		PenhubPreferences prefs = PenhubPreferences.getInstance(activity);
		assertEquals(ADDRESS, prefs.getRegisteredPenAddress());
		assertEquals("PG MODEM 611", prefs.getRegisteredPenName());
		assertEquals(PenType.ADP_611.ordinal(), prefs.getRegisteredPenType());

		// the drawer's first row opens the screen again, which lets the pen go to scan
		ListView drawer = (ListView) activity.findViewById(R.id.menu_left_drawer);
		// Row 0 of the left drawer reopens the register screen; the scanList call that follows
		// waits until the pen shows up in the scan again.
		drawer.performItemClick(drawer.getAdapter().getView(0, null, drawer), 0, 0);
		scanList();
		TextView registered = (TextView) fragment(TAG).getView().findViewById(R.id.tv_pen_registered_pen_name);
		assertEquals("PG MODEM 611", registered.getText().toString());
		registered.performClick();
		await("the registered pen reconnected",
				() -> penManager().getPenState() == ManagerState.STATE_CONNECTED && fragment(TAG) == null);
	}

	@Test
	public void tappingTheRegisteredPenBeforeOneIsRegisteredAsksToPairFirst() throws Exception {
		launch();
		clickOk(dialog("Please register pen first"));
		await("the register screen", () -> fragment(TAG) != null && fragment(TAG).getView() != null);

		fragment(TAG).getView().findViewById(R.id.tv_pen_registered_pen_serial).performClick();
		// Lets the main looper run so the toast has been posted before it is read.
		idle();

		assertEquals("Please pair to pen first", ShadowToast.getTextOfLatestToast());
		assertTrue(fragment(TAG) != null);
	}

	@Test
	public void registrationOpenedAfterThePenWroteLetsThePenGoAndFindsItAgain() throws Exception {
		pen = PageViewWritingTest.connectPen(this);
		PageViewWritingTest.write(this, pen, PageViewWritingTest.PAGE, 1, new int[] { 600, 620 }, new int[] { 640, 700 });
		// After a stroke the manager reports a new session, not plain connection, which is the
		// state the reopened screen starts from here.
		assertEquals(ManagerState.STATE_NEW_SESSION, penManager().getPenState());
		pen.memory = 0;
		activity.onBackPressed();
		await("the book list", () -> fragment("FRAGMENT_TAG_PAGE_VIEW") == null);

		ListView drawer = (ListView) activity.findViewById(R.id.menu_left_drawer);
		drawer.performItemClick(drawer.getAdapter().getView(0, null, drawer), 0, 0);

		scanList();
	}

	/** The scan list of the register screen, once it shows the stand-in pen. */
	ListView scanList() {
		await("the register screen", () -> fragment(TAG) != null && fragment(TAG).getView() != null);
		ListView list = (ListView) fragment(TAG).getView().findViewById(R.id.lv_pen_scan_list);
		// Scan results arrive asynchronously, so this waits for exactly one row before item 0 is
		// read.
		await("the pen in the scan list", () -> list.getAdapter().getCount() == 1);
		assertEquals(ADDRESS, ((PenScanResult) list.getAdapter().getItem(0)).address);
		return list;
	}
}

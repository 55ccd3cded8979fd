package com.rallavio.penhub2.ui.info;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.bluetooth.BluetoothDevice;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.rallavio.pen.PenType;
import com.rallavio.penhub2.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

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
		await("the icon hidden", () -> bluetooth.getVisibility() == View.INVISIBLE);
		await("the icon shown again", () -> bluetooth.getVisibility() == View.VISIBLE);
		await("the icon hidden again", () -> bluetooth.getVisibility() == View.INVISIBLE);

		shadowOf(pen.device).setBondState(BluetoothDevice.BOND_BONDED);
		await("the pen connected", () -> state.getText().toString().equals("Pen is connected"));
		await("its battery", () -> battery.getText().toString().equals("80 %"));
		assertEquals(View.VISIBLE, bluetooth.getVisibility());
		ImageView batteryIcon = (ImageView) activity.findViewById(R.id.iv_indicator_battery);
		assertEquals(R.drawable.indicator_battery_02, shadowOf(batteryIcon.getDrawable()).getCreatedFromResId());
	}
}

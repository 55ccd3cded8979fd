package com.rallavio.penhub2.ui.main;

import android.os.Message;

import com.rallavio.lib.log.AppLog;
import com.rallavio.pen.ErrorListener;

/**
 * The pen reports its battery level through onBatteryLevel. The int is stored as the percentage.
 */
class BatteryListener implements ErrorListener {

	final Penhub2Activity activity;

	BatteryListener(Penhub2Activity a) {
		this.activity = a;
	}

	@Override
	public void onBatteryLevel(int level) {
		AppLog.d("Penhub2Activity", "PEN:CMD:BATTERY - onResponse: battery ---> " + level);
		activity.mBatteryUpdatePending = false;
		activity.mPenBatteryLchargeCurrent = level;
		// For example, 80 becomes "80 %". It is sent as message 4101 so the handler's thread shows
		// it.
		String text = String.format("%d %%", activity.mPenBatteryLchargeCurrent);
		Message battery = Message.obtain(activity.handler,
				4101, text);
		activity.handler.sendMessage(battery);
	}

}

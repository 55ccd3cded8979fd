package com.rallavio.penhub2.ui.export;

import com.rallavio.pen.ManagerState;

/**
 * Receives the pen's battery level and connection state.
 */
public interface PenStateListener {
	void onBatteryLevel(int battLevel);
	void onPenStateChanged(ManagerState state);

}

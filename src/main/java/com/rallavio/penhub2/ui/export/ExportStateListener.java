/*
 * Callback interface reporting a boolean flag change and text messages.
 */
package com.rallavio.penhub2.ui.export;

public interface ExportStateListener {
	void onFlagChanged(boolean flag);
	void onMessage(String message);
}

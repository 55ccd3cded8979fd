/*
 * Callback contract: implementers receive the new DisplayMetrics through onMetricsChanged.
 */
package com.rallavio.penhub2.ui.main;

import android.util.DisplayMetrics;

public interface DisplayMetricsListener {

	public void onMetricsChanged(DisplayMetrics metrics);

}

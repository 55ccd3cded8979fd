/*
 * Screen rotation in quarter turns, with NONE as the unset value new calibration data starts with.
 */
package com.rallavio.lib.overlay;

public enum Orientation {
	NONE, NORMAL, ROTATE_90, ROTATE_180, ROTATE_270
}

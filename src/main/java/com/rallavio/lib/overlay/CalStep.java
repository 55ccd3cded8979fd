/*
 * Calibration progress; each GOT_ value marks a recorded corner, taken in the order the constants
 * are listed.
 */
package com.rallavio.lib.overlay;

public enum CalStep {

	NONE, START, GOT_LTP, GOT_LBP, GOT_RTP, GOT_RBP, DONE

}

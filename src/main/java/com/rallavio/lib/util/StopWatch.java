package com.rallavio.lib.util;

/**
 * Measures the time between start() and stop() in milliseconds.
 */
public class StopWatch {

	private long startTime = 0;
	private long stopTime = 0;

	public void start() {
		startTime = System.currentTimeMillis();
		stopTime = 0;
	}

	public void stop() {
		stopTime = System.currentTimeMillis();
	}
}

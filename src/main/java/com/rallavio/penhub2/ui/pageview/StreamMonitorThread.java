/*
 * Background thread that turns gestures back on in the page view after a quiet period.
 * startMonitoring sets a shared counter to 1 and wakes the loop. Each pass then increments the
 * counter and sleeps 100 ms. When it reaches 10, the fragment's view helper gets
 * setGestureEnabled(true) and the counter returns to 0, so the next pass waits for a new signal.
 */
package com.rallavio.penhub2.ui.pageview;

import com.rallavio.lib.log.AppLog;

public class StreamMonitorThread extends Thread {

	private Object lock = new Object();
	private int counter = 0;
	private volatile boolean stopped = false;
	final PageViewFragment fragment;

	protected StreamMonitorThread(PageViewFragment fragment) {
		this.fragment = fragment;
	}

	public void resetMonitor() {
		AppLog.debug("BasePageViewFragment", "STREAM_MONITOR: resetMonitorThread ");
		synchronized (lock) {
			counter = 0;
		}
	}

	public void startMonitoring() {
		synchronized (lock) {
			AppLog.warn("BasePageViewFragment", "STREAM_MONITOR: startMonitorStream ");
			counter = 1;
			lock.notify();
		}
	}

	public void stopMonitoring() {
		AppLog.info("BasePageViewFragment", "STREAM_MONITOR: stopThread ");
		// Checked at the top of the loop; a thread blocked in wait is signalled so it can
		// leave the loop.
		synchronized (lock) {
			stopped = true;
			lock.notify();
		}
	}

	@Override
	public void run() {
		super.run();
		AppLog.info("BasePageViewFragment", "STREAM_MONITOR: run() >>>>>>>>>>>>>>>>>>>>>>>>>>>>");
		while (true && !this.stopped) {
			synchronized (lock) {
				// Waits only when the counter was 0; after the post-increment it is at least 1 on
				// wake. Calling startMonitoring again restarts the count, so gestures are enabled
				// about a second after the last call.
				if (this.counter++ == 0 && !this.stopped) {
					try {
						AppLog.info("BasePageViewFragment", "STREAM_MONITOR: wait for signal");
						lock.wait();
					} catch (InterruptedException e) {
						// TODO Auto-generated catch block
					}
				}
			}

			try {
				Thread.sleep(100);
			} catch (InterruptedException e) {
				// TODO Auto-generated catch block
				e.printStackTrace();
			}
			synchronized (lock) {
				if (counter == 10) {
					if (this.fragment.viewHelper != null) {
						AppLog.debug("BasePageViewFragment", "STREAM_MONITOR: setGestureEnabled ");
						this.fragment.viewHelper.setGestureEnabled(true);
					}
					counter = 0;
				}
			}
		}
		AppLog.info("BasePageViewFragment", "STREAM_MONITOR: run() <<<<<<<<<<<<<<<<<<<<<<<<<<<<");
	}
}

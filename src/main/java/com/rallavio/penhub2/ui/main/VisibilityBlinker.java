package com.rallavio.penhub2.ui.main;

/**
 * Blinks the activity's bluetoothIcon, switching it every 800 ms through its handler until a stop
 * is requested.
 */
class VisibilityBlinker implements Runnable {
	final Penhub2Activity activity;
	boolean stopRequested;

	private Object lock;
	boolean pauseRequested;

	VisibilityBlinker(Penhub2Activity penhub2Activity) {
		super();
		this.activity = penhub2Activity;
		stopRequested = false;
		pauseRequested = false;
		lock = new Object();
	}

	private void waitForResume() {
		try {
			synchronized (lock) {
				lock.wait();
			}
		} catch (InterruptedException e) {
			e.printStackTrace();
		}
	}

	public void requestStop() {
		stopRequested = true;
	}

	public void resume() {
		synchronized (lock) {
			lock.notify();
		}
	}

	public void requestPause() {
		pauseRequested = true;
	}

	@Override
	public void run() {
		int visibility;
		// Even counts hide the icon and odd counts show it, so the first step hides it.
		for (visibility = 0; stopRequested == false; ++visibility) {
			if (pauseRequested) {
				waitForResume();
				pauseRequested = false;
			}

			if (visibility % 2 == 0) {
				// hide
				activity.handler.post(new HideIndicatorRunnable(this));

			} else {
				// display
				activity.handler.post(new ShowIndicatorRunnable(this));
			}
			try {
				// Stop is only checked between sleeps, so it can take up to 800 ms to end the
				// loop.
				Thread.sleep(800);
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
		}
	}
}

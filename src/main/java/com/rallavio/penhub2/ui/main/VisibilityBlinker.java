/*
 * Blinks the activity's mIvBluetooth view from its own thread: each step posts a hide or a show to
 * the handler in turn, then sleeps 800 ms, until requestStop. requestPause parks the loop in
 * waitForResume until resume or requestStop wakes it.
 */
package com.rallavio.penhub2.ui.main;

class VisibilityBlinker implements Runnable {
	final Penhub2Activity activity;
	volatile boolean stopRequested;

	private Object lock;
	volatile boolean pauseRequested;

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
				// Loops on both flags, so a spurious wakeup does not resume, and a stop also
				// releases a pause.
				while (pauseRequested && !stopRequested) {
					lock.wait();
				}
			}
		} catch (InterruptedException e) {
			e.printStackTrace();
		}
	}

	public void requestStop() {
		synchronized (lock) {
			stopRequested = true;
			lock.notifyAll();
		}
	}

	public void resume() {
		synchronized (lock) {
			pauseRequested = false;
			lock.notify();
		}
	}

	public void requestPause() {
		synchronized (lock) {
			pauseRequested = true;
		}
	}

	@Override
	public void run() {
		int visibility;
		for (visibility = 0; stopRequested == false; ++visibility) {
			if (pauseRequested) {
				waitForResume();
			}

			// Even counts hide and odd counts show, so the first step hides the view.
			if (visibility % 2 == 0) {
				// hide
				activity.handler.post(new HideIndicatorRunnable(this));

			} else {
				// display
				activity.handler.post(new ShowIndicatorRunnable(this));
			}
			try {
				Thread.sleep(800);
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
		}
	}
}

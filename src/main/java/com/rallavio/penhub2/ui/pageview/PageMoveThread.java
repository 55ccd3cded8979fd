/*
 * Worker thread that performs page changes one request at a time. enqueue puts PageMoveRequest
 * objects on the shared queue. run takes each one, saves the fragment's current page, loads the
 * requested page, points auto-save, undo recording and the callback at it, and then sets the done
 * flag that waitThreadDone2 blocks on. stopThread2 empties the queue, ends the loop and joins the
 * thread.
 */
package com.rallavio.penhub2.ui.pageview;

import android.util.Log;

import com.rallavio.lib.log.AppLog;
import com.rallavio.lib.util.PGDate;
import com.rallavio.lib.util.pageaddress.PageAddress;

import java.util.LinkedList;

public class PageMoveThread extends Thread {

	final PageViewFragment fragment;

	private LinkedList queue = new LinkedList();
	private Object doneLock = new Object();
	private boolean done = false;
	private Object lock = new Object();
	private PageMoveRequest current;
	private boolean stopped = false;

	public PageMoveThread(PageViewFragment fragment) {
		this.fragment = fragment;
	}

	/**
	 * Notifying under the queue monitor wakes a worker blocked in queue.wait, so it sees stopped
	 * and leaves run. join then waits for that exit, and any exception is swallowed.
	 */
	public void stopThread2() {
		try {
			synchronized (queue) {
				AppLog.debug("PageMoveThread", "hoyya: stopThread() ");
				queue.clear();
				stopped = true;
				queue.notify();
			}
			this.join();
		} catch (Exception e) {
			// TODO: handle exception
		}
	}

	/**
	 * Keeps at most two pending requests: when two are already waiting, the newer one is replaced.
	 * Example: queue [A, B] plus C becomes [A, C], so A still runs and B is dropped.
	 */
	public void enqueue(PageMoveRequest request) {
		synchronized (queue) {
			// Cleared here so a later waitThreadDone2 blocks until the worker next reports done.
			synchronized (this.doneLock) {
				done = false;
			}
			if (queue.size() > 1) {
				queue.removeLast();
				queue.add(request);
			} else
				queue.add(request);
			queue.notify();
			AppLog.info("PageMoveThread", "Overlay:: add() - queue size : " + queue.size() + " address: "
					+ request.address);

		}
	}

	// WAIT UNTIL PAGE_LOAD_DONE
	public void waitThreadDone2(String from) {
		synchronized (this.doneLock) {
			try {
				AppLog.debug("PageMoveThread", "debug: waitThreadDone() from " + from);
				// Blocks until notifyThreadDone; one sent since the last enqueue, before this wait
				// begins, is remembered.
				while (!done) {
					this.doneLock.wait();
				}
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
		}
	}

	// NOTIFY PAGE_LOAD_DONE
	public void notifyThreadDone(String from) {
		// sync object
		synchronized (this.doneLock) {
			AppLog.debug("PageMoveThread", "debug:: notiThreadDone() from " + from);
			done = true;
			this.doneLock.notify();
		}
	}

	@Override
	public void run() {
		AppLog.debug("PageMoveThread", "debug:: run() >>>>");
		while (true && !stopped) {
			if (queue.isEmpty()) {
				synchronized (queue) {
					try {
						AppLog.debug("PageMoveThread", "debug:: run() queue is empty. just wait data");
						// enqueue and stopThread2 both hold this monitor, so rechecking here
						// avoids waiting when a request or a stop arrived after the unsynchronized
						// check above.
						if (queue.isEmpty() && !stopped)
							queue.wait();
					} catch (InterruptedException e) {
					}
				}
			} else {
				synchronized (queue) {
					current = (PageMoveRequest) queue.poll();
					if (current == null)
						continue;
					Log.e("PageMoveThread", "PAGE:THREAD:Input ++++++++++++++++++++++++++++++++++++++++++++++");
					Log.e("PageMoveThread", "PAGE:THREAD:Input address: " + new PageAddress(current.address).toString());
					Log.e("PageMoveThread", "PAGE:THREAD:Input address: " + new PageAddress(current.address).toString());

					Log.d("PageMoveThread", "PAGE:THREAD:Save:Start +++++++++++++++++++++++++++++++++++++++++");
					if (fragment.currentPage != null) {
						AppLog.info("PageMoveThread", "PAGE:THREAD:Save:pageData: A: " + fragment.currentPage.pageAddress);
					}
					// The outgoing page is saved before currentPage is replaced by the loaded one.
					fragment.savePageData(fragment.currentPage);
					Log.d("PageMoveThread", "PAGE:THREAD:Save:End +++++++++++++++++++++++++++++++++++++++++");

					Log.i("PageMoveThread", "PAGE:THREAD:Load ++++++++++++++++++++++++++++++++++++++++++++++");
					fragment.currentPage = fragment.loadPageInfo(current.pageData, current.address, current.dataIdx);

					if (fragment.currentPage != null) {
						AppLog.warn("PageMoveThread",
								"PAGE:THREAD:Load:XXXX pageData: Create Date  : "
								+ PGDate.getDate(PGDate.DATE_FORMAT_HH_MM_SS, fragment.currentPage.modifyDate));
						if (fragment.currentPage.backupDate != null) {
							AppLog.warn("PageMoveThread",
									"PAGE:THREAD:Load:XXXX pageData: Modifyed Data: "
									+ PGDate.getDate(PGDate.DATE_FORMAT_HH_MM_SS, fragment.currentPage.backupDate));
						}
						AppLog.warn("PageMoveThread", "PAGE:THREAD:Load pageData: A: " + fragment.currentPage.pageAddress);
					}

					fragment.resetDocumentInfo(fragment.currentPage);
					// Points the auto-save task at the new page so later timer runs save it rather
					// than the previous one.
					if (fragment.autoSaveTask != null) {
						fragment.autoSaveTask.setPageData(fragment.currentPage);
					}
					
					fragment.loadPage(fragment.currentPage);
					fragment.startUndoRecord(fragment.notebookGuid);
					
					fragment.callback.onPageData(fragment.currentPage);
					fragment.isDifferentPage(fragment.lastDocInfo.startAddress);

					// Releases waitThreadDone2 callers once this request's page is loaded and
					// delivered to the callback.
					notifyThreadDone("6666");
					Log.i("PageMoveThread", "debug::: poll() - process end !!!!!!!!!!!!!!!!!!!!!!!!!!");
				}
			}
		}

		// Also reported on exit, so a caller waiting in waitThreadDone2 is released after the
		// thread stops.
		notifyThreadDone("7777");
		try {
			Thread.sleep(100);
		} catch (InterruptedException e) {
			e.printStackTrace();
		}

		AppLog.debug("PageMoveThread", "debug:: run() <<<<");
		return;
	}

	@Override
	public synchronized void start() {
		synchronized (queue) {
			AppLog.debug("PageMoveThread", "hoyya: start() ");
			if (queue != null)
				queue.clear();
		}
		super.start();
	}
}

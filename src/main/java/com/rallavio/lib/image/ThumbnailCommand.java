/*
 * Runs one cache maintenance step of an ImageWorker as a background task, chosen by an integer
 * command.
 */
package com.rallavio.lib.image;

public class ThumbnailCommand extends BackgroundTask {
	final ImageWorker imageWorker;
	
	protected ThumbnailCommand(ImageWorker imageWorker) {
		super();
		this.imageWorker = imageWorker;
	}

	protected Void runCommand(Object... id) {
		// id[0] must be an Integer: 0 clears the cache, 1 initialises the disk cache, 2 flushes
		// and 3 closes; any other value does nothing.
		int command = (Integer) id[0];
		switch(command) {
		case 0:
			this.imageWorker.clearCacheInternal();
			break;
		case 1:
			this.imageWorker.initDiskCacheInternal();
			break;
		case 2:
			this.imageWorker.flushCacheInternal();
			break;
		case 3:
			this.imageWorker.closeCacheInternal();
			break;
		}
		return null;
	}
	
	@Override
	protected Object doInBackground(Object ... arg) {
		return this.runCommand(arg);
	}
}

/*
 * Buffers listener events from producers and delivers them on its own thread to
 * manager.streamListener, one at a time, in offer order. Queue access and the wait happen under
 * the queue's monitor, while ordinary items are dispatched outside it so listener callbacks do not
 * hold up offer. Nothing is delivered while no listener is set, and a disconnect goes out only
 * after the queue has drained; wakeUp notifies the waiting loop when items are queued or a
 * listener is set.
 */
package com.rallavio.pen;

import java.util.LinkedList;

import com.rallavio.lib.log.AppLog;

//queue class
class StreamQueueThread extends Thread
{
	PenManager manager;
	private boolean stopRequested = false;
	private LinkedList queue = new LinkedList();
	StreamQueueThread(PenManager penManager)
	{
		manager=penManager;
	}
	/**
	 * Sets the flag and wakes the loop under the lock, then join waits for run to return, so this
	 * must be called from another thread; exceptions are swallowed.
	 */
	public void shutdown()
	{
		try
		{
			synchronized (queue)
			{
				stopRequested = true;
				queue.notify();
			}
			join();
		}
		catch (Exception localException)
		{
		}
	}
	public void nameThread(PenManager dotStreamingManager)
	{
		setName(getClass().getSimpleName());
	}
	public boolean offer(StreamQueueItem item)
	{
		synchronized (queue)
		{
			boolean added=true;
			switch (item.getType())
			{
				default:
					// With no listener and fewer than two waiting items, a disconnect is not
					// queued and pending items are discarded, yet offer returns true. Example: one
					// queued coordinate followed by such a disconnect leaves the queue empty.
					if ((item.getType()== StreamQueueItem.PEN_DISCONNECTED) && (manager.streamListener == null) && (queue.size() < 2))
					{
						queue.clear();
					}
					else
					{
						added = queue.add(item);
						queue.notify();
					}
					return added;
			}
		}
	}
	public void wakeUp()
	{
		synchronized (queue)
		{
			if (!queue.isEmpty())
			{
				AppLog.info("QueueThread", "[StreamQueue] wake up!!!");
				queue.notify();
			}
			if (manager.streamListener != null)
			{
				AppLog.info("QueueThread", "[StreamQueue] wake up!!!");
				queue.notify();
			}
		}
	}
	public void run()
	{
		StreamQueueItem item=null;
		boolean isDisconnected=false;
		AppLog.verbose("QueueThread", "[StreamQueue] ===========================================");
		AppLog.verbose("QueueThread", "[StreamQueue] StreamingQueue's Run() ---- started");
		
		while (!stopRequested)
		{
			if ((queue.isEmpty()) || ( manager.streamListener == null))
			{
				synchronized (queue)
				{
					// a held back disconnect is delivered once the queue has drained
					if ((item != null) && ( manager.streamListener != null) && (isDisconnected))
					{
						item.dispatch(manager.streamListener);
						item = null;
					}
					try
					{
						// checked again under the lock, so an item offered or a shutdown asked
						// since the check above is not slept through
						if (!stopRequested && (queue.isEmpty() || manager.streamListener == null))
							queue.wait();
					}
					catch (InterruptedException localInterruptedException)
					{
					}
				}
			}
			else
			{
				StreamQueueItem polled;
				synchronized (queue)
				{
					if (( manager.streamListener != null) && (!queue.isEmpty()))
					{
						polled = (StreamQueueItem)queue.poll();
					}
					else
					{
						polled = null;
					}
				}
			
				if (polled != null)
				{
					// Held instead of dispatched; a second disconnect polled before delivery
					// replaces the first, so one onDisconnect is sent.
					if (polled.getType() == StreamQueueItem.PEN_DISCONNECTED)
					{
						isDisconnected = true;
						item = polled;
					}
					else
					{
						// Runs after the lock is released.
						polled.dispatch(manager.streamListener);
					}
				}
			}
		}
		AppLog.verbose("QueueThread", "[StreamQueue]#### Exited DOTStreamigManager Service Thread!!!");
		AppLog.verbose("QueueThread", "[StreamQueue]");
	}
}

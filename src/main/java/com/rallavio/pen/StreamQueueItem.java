/*
 * Base for listener events: StreamQueueThread uses getType to spot disconnects and dispatch to
 * deliver each event.
 */
package com.rallavio.pen;

abstract class StreamQueueItem
{
	static final int PEN_DISCONNECTED = 20;
	
	PenManager manager;	
	StreamQueueItem(PenManager penManager)
	{
		manager=penManager;
	}

	protected abstract int getType();

	protected abstract int dispatch(PenEventListener paramPenEventListener);
}

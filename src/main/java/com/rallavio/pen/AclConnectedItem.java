/*
 * Wraps one coordinate sample so it can wait in the stream queue and later reach the listener on
 * the queue's own thread. The values are fixed at construction and passed to onCoordinate in the
 * same order, and dispatch returns the listener's result.
 */
package com.rallavio.pen;

/**
 * Carries the onCoordinate arguments and has type 3.
 */
class AclConnectedItem extends StreamQueueItem
{
	PenManager manager2;
	private short x;
	private boolean isFlipped;
	private long timestamp;
	private long pageAddress;
	private short y;
	private byte pressure;
	private byte seq;
	
	AclConnectedItem(PenManager manager, long timestamp, long pageAddress, short x, short y, byte pressure, byte seq, boolean isFlipped)
	{
		super(manager);
		this.manager2 = manager;
		this.timestamp = timestamp;
		this.pageAddress = pageAddress;
		this.x = x;
		this.y = y;
		this.pressure = pressure;
		this.seq = seq;
		this.isFlipped = isFlipped;
	}

	protected int getType()
	{
		return 3;
	}

	@Override
	protected int dispatch(PenEventListener paramPenEventListener)
	{
		
		return paramPenEventListener.onCoordinate(this.timestamp, this.pageAddress, this.x,
				this.y, this.pressure, this.seq, this.isFlipped);
	}
}

/*
 * Queues a single byte and hands it to onPenUp when dispatched; type 4 is not the disconnect type,
 * so it is delivered as soon as it is polled.
 */
package com.rallavio.pen;

/**
 * Carries the byte for onPenUp and has type 4.
 */
class AclDisconnectedItem
  extends StreamQueueItem
{
	PenManager manager6;
  private byte value;

  AclDisconnectedItem(PenManager manager, byte value)
  {
	  super(manager);
	  manager6=manager;
    this.value = value;
  }

  protected int getType()
  {
    return 4;
  }

  protected int dispatch(PenEventListener penEventListener)
  {
    return penEventListener.onPenUp(value);
  }
}

package com.rallavio.pen;

/**
 * Receives the events StreamQueueItem subclasses dispatch on StreamQueueThread's thread; each int
 * result is returned by dispatch and not used by run.
 */
public abstract interface PenEventListener
{
  public abstract int onPenUp(byte seq);

  public abstract int onCoordinate(long timestamp, long pageAddress, short x, short y, byte pressure, byte seq, boolean isFlipped);

  public abstract int onNoCoordinate(short value, byte seq);

  public abstract int onDisconnect();

  public abstract int onPenDown(byte seq);
}

package com.rallavio.pen;

public abstract interface PenEventListener
{
  /**
   * Dispatched from StreamQueueThread. The int results are ignored by the queue thread.
   */
  public abstract int onAclDisconnected(byte paramByte);

  public abstract int onAclConnected(long paramLong1, long paramLong2, short paramShort1, short paramShort2, byte paramByte1, byte paramByte2, boolean paramBoolean);

  public abstract int onScanStart(short paramShort, byte paramByte);

  public abstract int onDisconnect();

  public abstract int onUpdateState(byte paramByte);
}

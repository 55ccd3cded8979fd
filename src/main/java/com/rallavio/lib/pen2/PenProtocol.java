package com.rallavio.lib.pen2;

import com.rallavio.pen.ConnectionReason;
import com.rallavio.pen.ManagerState;

/**
 * The commands a pen connection accepts. Every method returns an int status whose meaning is left
 * to each implementation, and the byte and short parameters are passed through as given.
 */
public abstract interface PenProtocol
{
  public abstract int getId();

  public abstract int getVersion();

  public abstract int setWindow(byte paramByte, short paramShort);

  public abstract int requestRead(byte paramByte);

  public abstract int setPressure(short paramShort, byte paramByte);

  public abstract int setInterval(short paramShort);

  public abstract int setSound(boolean paramBoolean);

  public abstract int setThreshold(int paramInt);

  public abstract int getStatus();

  public abstract int setLevel(int paramInt);

  public abstract int getState();

  public abstract int setTimeout(byte paramByte, short paramShort);

  public abstract int setParams(byte paramByte1, byte paramByte2);

  public abstract int setMode(byte paramByte);

  public abstract int queryInfo();

  public abstract int setEnabled(boolean paramBoolean);

  public abstract int setLedState(byte paramByte);

  /**
   * The two longs come first, then two shorts, two bytes and a flag.
   */
  public abstract int sendCoordinate(long paramLong1, long paramLong2, short paramShort1, short paramShort2, byte paramByte1, byte paramByte2, boolean paramBoolean);

  public abstract int sendPenInfo(long paramLong, short paramShort1, short paramShort2, String paramString1, String paramString2, byte paramByte);

  public abstract int sendEvent(ManagerState paramManagerState, ConnectionReason paramConnectionReason);
}

package com.rallavio.lib.pen2;

import com.rallavio.pen.ConnectionReason;
import com.rallavio.pen.ManagerState;

/**
 * What a pen connection reports to its listener. Every method returns an int status whose
 * meaning is left to each implementation, and the byte and short parameters are passed through
 * as given.
 */
public abstract interface PenProtocol
{
  public abstract int onSleepNotifyStart();

  public abstract int onStreamResumed();

  public abstract int onConnectSleep(byte paramByte, short paramShort);

  public abstract int onHoverMode(byte paramByte);

  public abstract int onNoCoordinate(short paramShort, byte paramByte);

  public abstract int onPenModeChanged(short paramShort);

  public abstract int onSleepNotify(boolean paramBoolean);

  public abstract int onMemoryUsed(int paramInt);

  public abstract int onStreamPaused();

  public abstract int onBatteryLevel(int paramInt);

  public abstract int onSleepNotifyEnd();

  public abstract int onIdleSleep(byte paramByte, short paramShort);

  public abstract int onSoundControl(byte paramByte1, byte paramByte2);

  public abstract int onPenDown(byte paramByte);

  public abstract int onMemoryCleared();

  public abstract int onNoConnectAlarm(boolean paramBoolean);

  public abstract int onPenUp(byte paramByte);

  /**
   * The two longs come first, then two shorts, two bytes and a flag.
   */
  public abstract int sendCoordinate(long paramLong1, long paramLong2, short paramShort1, short paramShort2, byte paramByte1, byte paramByte2, boolean paramBoolean);

  public abstract int sendPenInfo(long paramLong, short paramShort1, short paramShort2, String paramString1, String paramString2, byte paramByte);

  public abstract int sendEvent(ManagerState paramManagerState, ConnectionReason paramConnectionReason);
}

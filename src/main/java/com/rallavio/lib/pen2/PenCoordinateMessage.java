/*
 * Holds one pen sample made of timestamp, page address, x, y and pressure. The last constructor
 * byte is stored as the inherited messageType. The device field hides the base one, and both are
 * set to the same handler.
 */
package com.rallavio.lib.pen2;

public class PenCoordinateMessage extends PenBaseMessage
{
  final PenProtocolHandler device;
  long timestamp;
  long pageAddress;
  short x;
  short y;
  byte pressure;

  public PenCoordinateMessage(PenProtocolHandler paramPGPenInterface, long paramLong1, long paramLong2, short paramShort1, short paramShort2, byte paramByte1, byte paramByte2)
  {
    super(paramPGPenInterface);
    this.device = paramPGPenInterface;
    this.timestamp = paramLong1;
    this.pageAddress = paramLong2;
    this.x = paramShort1;
    this.y = paramShort2;
    this.pressure = paramByte1;
    this.messageType = paramByte2;
  }
}

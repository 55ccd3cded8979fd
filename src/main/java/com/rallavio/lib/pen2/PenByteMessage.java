/*
 * Holds a mode and a level byte. messageType is left at its default of zero, and this device field
 * hides the inherited one.
 */
package com.rallavio.lib.pen2;

public class PenByteMessage extends PenBaseMessage
{
  final PenProtocolHandler device;
  byte mode;
  byte level;

  public PenByteMessage(PenProtocolHandler paramPGPenInterface, byte paramByte1, byte paramByte2)
  {
    super(paramPGPenInterface);
    this.device = paramPGPenInterface;
    this.mode = paramByte1;
    this.level = paramByte2;
  }
}

/*
 * Holds a short value, with a type byte stored in the inherited messageType; its device field
 * hides the base one.
 */
package com.rallavio.lib.pen2;

public class PenShortMessage extends PenBaseMessage
{
  final PenProtocolHandler device;
  short value;

  public PenShortMessage(PenProtocolHandler paramPGPenInterface, short paramShort, byte paramByte)
  {
    super(paramPGPenInterface);
    this.device = paramPGPenInterface;
    this.value = paramShort;
    this.messageType = paramByte;
  }
}

/*
 * Holds a short status, with a type byte stored in the inherited messageType; its device field
 * hides the base one.
 */
package com.rallavio.lib.pen2;

public class PenStatusMessage extends PenBaseMessage
{
  final PenProtocolHandler device;
  short status;

  public PenStatusMessage(PenProtocolHandler paramPGPenInterface, short paramShort, byte paramByte)
  {
    super(paramPGPenInterface);
    this.device = paramPGPenInterface;
    this.status = paramShort;
    this.messageType = paramByte;
  }
}

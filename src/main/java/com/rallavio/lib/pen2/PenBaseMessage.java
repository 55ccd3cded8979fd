/*
 * Base for messages tied to a handler, with a messageType byte that subclasses may set.
 */
package com.rallavio.lib.pen2;

public abstract class PenBaseMessage
{
  final PenProtocolHandler device;
  byte messageType;

  protected PenBaseMessage(PenProtocolHandler paramPGPenInterface)
  {
    this.device = paramPGPenInterface;
  }
}

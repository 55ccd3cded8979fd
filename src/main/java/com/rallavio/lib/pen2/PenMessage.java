/*
 * Base for messages that need only a reference to their handler.
 */
package com.rallavio.lib.pen2;

public abstract class PenMessage
{
  final PenProtocolHandler device;

  protected PenMessage(PenProtocolHandler paramPGPenInterface)
  {
    this.device = paramPGPenInterface;
  }
}

package com.rallavio.lib.pen2;

import com.rallavio.pen.ConnectionReason;
import com.rallavio.pen.ManagerState;

/**
 * Carries a ManagerState and a ConnectionReason. This device field hides the inherited one, and
 * both hold the same handler.
 */
public class PenSettingMessage extends PenMessage
{
  final PenProtocolHandler device;
  ManagerState state;
  ConnectionReason reason;

  public PenSettingMessage(PenProtocolHandler paramPGPenInterface, ManagerState paramManagerState, ConnectionReason paramConnectionReason)
  {
    super(paramPGPenInterface);
    this.device = paramPGPenInterface;
    this.state = paramManagerState;
    this.reason = paramConnectionReason;
  }
}

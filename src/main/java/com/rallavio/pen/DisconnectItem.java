/*
 * Signals disconnect through onDisconnect; its type 20 equals StreamQueueItem.PEN_DISCONNECTED,
 * which StreamQueueThread delays until the queue has drained.
 */
package com.rallavio.pen;

import com.rallavio.lib.log.AppLog;

class DisconnectItem
  extends StreamQueueItem
{
	PenManager manager3;
	DisconnectItem(PenManager manager)
	{
		super(manager);
		manager3=manager;
	}
  protected int getType()
  {
    return 20;
  }

  protected int dispatch(PenEventListener penEventListener)
  {
	  AppLog.debug("PenManager", "[StreamQueue] Delivery disconnect :" + getType() + " EventListener: " + penEventListener.toString());
    return penEventListener.onDisconnect();
  }
}

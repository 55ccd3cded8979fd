/*
 * Holds a short and a byte for onNoCoordinate; type 5 is not the disconnect type, so
 * StreamQueueThread delivers it as soon as it polls it.
 */
package com.rallavio.pen;

/**
 * Carries the onNoCoordinate arguments and has type 5.
 */
class ScanStartItem
  extends StreamQueueItem
{
	PenManager manager4;
	private short shortValue;
	private byte byteValue;

	ScanStartItem(PenManager manager, short shortValue, byte byteValue)
	{
		  super(manager);
		  manager4=manager;
		  this.shortValue=shortValue;
		  this.byteValue=byteValue;
	}
  protected int getType()
  {
    return 5;
  }

  protected int dispatch(PenEventListener penEventListener)
  {
    return penEventListener.onNoCoordinate(shortValue, byteValue);
  }
}

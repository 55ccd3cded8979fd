package com.rallavio.pen;

/**
 * Carries the state byte for onPenDown and has type 2.
 */
class UpdateStateItem
  extends StreamQueueItem
{
	PenManager manager5;
  private byte value;

  UpdateStateItem(PenManager manager, byte value)
  {
	  super(manager);
	  manager5=manager;
    this.value = value;
  }

  protected int getType()
  {
    return 2;
  }

  protected int dispatch(PenEventListener penEventListener)
  {
    return penEventListener.onPenDown(value);
  }
}

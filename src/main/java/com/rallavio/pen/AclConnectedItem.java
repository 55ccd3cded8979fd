package com.rallavio.pen;

/**
 * Carries the onCoordinate arguments and has type 3.
 */
class AclConnectedItem extends StreamQueueItem
{
	PenManager manager2;
	private short firstShort;
	private boolean flag;
	private long firstLong;
	private long secondLong;
	private short secondShort;
	private byte firstByte;
	private byte secondByte;
	
	AclConnectedItem(PenManager manager, long firstLong, long secondLong, short firstShort, short secondShort, byte firstByte, byte secondByte, boolean flag)
	{
		super(manager);
		this.manager2 = manager;
		this.firstLong = firstLong;
		this.secondLong = secondLong;
		this.firstShort = firstShort;
		this.secondShort = secondShort;
		this.firstByte = firstByte;
		this.secondByte = secondByte;
		this.flag = flag;
	}

	protected int getType()
	{
		return 3;
	}

	@Override
	protected int dispatch(PenEventListener paramPenEventListener)
	{
		
		// Arguments must stay in the listener's parameter order. Swapping two values of the same
		// type would still compile.
		return paramPenEventListener.onCoordinate(this.firstLong, this.secondLong, this.firstShort,
				this.secondShort, this.firstByte, this.secondByte, this.flag);
	}
}

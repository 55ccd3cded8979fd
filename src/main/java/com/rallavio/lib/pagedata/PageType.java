package com.rallavio.lib.pagedata;

public enum PageType {
	Normal, Backup, Temporary;

	// Maps the integer code stored in SQL to the enum value and back.
	static public PageType fromCode(int code)
	{
		// Codes 1 to 3 are the stored values, and any other code throws. Keep fromCode and toCode
		// in step.
		switch(code) {
			case 1: return PageType.Normal; 
			case 2: return PageType.Backup;
			case 3: return PageType.Temporary;
			default: throw new IndexOutOfBoundsException();
		}
	}

	public int toCode()
	{
		switch(this) {
			case Normal: return 1;
			case Backup: return 2;
			case Temporary: return 3;
			default: throw new IndexOutOfBoundsException();
		}
	}
}

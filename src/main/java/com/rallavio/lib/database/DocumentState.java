/*
 * Maps document states to the integer codes 1 to 3 stored in the State column, and maps those
 * codes back.
 */
package com.rallavio.lib.database;

public enum DocumentState {
	Normal, Backup, Tag;
	
	public static DocumentState fromCode(int code) {
		switch(code) {
		case 1:
			return Normal;
		case 2:
			return Backup;
		case 3:
			return Tag;
		}
		// Any other code, such as 0, throws instead of falling back to a default state.
		throw new IndexOutOfBoundsException();
	}

	public int toCode() {
		switch(this) {
		case Normal:
			return 1;
		case Backup:
			return 2;
		case Tag:
			return 3;				
		}
		return 1;
	}
}

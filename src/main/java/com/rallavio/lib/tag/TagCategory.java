/*
 * Maps tag categories to the integer codes stored in Tag_Cat and back.
 */
package com.rallavio.lib.tag;

public enum TagCategory {
	FAVORITE, BOOK, NORMAL, TITLE, MENU, SEPERATE ;

	static public TagCategory fromCode(int code)
	{
		switch(code) {
		case 1: return FAVORITE;
		case 2: return BOOK;
		case 3: return NORMAL;
		case 4: return TITLE;
		case 5: return MENU;
		case 6: return SEPERATE;
		default: throw new IndexOutOfBoundsException();
		}
	}

	public int toCode()
	{
		switch(this) {
		case FAVORITE: return 1;
		case BOOK: return 2;
		case TITLE: return 4;
		case MENU: return 5;
		case SEPERATE: return 6;
		// NORMAL reaches this default, so all six values round-trip through fromCode, which throws
		// for codes outside 1 to 6.
		default: return 3;
		}
	}
}

package com.rallavio.lib.pen;

public enum PenUseState {
	/**
	 * The stored codes are 0 for Non_Use and 1 for Use, not the ordinals.
	 */
	Use, Non_Use ;


	// Maps the integer code stored in SQL to the enum value.
	static public PenUseState fromCode(int code)
	{
		switch(code) {
		case 0: return PenUseState.Non_Use; 
		case 1: return PenUseState.Use;
		default: throw new IndexOutOfBoundsException();
		}
	}
}

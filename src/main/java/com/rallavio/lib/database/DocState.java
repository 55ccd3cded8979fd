/*
 * Maps document states to integer codes and back: 0 for Delete, 1 for Use and 8 for Stanby_Delete.
 */
package com.rallavio.lib.database;

public enum DocState {
    Delete, Use, Stanby_Delete;

    public static DocState fromCode(int value) {
        switch (value) {
            case 0:
                return Delete;
            case 1:
                return Use;
            case 8:
                return Stanby_Delete;
        }
        // Any code other than 0, 1 or 8 throws instead of falling back to a default state.
        throw new IndexOutOfBoundsException();
    }

    public int toCode() {
        switch (this) {
            case Delete:
                return 0;
            case Stanby_Delete:
                return 8;
            case Use:
            default:
                return 1;
        }
    }
}

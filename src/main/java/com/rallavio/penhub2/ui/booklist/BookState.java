/*
 * Lists the states a listed note can be in and maps each one to an int code 0 to 4 in declaration
 * order. fromCode and toCode are exact inverses.
 */
package com.rallavio.penhub2.ui.booklist;

public enum BookState {
    None,
    Temp,
    Active,
    Backup,
    Imported;

    public static BookState fromCode(int code) {
        switch(code) {
            case 0: return None;
            case 1: return Temp;
            case 2: return Active;
            case 3: return Backup;
            case 4: return Imported;
            // Any code outside 0 to 4 throws, so a parcel holding a bad state code fails when it
            // is read.
            default: throw new IndexOutOfBoundsException();
        }
    }

    public int toCode() {
        switch(this) {
            case None: return 0;
            case Temp: return 1;
            case Active: return 2;
            case Backup: return 3;
            case Imported: return 4;
            default: return 0;
        }
    }
}

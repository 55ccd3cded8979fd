/*
 * Parcelable.Creator for NoteCursorItem. createFromParcel and newArray delegate to typed helpers
 * that build an item from the parcel or an empty array of the requested size.
 */
package com.rallavio.penhub2.ui.booklist;

import android.os.Parcel;
import android.os.Parcelable;

class NoteCursorItemCreator implements Parcelable.Creator {
    public NoteCursorItem createItem(Parcel in) {
        return new NoteCursorItem(in);
    }

    public NoteCursorItem[] newItemArray(int size) {
        return new NoteCursorItem[size];
    }

    @Override
    public Object createFromParcel(Parcel source) {
        return createItem(source);
    }

    @Override
    public Object[] newArray(int size) {
        return newItemArray(size);
    }
}

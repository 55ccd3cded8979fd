/*
 * Parcelable with no fields: describeContents returns 0 and writeToParcel writes nothing.
 */
package com.rallavio.penhub2.ui.pagelist;

import android.os.Parcel;
import android.os.Parcelable;

public class PageListCursorItem implements Parcelable {

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
    }
}

/*
 * Parcelable creator that rebuilds a TaskWaitList from a Parcel and allocates TaskWaitList arrays
 * of the requested size.
 */
package com.zenviria.usbcontroller;

import android.os.Parcel;
import android.os.Parcelable;

final class TaskWaitListCreator implements Parcelable.Creator {
    public final Object createFromParcel(Parcel in) {
        return new TaskWaitList(in);
    }

    public final Object[] newArray(int size) {
        return new TaskWaitList[size];
    }
}

/*
 * Parcelable creator that rebuilds a Task from a Parcel and allocates Task arrays of the requested
 * size.
 */
package com.zenviria.usbcontroller;

import android.os.Parcel;
import android.os.Parcelable;

final class TaskCreator implements Parcelable.Creator {
    public final Object createFromParcel(Parcel in) {
        return new Task(in);
    }

    public final Object[] newArray(int size) {
        return new Task[size];
    }
}

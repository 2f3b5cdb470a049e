/*
 * Holds one task's settings: its number, enabled flag, pulse count, timing, device data and device
 * id. It can be written to a Parcel and rebuilt from one. The Parcel constructor must read the
 * fields in exactly the order writeToParcel writes them, and the boolean travels as a single byte.
 * A new task starts enabled, with zero counts and zero device values.
 */
package com.zenviria.usbcontroller;

import android.os.Parcel;
import android.os.Parcelable;

public class Task implements Parcelable {
	
	public Task() {
		// The default task takes number 1.
		this(1);
	}
	
	public Task(int number) {
		this.number = number;
		this.enabled = true;
		this.pulseCount = 0;
		this.timing = 0;
		this.deviceData = 0;
		this.deviceId = 0;
	}

    protected Task(Parcel in) {
        number = in.readInt();
        // Any non-zero byte reads back as enabled, matching the 0x01 written by writeToParcel.
        enabled = in.readByte() != 0x00;
        pulseCount = in.readInt();
        timing = in.readDouble();
        deviceData = in.readByte();
        deviceId = in.readByte();
    }
	
    @Override
    public int describeContents() {
    	return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(number);
        dest.writeByte((byte) (enabled ? 0x01 : 0x00));
        dest.writeInt(pulseCount);
        dest.writeDouble(timing);
        dest.writeByte(deviceData);
        dest.writeByte(deviceId);
    }

    public static final Parcelable.Creator<Task> CREATOR = new TaskCreator();
	
	int number;
	boolean enabled;
	int pulseCount;
	double timing;
	byte deviceData;
	byte deviceId;
}

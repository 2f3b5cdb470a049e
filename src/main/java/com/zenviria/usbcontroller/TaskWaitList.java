/*
 * Keeps a fixed table of tasks and mirrors the selected task in its own fields. selectTask copies
 * a task's values into those fields. Each setter writes the new value both to its field and to the
 * task at currentIndex, so it changes whichever task was selected last. reset and clearAll walk
 * every index through selectTask and the setters, then reselect index 0. taskCount and registers
 * are static, so every constructor call reassigns them for all instances. Parcelling writes the
 * cursor fields first and the typed task array last.
 */
package com.zenviria.usbcontroller;

import android.os.Parcel;
import android.os.Parcelable;

public class TaskWaitList implements Parcelable {
	
	public TaskWaitList() {
		this.currentIndex = 0;
		this.number = 1;
		this.enabled = true;
		this.pulseCount = 0;
		this.timing = 0;
		TaskWaitList.taskCount = 64;
		this.tasks = new Task[taskCount];
		for (int i = 0; i < taskCount; i++) {
			// Task numbers are 1-based, so index 0 holds task 1 and index 63 holds task 64.
			this.tasks[i] = new Task(i + 1);
		}
		TaskWaitList.registers = new int[0x10];
		for (int i = 0; i < 16; i++) {
			this.registers[i] = 0;
		}
		// reset gives every task a pulse count of 0, device data 0 and device id 5.
		this.reset();
	}

    protected TaskWaitList(Parcel in) {
        currentIndex = in.readInt();
        number = in.readInt();
        enabled = in.readByte() != 0x00;
        pulseCount = in.readInt();
        timing = in.readDouble();
        deviceData = in.readByte();
        deviceId = in.readByte();
        tasks = in.createTypedArray(Task.CREATOR);
    }
    
    public final void reset() {
    	for (int i = 0; i < taskCount; i++) {
    		this.selectTask(i);
    		this.setPulseCount(0);
    		this.setDeviceData((byte) 0);
    		this.setDeviceId((byte) 5);
    		this.number = i + 1;
    	}
		this.selectTask(0);
    }
    
    public final void setDeviceData(byte value) {
		this.deviceData = value;
		this.tasks[this.currentIndex].deviceData = this.deviceData;
    }
    
    public final void setPulseCount(int count) {
		this.pulseCount = count;
		this.tasks[this.currentIndex].pulseCount = this.pulseCount;
    }
    
    public final void clearAll() {
    	for (int i = 0; i < taskCount; i++) {
    		this.selectTask(i);
    		this.setPulseCount(0);
    	}
		this.selectTask(0);
    }
    
    public final void setDeviceId(byte ident) {
		this.deviceId = ident;
		this.tasks[this.currentIndex].deviceId = this.deviceId;
    }
    
    public final boolean selectTask(int index) {
    	boolean returnValue = false;
    	// An out-of-range index leaves the selection and every field unchanged and returns false.
    	if (index >= 0 && index < taskCount) {
    		this.number = tasks[index].number;
    		this.enabled = tasks[index].enabled;
    		this.pulseCount = tasks[index].pulseCount;
    		this.timing = tasks[index].timing;
    		this.deviceData = tasks[index].deviceData;
    		this.deviceId = tasks[index].deviceId;
    		
    		this.currentIndex = index;
    		returnValue = true;
    	}
    	return returnValue;
    }
    
    public final boolean selectTaskByNumber(int number) {
    	boolean returnValue = false;
    	// Numbers are 1-based: number 1 selects index 0. A number of 0, a negative number or one
    	// above taskCount returns false without selecting anything.
    	if (number > 0 && number <= taskCount) {
    		returnValue = selectTask(number - 1);
    	}
    	return returnValue;
    }

    public static final Parcelable.Creator<TaskWaitList> CREATOR = new TaskWaitListCreator();
    
	private Task tasks[];
	private int currentIndex;
	public static int[] registers;
	
    int number;
	public boolean enabled;
	public static int taskCount = 64;
	int pulseCount;
	private double timing;
	public byte deviceData;
	public byte deviceId;

	@Override
	public int describeContents() {
		return 0;
	}

    @Override
    public void finalize() {
    	this.clearAll();
    }

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeInt(this.currentIndex);
		dest.writeInt(this.number);
		dest.writeByte((byte) (this.enabled ? 1 : 0));
		dest.writeInt(this.pulseCount);
		dest.writeDouble(this.timing);
		dest.writeByte(this.deviceData);
		dest.writeByte(this.deviceId);
		dest.writeTypedArray(this.tasks, flags);
	}
}

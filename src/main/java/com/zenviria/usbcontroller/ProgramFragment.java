package com.zenviria.usbcontroller;

import android.app.Fragment;

/**
 * The CPU image: a 64 KB memory image that runs its own task table through the controller
 * fragment's sends.
 */
final class ProgramFragment extends MemoryImage {

    ProgramFragment() {
        super((byte) 0);
    }

    // Readies the image as a CPU, so isBusy() reports it valid, and starts the run at task 0.
    final void initialize() {
        flags = 1;
        reset();
    }

    @Override
    public void reset() {
        tempA = 0;
    }

    @Override
    public boolean isBusy() {
        return 0 != flags;
    }

    // Sends each task's data byte pulse-count times, from task tempA on, and stores the next
    // task's index in tempA after each one. It stops at the END task (pulse count 0 or id 0) or
    // once counter is 0 (Stop), leaves counter at 0 and returns how many tasks ran. A run whose
    // fragment has left its activity (recreation restarted the CPU) ends before its next task and
    // leaves counter to the restarted run.
    @Override
    public int attachFragment(Fragment context) {
        USBControllerFragment fragment = (USBControllerFragment) context;
        int ran = 0;
        int task = tempA;
        while ((0 != counter) && (task < TaskWaitList.taskCount)) {
            if (null == fragment.getActivity()) {
                return ran;
            }
            int pulseCount = readDword(0x108 + task * Integer.SIZE/Byte.SIZE);
            if ((0 == pulseCount) || (0 == readByte(0x248 + task))) {
                break;
            }
            fragment.sendByteRepeated(readByte(0x208 + task), pulseCount);
            tempA = (short) ++task;
            ran++;
        }
        counter = 0;
        return ran;
    }
}

package com.zenviria.usbcontroller;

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

    // Sends each task's data byte pulse-count times, from task tempA on. It stops at the END task
    // (pulse count 0 or id 0) or once counter is 0 (Stop), leaves counter at 0 and tempA at the
    // task where it stopped, and returns how many tasks ran.
    @Override
    public int attachFragment(android.support.v4.app.m context) {
        USBControllerFragment fragment = (USBControllerFragment) context;
        int ran = 0;
        while ((0 != counter) && (tempA < TaskWaitList.taskCount)) {
            int pulseCount = readDword(0x108 + tempA * Integer.SIZE/Byte.SIZE);
            if ((0 == pulseCount) || (0 == readByte(0x248 + tempA))) {
                break;
            }
            fragment.sendByteRepeated(readByte(0x208 + tempA), pulseCount);
            tempA++;
            ran++;
        }
        counter = 0;
        return ran;
    }
}

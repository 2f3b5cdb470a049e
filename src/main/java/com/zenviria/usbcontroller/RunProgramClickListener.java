/*
 * Starts a program run by moving the fragment's task cursor to 0 and broadcasting TASK_WAIT_LIST,
 * which the fragment's UsbReceiver handles one task at a time.
 */
package com.zenviria.usbcontroller;

import android.content.Intent;
import android.view.View;

final class RunProgramClickListener implements View.OnClickListener {
    private final USBControllerFragment fragment;

    RunProgramClickListener(USBControllerFragment sFragment) {
        fragment = sFragment;
    }

    @Override
    public final void onClick(View view) {
        Intent taskWaitListStartIntent;

        // Index 0 makes the receiver begin at the first task; an index out of range makes it end
        // the run at once.
        fragment.waitListIndex = 0;
        taskWaitListStartIntent = new Intent(USBControllerFragment.TASK_WAIT_LIST);
        fragment.getActivity().sendBroadcast(taskWaitListStartIntent);
    }
}

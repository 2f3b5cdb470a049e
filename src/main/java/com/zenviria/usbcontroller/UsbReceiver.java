/*
 * Handles the fragment's broadcasts on the main thread. A USB permission answer sets the
 * fragment's permissionGranted. Each TASK_WAIT_LIST broadcast runs one task step: it selects the
 * task at waitListIndex and advances the index. When the task is active, it loads the task's data
 * into the toggles and clicks Send. An index out of range, a hold count of 0 or less, or a device
 * id of 0 ends the run by setting the index to -1 and selecting task 0.
 */
package com.zenviria.usbcontroller;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.hardware.usb.UsbDevice;
import android.hardware.usb.UsbManager;

final class UsbReceiver extends BroadcastReceiver {
    private final USBControllerFragment fragment;

    UsbReceiver(USBControllerFragment fragment) {
        super();
        this.fragment = fragment;
    }

    @Override
    public final void onReceive(Context context, Intent intent) {
        String action = intent.getAction();

        if (USBControllerFragment.ACTION_USB_PERMISSION.equals(action)) {
            synchronized (this) {
                UsbDevice device = intent.getParcelableExtra(UsbManager.EXTRA_DEVICE);

                // A grant that carries no device leaves the flag unchanged, while a denial always
                // clears it.
                if (intent.getBooleanExtra(UsbManager.EXTRA_PERMISSION_GRANTED, false)) {
                    if (device != null) {
                        fragment.permissionGranted = true;
                    }
                } else {
                    fragment.permissionGranted = false;
                }
            }
        }
        if (UsbManager.ACTION_USB_DEVICE_DETACHED.equals(action)){
            UsbDevice device = intent.getParcelableExtra(UsbManager.EXTRA_DEVICE);
        }
        if (USBControllerFragment.TASK_WAIT_LIST.equals(action)) {
            if ((0 <= fragment.waitListIndex) &&
                    (fragment.waitListIndex < TaskWaitList.taskCount)) {
                ((USBControllerActivity) fragment.getActivity()).taskWaitList.selectTask(fragment.waitListIndex);
                fragment.waitListIndex++;
                int holdCount = ((USBControllerActivity) fragment.getActivity()).taskWaitList.pulseCount;
                byte cDeviceData = ((USBControllerActivity) fragment.getActivity()).taskWaitList.deviceData;
                byte cDeviceId = ((USBControllerActivity) fragment.getActivity()).taskWaitList.deviceId;
                if ((holdCount <= 0) || (cDeviceId == 0)) {
                    fragment.waitListIndex = -1;
                    ((USBControllerActivity) fragment.getActivity()).taskWaitList.selectTask(0);
                } else {
                    assert !fragment.transferring;
                    assert fragment.buttonRunProgram.isEnabled();
                    // Waits by yielding until no transfer is running and Run is enabled.
                    while (fragment.transferring || !fragment.buttonRunProgram.isEnabled()) {
                        Thread.yield();
                    }

                    ((USBControllerActivity) fragment.getActivity()).holdCount = holdCount;
                    // On the main thread runOnUiThread runs the toggle update at once, so the
                    // click below packs these new toggles into the byte it sends.
                    fragment.updateToggles(cDeviceData);
                    fragment.buttonSendData.performClick();
                }
            } else {
                fragment.waitListIndex = -1;
                ((USBControllerActivity) fragment.getActivity()).taskWaitList.selectTask(0);
            }
        }
    }
}

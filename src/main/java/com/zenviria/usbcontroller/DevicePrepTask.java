package com.zenviria.usbcontroller;

import android.content.Intent;
import android.hardware.usb.UsbDeviceConnection;

// class DevicePrepTask
// Prepares the USB device for I/O, then refreshes the controller state
//
final class DevicePrepTask implements Runnable {
    final USBControllerFragment fragment;

    DevicePrepTask(USBControllerFragment form) { fragment = form; }

    @Override
    public final void run() {
        // Prep the device for I/O operations
        UsbDeviceConnection connection = ((USBControllerActivity)fragment.getActivity()).getUsbManager().
                openDevice(fragment.printerDevice);

        // A null connection means openDevice failed. The device and permission flag are then
        // cleared, so a later attempt has to acquire both again.
        if (connection != null) {
            // Send bytes to initialize the PWM generator
            USBControllerFragment.sendHeldCommand(fragment, connection);
            // The connection is closed right after the PWM bytes are sent, so every prep opens its
            // own.
            connection.close();
        }

        // Otherwise the device wasn't ready for transit
        else {
            fragment.printerDevice = null;
            fragment.permissionGranted = false;

            // Report the failed prep in the status text
            String error = String.format(" failed prep for SendPWMByte()");
            // Posting runs setText on the view's thread instead of this one.
            fragment.statusText.post(new PrepErrorPoster(this, error));
        }

        // Update the button states
        USBControllerFragment.resetTransferring(fragment);
        ((USBControllerActivity)fragment.getActivity()).running = false;
        ((USBControllerActivity)fragment.getActivity()).invalidateOptionsMenu();
        fragment.updateButtons();

        // Both paths reach this point, after the button and menu updates.
        fragment.releaseWakeLock();

        // Broadcast the TaskWaitList notice
        Intent intent = new Intent(USBControllerFragment.TASK_WAIT_LIST);
        fragment.getActivity().sendBroadcast(intent);
    }

}

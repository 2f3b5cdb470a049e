/*
 * Sends the byte shown on the eight toggles to the USB printer device in the background. It packs
 * the toggles into one byte and searches for the device again. It then takes the interface and
 * endpoint chosen by that search, or index 0 of each when none was chosen. If no transfer is
 * running, it marks the fragment and activity busy, takes a partial wake lock and starts a
 * DevicePrepTask thread. Each failed step only writes its reason to the status view.
 */
package com.zenviria.usbcontroller;

import android.content.Context;
import android.os.PowerManager;
import android.view.View;

final class SendDataClickListener implements View.OnClickListener {
    private final USBControllerFragment fragment;

    SendDataClickListener(USBControllerFragment sFragment) {
        fragment = sFragment;
    }

    @Override
    public final void onClick(View view) {
        int j;
        byte cDeviceData = 0;
        fragment.statusText.setText(String.format("buttonSendData.setOnClickListener called"));
        // Toggle 7 ends up as bit 7 and toggle 0 as bit 0, because the count is doubled after
        // every toggle except the last. With only toggles 7 and 0 on, 1 doubles seven times to 128
        // and toggle 0 adds 1, giving 129. That wraps to byte -127, which %X prints as 81.
        for (j = 7; j >= 0; j--) {
            if (fragment.toggleButtons[j].isChecked()) {
                cDeviceData++;
            }
            if (j > 0) {
                cDeviceData *= 2;
            }
        }
        fragment.statusText.setText(String.format("ButtonSendDataHelper() loaded cDeviceData=%X", cDeviceData));
        fragment.status = "null";
        // The search always runs here and requests permission when it is not yet granted. A grant
        // arrives later through UsbReceiver, so an early click can stop at the permission check
        // below.
        fragment.refreshPrinter();
        if ((null != fragment.printerDevice) &&
                (true == fragment.permissionGranted)) {
            fragment.statusText.setText("Printer Permission granted");
            fragment.commandBuffer[0] = cDeviceData;
            fragment.commandBuffer[1] = 0x1A;
            fragment.commandBuffer[2] = 0;
            fragment.commandBuffer[3] = 0;
            if (-1 == fragment.interfaceIndex) {
                fragment.printerInterface = fragment.printerDevice.getInterface(0);
            } else {
                fragment.printerInterface = fragment.printerDevice.getInterface(fragment.interfaceIndex);
            }
            if (null != fragment.printerInterface) {
                if (-1 == fragment.endpointIndex) {
                    fragment.printerEndpoint = fragment.printerInterface.getEndpoint(0);
                } else {
                    fragment.printerEndpoint = fragment.printerInterface.getEndpoint(fragment.endpointIndex);
                }
                if (null != fragment.printerEndpoint) {
                    // The transferring flag keeps a second click from starting another worker
                    // while one is running.
                    if (!fragment.transferring) {
                        fragment.transferring = true;
                        ((USBControllerActivity) fragment.getActivity()).running = true;
                        ((USBControllerActivity) fragment.getActivity()).invalidateOptionsMenu();
                        fragment.showBusy();
                        // The partial wake lock keeps the CPU running while the worker thread
                        // sends.
                        fragment.wakeLock = ((PowerManager) fragment.getActivity().getSystemService(Context.POWER_SERVICE))
                                .newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, "USBController:SendData");
                        fragment.wakeLock.acquire();
                        Thread thread = new Thread(new DevicePrepTask(fragment));
                        thread.start();
                    } else {
                        fragment.statusText.setText("Printer Permission still granted, existing thread still running");
                    }
                } else {
                    fragment.statusText.setText(String.format("Printer endpoint => null"));
                }
            } else {
                fragment.statusText.setText(String.format("Printer interface => null"));
            }
        } else {
            fragment.statusText.setText(String.format("Printer Device => null or Printer Permission => false"));
        }
    }
}

/*
 * Click handler that looks for the printer device through the fragment and enables the send-data
 * and run-program buttons only when one is found.
 */
package com.zenviria.usbcontroller;

import android.view.View;

final class ToggleEnableClickListener implements View.OnClickListener {
    final USBControllerFragment fragment;
    ToggleEnableClickListener(USBControllerFragment arg1) {
        fragment = arg1;
    }

    public final void onClick(View v) {
        // Status is set to the literal text "null", not to a null reference.
        fragment.status = "null";

        fragment.printerDevice = fragment.findPrinterDevice();

        // Each enabled flag is updated only when its button exists; otherwise the flag keeps its
        // previous value.
        if (null != fragment.buttonSendData) {
            if (null != fragment.printerDevice) {
                fragment.sendDataEnabled = true;
            } else {
                fragment.sendDataEnabled = false;
            }
            fragment.buttonSendData.setEnabled(fragment.sendDataEnabled);
        }
        if (null != fragment.buttonRunProgram) {
            if (null != fragment.printerDevice) {
                fragment.runProgramEnabled = true;
            } else {
                fragment.runProgramEnabled = false;
            }
            fragment.buttonRunProgram.setEnabled(fragment.runProgramEnabled);
        }
        }
    }

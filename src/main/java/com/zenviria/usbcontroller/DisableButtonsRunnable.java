/*
 * Runnable that disables the fragment's host-check, send-data, edit-program and run-program
 * buttons.
 */
package com.zenviria.usbcontroller;

final class DisableButtonsRunnable implements Runnable {
    final USBControllerFragment fragment;
    DisableButtonsRunnable(USBControllerFragment parent) {
        fragment = parent;
    }

    /**
     * Each button field is null-checked separately, so a missing one is skipped and the others are
     * still disabled.
     */
    public final void run() {
        if (null != fragment.buttonHostCheck) {
            fragment.buttonHostCheck.setEnabled(false);
        }

        if (null != fragment.buttonSendData) {
            fragment.buttonSendData.setEnabled(false);
        }

        if (null != fragment.buttonEditProgram) {
            fragment.buttonEditProgram.setEnabled(false);
        }

        if (null != fragment.buttonRunProgram) {
            fragment.buttonRunProgram.setEnabled(false);
        }
    }
}

/*
 * Re-enables the fragment's four control buttons from the fragment flags and the activity's loaded
 * and programReady state; updateButtons queues it with runOnUiThread, so it runs on the UI thread.
 */
package com.zenviria.usbcontroller;

final class ButtonStateUpdater implements Runnable {
    private final USBControllerFragment fragment;

    ButtonStateUpdater(USBControllerFragment sFragment) {
        fragment = sFragment;
    }

    @Override
    public final void run() {
        assert !((USBControllerActivity) fragment.getActivity()).running;
        if (null != fragment.buttonHostCheck) {
            fragment.buttonHostCheck.setEnabled(true);
        }
        if (null != fragment.buttonSendData) {
            fragment.buttonSendData.setEnabled(fragment.sendDataEnabled);
        }
        // Editing is allowed while nothing is loaded or once the loaded program is ready; running
        // needs the fragment flag plus both loaded and ready.
        if (null != fragment.buttonEditProgram) {
            fragment.buttonEditProgram.setEnabled(!((USBControllerActivity) fragment.getActivity()).loaded || ((USBControllerActivity) fragment.getActivity()).programReady);
        }
        if (null != fragment.buttonRunProgram) {
            fragment.buttonRunProgram.setEnabled(fragment.runProgramEnabled && ((USBControllerActivity) fragment.getActivity()).loaded && ((USBControllerActivity) fragment.getActivity()).programReady);
        }
    }
}

package com.zenviria.usbcontroller;

final class ButtonStateUpdater implements Runnable {
    private final USBControllerFragment fragment;

    ButtonStateUpdater(USBControllerFragment sFragment) {
        fragment = sFragment;
    }

    private static final boolean assertionsDisabled = !USBControllerFragment.class.desiredAssertionStatus();

    @Override
    public final void run() {
        if (!assertionsDisabled && ((USBControllerActivity) fragment.getActivity()).running) {
            throw new AssertionError();
        }
        if (null != fragment.buttonHostCheck) {
            fragment.buttonHostCheck.setEnabled(true);
        }
        if (null != fragment.buttonSendData) {
            fragment.buttonSendData.setEnabled(fragment.sendDataEnabled);
        }
        if (null != fragment.buttonEditProgram) {
            fragment.buttonEditProgram.setEnabled(!((USBControllerActivity) fragment.getActivity()).loaded || ((USBControllerActivity) fragment.getActivity()).programReady);
        }
        if (null != fragment.buttonRunProgram) {
            fragment.buttonRunProgram.setEnabled(fragment.runProgramEnabled && ((USBControllerActivity) fragment.getActivity()).loaded && ((USBControllerActivity) fragment.getActivity()).programReady);
        }
    }
}

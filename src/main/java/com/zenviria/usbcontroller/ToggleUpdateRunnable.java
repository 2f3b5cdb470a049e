/*
 * Shows a byte on the fragment's eight toggles, bit 7 on toggle 7 down to bit 0 on toggle 0, the
 * reverse of the packing in SendDataClickListener.
 */
package com.zenviria.usbcontroller;

final class ToggleUpdateRunnable implements Runnable {
    private final USBControllerFragment fragment;
    private final byte value;

    ToggleUpdateRunnable(USBControllerFragment sFragment, byte cValue) {
        fragment = sFragment;
        value = cValue;
    }

    @Override
    public final void run() {
        int j;
        byte cToggles = value;
        // Each pass tests the top bit and then shifts left; the byte cast drops the old top bit.
        // For example, 0x81 checks toggles 7 and 0 only.
        for (j = 7; j >= 0; j--) {
            fragment.toggleButtons[j].setChecked(128 == (cToggles & 0b10000000));
            cToggles *= 2;
        }
    }
}

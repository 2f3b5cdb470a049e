/*
 * Resets the edited task to its empty state: all eight toggles off, pulse count zero and device id
 * zero, with the label showing the END marker.
 */
package com.zenviria.usbcontroller;

import android.view.View;

final class ClearTaskClickListener implements View.OnClickListener {
    final EditProgramFragment fragment;
    ClearTaskClickListener(EditProgramFragment fragment) {
        this.fragment = fragment;
        }

    public final void onClick(View v) {
        fragment.setToggles((byte)0);
        fragment.pulseCount = 0;
        fragment.pulseCountEdit.setText(String.format("%d", 0));
        fragment.deviceId = 0;
        fragment.numberText.setText(String.format("END #%d", fragment.number));
    }
}

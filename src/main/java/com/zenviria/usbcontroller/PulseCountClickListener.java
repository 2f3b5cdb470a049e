/*
 * Touching the pulse count field turns an END entry, with device id 0, into a task with id 4 and
 * relabels it; nonzero ids are left as they are.
 */
package com.zenviria.usbcontroller;

import android.view.View;

final class PulseCountClickListener implements View.OnClickListener {
    final EditProgramFragment fragment;
    PulseCountClickListener(EditProgramFragment fragment) {
        this.fragment = fragment;
        }
    public final void onClick(View v) {
        if (0 == fragment.deviceId) {
            fragment.deviceId = 4;
            fragment.numberText.setText(String.format("Task %d", fragment.number));
        }
    }
}

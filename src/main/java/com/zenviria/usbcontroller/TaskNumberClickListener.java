/*
 * Tapping the task number label switches the entry between END, with device id 0, and a task with
 * device id 4, and updates the label text to match each state.
 */
package com.zenviria.usbcontroller;

import android.view.View;

/* Define the data task set-up button click listeners */
final class TaskNumberClickListener implements View.OnClickListener {
    final EditProgramFragment fragment;
    TaskNumberClickListener(EditProgramFragment fragment) {
        this.fragment = fragment;
        }
    public final void onClick(View v) {
        if (0 == fragment.deviceId) {
            fragment.deviceId = 4;
            fragment.numberText.setText(String.format("Task %d", fragment.number));
        } else {
            fragment.deviceId = 0;
            fragment.numberText.setText(String.format("END #%d", fragment.number));
        }
    }
}

/*
 * Click handler that passes the edit action to the host activity's openProgramEditor, so the host
 * must be a USBControllerActivity.
 */
package com.zenviria.usbcontroller;

import android.view.View;

final class EditProgramClickListener implements View.OnClickListener {
    private final USBControllerFragment fragment;

    EditProgramClickListener(USBControllerFragment sFragment) {
        fragment = sFragment;
    }

    @Override
    public final void onClick(View view) {
        ((USBControllerActivity) fragment.getActivity()).openProgramEditor();
    }
}

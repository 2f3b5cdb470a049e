/*
 * Click handler for the task editor's cancel button: it ends the hosting activity with
 * RESULT_CANCELED and attaches no result intent.
 */
package com.zenviria.usbcontroller;

import android.app.Activity;
import android.view.View;

final class CancelDataClickListener implements View.OnClickListener {
    final EditProgramFragment fragment;
    CancelDataClickListener(EditProgramFragment fragment) {
        this.fragment = fragment;
    }

    public final void onClick(View v) {
        fragment.getActivity().setResult(Activity.RESULT_CANCELED);
        fragment.getActivity().finish();
    }
}

/*
 * Right button handler: builds the result intent from the fragment, adds ButtonIndex 1 and
 * finishes with RESULT_OK; the left handler uses -1 and the save handler adds none.
 */
package com.zenviria.usbcontroller;

import android.app.Activity;
import android.content.Intent;
import android.view.View;

final class RightClickListener implements View.OnClickListener {
    final EditProgramFragment fragment;
    RightClickListener(EditProgramFragment fragment) {
        this.fragment = fragment;
        }

    public final void onClick(View v) {
        Intent confirmSave = fragment.buildResultIntent();

        confirmSave.putExtra("com.zenviria.usbcontroller.ButtonIndex", 1);
        fragment.getActivity().setResult(Activity.RESULT_OK, confirmSave);
        fragment.getActivity().finish();
    }
}

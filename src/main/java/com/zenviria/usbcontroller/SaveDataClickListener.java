/*
 * Save button handler: builds the result intent from the fragment's current values and finishes
 * with RESULT_OK, with no ButtonIndex extra, unlike the left and right handlers.
 */
package com.zenviria.usbcontroller;

import android.app.Activity;
import android.content.Intent;
import android.view.View;

final class SaveDataClickListener implements View.OnClickListener {
    final EditProgramFragment fragment;
    SaveDataClickListener(EditProgramFragment fragment) {
        this.fragment = fragment;
        }

    public final void onClick(View v) {
        Intent confirmSave = fragment.buildResultIntent();

        fragment.getActivity().setResult(Activity.RESULT_OK, confirmSave);
        fragment.getActivity().finish();
    }
}

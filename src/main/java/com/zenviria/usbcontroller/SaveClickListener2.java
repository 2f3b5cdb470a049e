package com.zenviria.usbcontroller;

import android.app.Activity;
import android.content.Intent;
import android.view.View;

final class SaveClickListener2 implements View.OnClickListener {
    final EditProgramFragment fragment;
    SaveClickListener2(EditProgramFragment arg1) {
        fragment = arg1;
        }

    public final void onClick(View v) {
        Intent confirmSave = fragment.buildResultIntent();

        // The result holds the number, output bits, device id, and the pulse count if it parsed.
        fragment.getActivity().setResult(Activity.RESULT_OK, confirmSave);
        fragment.getActivity().finish();
    }
}

package com.zenviria.usbcontroller;

import android.app.Activity;
import android.view.View;

final class CancelClickListener2 implements View.OnClickListener {
    final EditProgramFragment fragment;
    CancelClickListener2(EditProgramFragment arg1) {
        fragment = arg1;
    }

    public final void onClick(View v) {
        // No result intent is set, so none of the edits reach the caller.
        fragment.getActivity().setResult(Activity.RESULT_CANCELED);
        fragment.getActivity().finish();
    }
}

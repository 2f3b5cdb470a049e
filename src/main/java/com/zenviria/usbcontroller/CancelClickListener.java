package com.zenviria.usbcontroller;

import android.app.Activity;
import android.view.View;

// Return to caller on cancel button press
//
final class CancelClickListener implements View.OnClickListener {
    final UsbSettingsFragment fragment;

    CancelClickListener(UsbSettingsFragment fragment) {
        this.fragment = fragment;
    }

    /**
     * Sets RESULT_CANCELED without data, so the caller receives no changed values.
     */
    @Override
    public final void onClick(View view) {
        // Set a failure result and return
        fragment.getActivity().setResult(Activity.RESULT_CANCELED);
        fragment.getActivity().finish();
    }

}

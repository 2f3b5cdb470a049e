/*
 * Reads the three settings edit texts from the hosting activity and parses each as an integer.
 * Each parsed value is stored on the UsbSettingsFragment and added as an extra on the result
 * intent, then the activity returns RESULT_OK and finishes. A field that is missing or fails to
 * parse is skipped on its own: the fragment keeps its prior value and the intent carries no extra
 * for it.
 */
package com.zenviria.usbcontroller;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;

// Update the Usb connection preference settings and return to caller
//
final class SaveClickListener implements View.OnClickListener {
    final UsbSettingsFragment fragment;

    SaveClickListener(UsbSettingsFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public final void onClick(View view) {
        Intent it = new Intent(fragment.getActivity(), USBControllerActivity.class);

        EditText editText  = (EditText) fragment.getActivity().findViewById(R.id.edittextTimeoutDuration);
        if (null != editText) {
            if (null != editText.getText()) {
                // Integer.parseInt throws NumberFormatException for empty text, surrounding spaces
                // or values beyond int range, such as "" or "3000000000", before the field or
                // extra is written.
                try {
                    String edit = editText.getText().toString();
                    fragment.timeoutDuration = Integer.parseInt(edit);
                    it.putExtra("com.zenviria.usbcontroller.TimeoutDuration", fragment.timeoutDuration);
                } catch (NumberFormatException fmte) {
                }
            }
        }
        editText = (EditText) fragment.getActivity().findViewById(R.id.edittextRetryCount);
        if (null != editText) {
            if (null != editText.getText()) {
                try {
                    String edit = editText.getText().toString();
                    fragment.retryCount = Integer.parseInt(edit);
                    it.putExtra("com.zenviria.usbcontroller.RetryCount", fragment.retryCount);
                } catch (NumberFormatException fmte) {
                }
            }
        }
        editText = (EditText) fragment.getActivity().findViewById(R.id.edittextHoldCount);
        if (null != editText) {
            if (null != editText.getText()) {
                try {
                    String edit = editText.getText().toString();
                    fragment.holdCount = Integer.parseInt(edit);
                    it.putExtra("com.zenviria.usbcontroller.HoldCount", fragment.holdCount);
                } catch (NumberFormatException fmte) {
                }
            }
        }

        // The extra keys match the ones UsbSettingsFragment reads from its launching intent.
        fragment.getActivity().setResult(Activity.RESULT_OK, it);
        fragment.getActivity().finish();
    }

}

package com.zenviria.usbcontroller;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;

// Update the Usb connection preference settings and return to caller
//
final class SaveClickListener implements View.OnClickListener {
    final  UsbSettingsFragment m;

    SaveClickListener(UsbSettingsFragment form) {
        m = form;
    }

    @Override
    public final void onClick(View view) {
        // An extra is added only for a field that parses. Text such as "12a" or "" leaves both the
        // fragment field and the extra unchanged.
        Intent it = new Intent(m.getActivity(), USBControllerActivity.class);

        EditText editText  = (EditText) m.getActivity().findViewById(R.id.edittextTimeoutDuration);
        if (null != editText) {
            if (null != editText.getText()) {
                try {
                    String edit = editText.getText().toString();
                    m.timeoutDuration = Integer.parseInt(edit);
                    it.putExtra("com.zenviria.usbcontroller.TimeoutDuration", m.timeoutDuration);
                } catch (NumberFormatException fmte) {
                }
            }
        }
        editText = (EditText) m.getActivity().findViewById(R.id.edittextRetryCount);
        if (null != editText) {
            if (null != editText.getText()) {
                try {
                    String edit = editText.getText().toString();
                    m.retryCount = Integer.parseInt(edit);
                    it.putExtra("com.zenviria.usbcontroller.RetryCount", m.retryCount);
                } catch (NumberFormatException fmte) {
                }
            }
        }
        editText = (EditText) m.getActivity().findViewById(R.id.edittextHoldCount);
        if (null != editText) {
            if (null != editText.getText()) {
                try {
                    String edit = editText.getText().toString();
                    m.holdCount = Integer.parseInt(edit);
                    it.putExtra("com.zenviria.usbcontroller.HoldCount", m.holdCount);
                } catch (NumberFormatException fmte) {
                }
            }
        }

        // RESULT_OK is set even when no field parsed, in which case the intent carries no extras.
        // Negative input such as "-5" parses and is passed on.
        m.getActivity().setResult(Activity.RESULT_OK, it);
        m.getActivity().finish();
    }

}

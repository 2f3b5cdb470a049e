/*
 * Runnable that puts a fixed string into a given text view; appendOutput hands it to runOnUiThread
 * so the view changes on the UI thread.
 */
package com.zenviria.usbcontroller;

import android.widget.TextView;

final class SetTextRunnable implements Runnable {
    private final USBControllerFragment fragment;
    private final TextView textView;
    private final String text;
    SetTextRunnable(USBControllerFragment sFragment, TextView sTextview, String sText) {
        fragment = sFragment;
        textView = sTextview;
        text = sText;
    }

    @Override
    public final void run() {
        textView.setText(text);
    }
}

/*
 * Runnable holding a fixed prompt string, which it writes into the fragment's status text view
 * unless that view is null.
 */
package com.zenviria.usbcontroller;

final class StatusTextSetter implements Runnable {
    final USBControllerFragment fragment;
    final String text;

    StatusTextSetter(USBControllerFragment fragment, String prompt) {
        this.fragment = fragment;
        text = prompt;
    }

    @Override
    public final void run() { if (null != fragment.statusText)fragment.statusText.setText(text); }

}

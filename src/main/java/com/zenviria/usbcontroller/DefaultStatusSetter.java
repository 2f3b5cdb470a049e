/*
 * Runnable that shows the fragment's current status string in its status text view, and does
 * nothing when that view is null.
 */
package com.zenviria.usbcontroller;

final class DefaultStatusSetter implements Runnable {
    final USBControllerFragment fragment;

    DefaultStatusSetter(USBControllerFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public final void run() { if (null != fragment.statusText) fragment.statusText.setText(fragment.status); }

}

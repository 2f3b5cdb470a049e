/*
 * Runnable that copies the fragment's status string into its status text view, doing nothing while
 * that view is null.
 */
package com.zenviria.usbcontroller;

final class RefreshStatusTextRunnable implements Runnable {
    final USBControllerFragment fragment;
    RefreshStatusTextRunnable(USBControllerFragment parent) {
        fragment = parent;
    }

    public final void run() {
        if (null != fragment.statusText) {
            fragment.statusText.setText(fragment.status);
        }
    }
}

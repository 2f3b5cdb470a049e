/*
 * Runnable that shows the fragment's current status string in its status text view, skipping the
 * update when that view is null.
 */
package com.zenviria.usbcontroller;

final class UpdateStatusTextRunnable implements Runnable {
        final USBControllerFragment fragment;
        UpdateStatusTextRunnable(USBControllerFragment parent) {
            fragment = parent;
        }

        public final void run() {
            if (null != fragment.statusText) {
                fragment.statusText.setText(fragment.status);
                }
            }
    }

/*
 * Runnable that DevicePrepTask posts to the status view after openDevice fails. It shows the given
 * error text if the view is non-null.
 */
package com.zenviria.usbcontroller;

final class PrepErrorPoster implements Runnable {
    final DevicePrepTask owner;
    final String text;

    PrepErrorPoster(DevicePrepTask task, String txt) { owner = task; text = txt; }

    @Override
    public final void run() {
        if (null != owner.fragment.statusText) {
            owner.fragment.statusText.setText(text);
        }
    }

}

/*
 * Runnable that resyncs the activity with a fragment: it attaches the fragment to the activity's
 * cpu object, refreshes activity state and the options menu, then updates the fragment's buttons.
 */
package com.zenviria.usbcontroller;

final class ActivityUpdateRunnable implements Runnable {
        final USBControllerActivity activity;
        final USBControllerFragment fragment;
        ActivityUpdateRunnable(USBControllerActivity parent, USBControllerFragment fragment) {
            activity = parent;
            this.fragment = fragment;
        }

        public final void run() {
            assert activity.running;

            activity.cpu.attachFragment(fragment);

            USBControllerActivity.refreshState(activity);
            activity.invalidateOptionsMenu();

            fragment.updateButtons();

            // A tempA of -1 is skipped; any other value is copied into spare, and counter is
            // expected to be zero at that point.
            if (-1 != activity.cpu.tempA) {
                assert 0 == activity.cpu.counter;
                activity.cpu.spare = activity.cpu.tempA;
            }
        }
    }

package com.zenviria.usbcontroller;

import android.app.Activity;
import android.content.Intent;
import android.view.GestureDetector;
import android.view.MotionEvent;

// Catch a downwards swipe on the activity Content View or other board area
//
final class SettingsSwipeListener extends GestureDetector.SimpleOnGestureListener {
    final USBSettingsActivity activity;

    SettingsSwipeListener(USBSettingsActivity context) {
        activity = context;
    }

    // We're called here on every down event
    //
    @Override
    public final boolean onDown(MotionEvent event) { return true; }

    // We're being called on each fling motion event that satisfies the distance
    // and velocity thresholds of the toolkit GestureDetector#SimpleOnGestureListener
    // e1 - The first down motion event that started the fling
    // e2 - The move motion event that triggered the fling callback
    //
    @Override
    public final boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
        // Trap null events coming in
        if ((e1 != null) && (e2 != null)) {
            // Directional motion must satisfy the minimum and direction criteria
            if (-24.0f > (e1.getRawY() - e2.getRawY())
                    && Math.abs(e1.getRawX() - e2.getRawX()) < Math.abs(e1.getRawY() - e2.getRawY())) {

                // Close the Settings for Usb Device configuration on a downward swipe
                Intent intent = new Intent(activity, USBSettingsActivity.class);
                // Reached only when raw screen Y grew by more than 24 pixels (a downward move) and
                // more than X moved. For example, Y 100 to 140 with 10 pixels of X drift
                // qualifies.
                activity.setResult(Activity.RESULT_CANCELED, intent);
                activity.finish();
            }
        }

        // Always reports the fling as handled, including null events and swipes that matched
        // nothing.
        return true;
    }

}

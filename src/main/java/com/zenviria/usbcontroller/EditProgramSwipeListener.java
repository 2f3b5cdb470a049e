package com.zenviria.usbcontroller;

import android.app.Activity;
import android.content.Intent;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.widget.Button;

// Catch a swipe on the activity Content View or other board area
//
final class EditProgramSwipeListener extends GestureDetector.SimpleOnGestureListener {
    final EditProgramActivity activity;

    EditProgramSwipeListener(EditProgramActivity context) {
        activity = context;
    }

    // We're called here on each down event
    // Return that every gesture belongs to this listener
    //
    @Override
    public final boolean onDown(MotionEvent event) { return true; }

    // We're called on each fling motion event that satisfies the distance
    // and velocity thresholds of the toolkit GestureDetector#SimpleOnGestureListener
    // e1 - The first down motion event that started the fling
    // e2 - The move motion event that triggered the fling callback
    //
    @Override
    public final boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
        // Trap null events coming in
        if ((e1 != null) && (e2 != null)) {
            // Screen Y grows downward, so e1 minus e2 below -24 is a downward move of more than 24
            // pixels.
            if (-24.0f > (e1.getRawY() - e2.getRawY())
                    && Math.abs(e1.getRawX() - e2.getRawX()) < Math.abs(e1.getRawY() - e2.getRawY())) {
                // Close the activity on a downward swipe
                Intent intent = new Intent(activity, EditProgramActivity.class);
                activity.setResult(Activity.RESULT_CANCELED, intent);
                activity.finish();
            }

            // X growing by more than 24 pixels is a rightward swipe, and it clicks buttonLeft.
            if (-24.0f > (e1.getRawX() - e2.getRawX())
                    && Math.abs(e1.getRawY() - e2.getRawY()) < Math.abs(e1.getRawX() - e2.getRawX())) {
                // The layout must contain buttonLeft, since the lookup is used without a null
                // check.
                Button rightward = (Button) activity.findViewById(R.id.buttonLeft);
                rightward.performClick();
            }

            // A leftward swipe clicks buttonRight. Each branch requires its own axis to dominate,
            // so at most one branch fires per fling.
            if (24.0f < (e1.getRawX() - e2.getRawX())
                    && Math.abs(e1.getRawY() - e2.getRawY()) < Math.abs(e1.getRawX() - e2.getRawX())) {
                Button rightward = (Button) activity.findViewById(R.id.buttonRight);
                rightward.performClick();
            }
        }

        // Returns true whether or not a branch fired, so every fling counts as consumed.
        return true;
    }

}

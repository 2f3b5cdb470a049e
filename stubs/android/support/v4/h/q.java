/*
 * Stand-in for the support library's gesture detector (shrunk name q), which no registry serves.
 * It is the Android framework's own GestureDetector.
 */
package android.support.v4.h;

import android.content.Context;
import android.view.GestureDetector;
import android.view.MotionEvent;

public final class q extends GestureDetector {

    public q(Context context, GestureDetector.OnGestureListener listener) {
        super(context, listener);
    }

    /** Hands a touch event to the detector. */
    public boolean a(MotionEvent event) {
        return onTouchEvent(event);
    }
}

/*
 * Hosts the program-editing fragment and passes the touch events that reach this activity to a
 * gesture detector. The detector is built in onCreate around a swipe listener that is given this
 * activity.
 */
package com.zenviria.usbcontroller;

import android.app.Fragment;
import android.os.Bundle;
import android.view.GestureDetector;
import android.view.MotionEvent;

public class EditProgramActivity extends SingleFragmentActivity {
	
	private GestureDetector swipeDetector;

	@Override
	protected final Fragment createFragment() {
		return new EditProgramFragment();
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	    swipeDetector = new GestureDetector(this, new EditProgramSwipeListener(this));
    }
	
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// The detector's result is ignored, so the base class still handles every event as usual.
		this.swipeDetector.onTouchEvent(event);
		return super.onTouchEvent(event);
	}
}

package com.zenviria.usbcontroller;

import android.os.Bundle;
import android.view.MotionEvent;

public class EditProgramActivity extends SingleFragmentActivity {
	
	private android.support.v4.h.q swipeDetector;

	@Override
	protected final android.support.v4.app.m createFragment() {
		return new EditProgramFragment();
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	    swipeDetector = new android.support.v4.h.q(this, new EditProgramSwipeListener(this));
    }
	
	/**
	 * Every touch goes to the swipe detector first. Normal touch handling still runs and decides
	 * the return value.
	 */
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		this.swipeDetector.a(event);
		return super.onTouchEvent(event);
	}
}

/*
 * Settings screen that has SingleFragmentActivity host a UsbSettingsFragment and passes every
 * touch event to a gesture detector backed by SettingsSwipeListener.
 */
package com.zenviria.usbcontroller;

import android.app.Fragment;
import android.os.Bundle;
import android.view.GestureDetector;
import android.view.MotionEvent;

public class USBSettingsActivity extends SingleFragmentActivity {
    private GestureDetector gestureDetector;

    @Override
    protected final Fragment createFragment() {
        return new UsbSettingsFragment();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        gestureDetector = new GestureDetector(this, new SettingsSwipeListener(this));
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        // The detector's result is ignored, so a recognised swipe still goes through the default
        // touch handling.
        gestureDetector.onTouchEvent(ev);

        return super.onTouchEvent(ev);
    }
}

package com.zenviria.usbcontroller;

import android.os.Bundle;
import android.view.MotionEvent;

public class USBSettingsActivity extends SingleFragmentActivity {
    private android.support.v4.h.q gestureDetector;

    @Override
    protected final android.support.v4.app.m createFragment() {
        return new UsbSettingsFragment();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        gestureDetector = new android.support.v4.h.q(this, new SettingsSwipeListener(this));
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        gestureDetector.a(ev);

        return super.onTouchEvent(ev);
    }
}

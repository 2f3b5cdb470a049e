package com.zenviria.usbcontroller;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.app.m;
import android.support.v4.app.p;
import android.support.v4.app.w;

public abstract class SingleFragmentActivity extends p{

    /**
     * Subclasses supply the single fragment. It is created only when fragmentContainer holds none.
     */
    protected abstract m createFragment();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_fragment);

        w manager = c();
        m oldFragment = manager.a(R.id.fragmentContainer);

        // A new fragment is made and added only when none is found for fragmentContainer. This
        // keeps a second one from being added when a fragment is already there.
        if (null == oldFragment) {
            oldFragment = createFragment();
            manager.a()
                    .a(R.id.fragmentContainer, oldFragment)
                    .a();
        }
    }

    public void onDestroy() {
        super.onDestroy();

        // The result is set to RESULT_CANCELED each time the activity is destroyed.
        setResult(Activity.RESULT_CANCELED);

    }

    public void onPause() {
        super.onPause();

    }

    public void onRestoreInstanceState(Bundle b) {
        super.onRestoreInstanceState(b);

    }

    public void onResume() {
        super.onResume();

    }

    public void onSaveInstanceState(Bundle b) {
        super.onSaveInstanceState(b);

    }

    public void onStart() {
        super.onStart();
    }

    public void onStop() {
        super.onStop();
    }
}

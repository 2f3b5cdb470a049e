/*
 * Base activity that shows, inside the fragment container layout, the fragment built by a
 * subclass's createFragment, and reports RESULT_CANCELED when destroyed.
 */
package com.zenviria.usbcontroller;

import android.app.Activity;
import android.app.Fragment;
import android.app.FragmentManager;
import android.os.Bundle;

public abstract class SingleFragmentActivity extends Activity {

    protected abstract Fragment createFragment();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_fragment);

        FragmentManager manager = getFragmentManager();
        // After recreation the FragmentManager can already hold a fragment in the container, so a
        // new one is created and added only when none is found; adding anyway would place a second
        // fragment there.
        Fragment oldFragment = manager.findFragmentById(R.id.fragmentContainer);

        if (null == oldFragment) {
            oldFragment = createFragment();
            manager.beginTransaction()
                    .add(R.id.fragmentContainer, oldFragment)
                    .commit();
        }
    }

    public void onDestroy() {
        super.onDestroy();

        setResult(Activity.RESULT_CANCELED);

    }

    /**
     * This and the remaining lifecycle overrides only delegate to the superclass.
     */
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

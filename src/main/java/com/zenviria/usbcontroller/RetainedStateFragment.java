package com.zenviria.usbcontroller;

import android.app.Fragment;
import android.os.Bundle;

/**
 * Public fields are read and written directly by other classes. The values below are the defaults
 * for a fresh instance.
 */
public final class RetainedStateFragment extends Fragment {

    public boolean running;

    public TaskWaitList taskWaitList;

    public MemoryImage memoryImage;

    /**
     * timeoutDuration, retryCount and holdCount start at 10, 5 and 32768. timeoutCounter, which
     * keeps the activity's fileOpenFailures, and the file slot start at zero.
     */
    public int timeoutCounter = 0;
    public int timeoutDuration = 10;
    public int retryCount = 5;
    public int holdCount = 32768;
    public int currentFileSlot = 0;

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getParentFragment() != null) {
            throw new IllegalStateException("Can't retain fragements that are nested in other fragments");
        }
        // keep this instance around
        setRetainInstance(true);
    }

}

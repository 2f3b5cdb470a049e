package com.zenviria.usbcontroller;

import android.app.Fragment;
import android.os.Bundle;

/**
 * Public fields are read and written directly by other classes. The values below are the defaults
 * for a fresh instance.
 */
public final class RetainedStateFragment extends Fragment {

    public boolean deviceAttached;

    public TaskWaitList taskWaitList;

    public MemoryImage memoryImage;

    /**
     * retryLimit, holdLimit and bufferSize start at 10, 5 and 32768. The counters start at zero.
     */
    public int timeoutCounter = 0;
    public int retryLimit     = 10;
    public int holdLimit      = 5;
    public int bufferSize     = 32768;
    public int pollCount      = 0;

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

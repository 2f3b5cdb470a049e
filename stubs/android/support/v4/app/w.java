/*
 * Stand-in for the support library's fragment manager (shrunk name w), which no registry serves.
 * It hands on to the Android framework's own FragmentManager.
 */
package android.support.v4.app;

import android.app.FragmentManager;

public final class w {
    private final FragmentManager manager;

    w(FragmentManager manager) {
        this.manager = manager;
    }

    /** Finds a fragment by its container or view id. */
    public m a(int id) {
        return (m) manager.findFragmentById(id);
    }

    /** Finds a fragment by its tag. */
    public m a(String tag) {
        return (m) manager.findFragmentByTag(tag);
    }

    /** Begins a transaction. */
    public ab a() {
        return new ab(manager.beginTransaction());
    }
}

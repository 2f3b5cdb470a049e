/*
 * Stand-in for the support library's fragment transaction, which no registry serves. It hands on
 * to the Android framework's own FragmentTransaction.
 */
package android.support.v4.app;

import android.app.FragmentTransaction;

public final class ab {
    private final FragmentTransaction transaction;

    ab(FragmentTransaction transaction) {
        this.transaction = transaction;
    }

    /** Adds a fragment with no view under a tag. */
    public ab a(m fragment, String tag) {
        transaction.add(fragment, tag);
        return this;
    }

    /** Adds a fragment into a container view. */
    public ab a(int containerViewId, m fragment) {
        transaction.add(containerViewId, fragment);
        return this;
    }

    /** Commits the transaction. */
    public int a() {
        return transaction.commit();
    }
}

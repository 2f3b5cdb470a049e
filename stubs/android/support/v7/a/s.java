/*
 * Stand-in for the support library's action bar activity (shrunk name s), which no registry
 * serves. Its delegate, d(), is the activity itself, and the toolbar becomes the framework's
 * action bar.
 */
package android.support.v7.a;

import android.support.v4.app.p;
import android.support.v7.widget.Toolbar;

public class s extends p {

    /** The delegate. */
    public final s d() {
        return this;
    }

    /** Makes the toolbar the action bar. */
    public final void a(Toolbar toolbar) {
        setActionBar(toolbar);
    }
}

/*
 * Stand-in for the support library's fragment activity (shrunk name p), which no registry serves.
 * It is the Android framework's own Activity, with its framework fragment manager.
 */
package android.support.v4.app;

public class p extends android.app.Activity {

    /** The fragment manager. */
    public final w c() {
        return new w(getFragmentManager());
    }
}

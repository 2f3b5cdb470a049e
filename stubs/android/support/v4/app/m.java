/*
 * Stand-in for the support library's fragment (shrunk name m), which no registry serves. It hands
 * on to the Android framework's own android.app.Fragment.
 */
package android.support.v4.app;

import android.content.Intent;
import android.content.res.Resources;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

public class m extends android.app.Fragment {
    /** The parent fragment, set before a(Bundle) runs. */
    protected m v;
    /** Set during a(Bundle) to keep this instance across activity recreation. */
    protected boolean B;

    /** View creation. */
    public View a(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return null;
    }

    /** Creation. */
    public void a(Bundle savedInstanceState) {
    }

    /** Saving state. */
    public void b(Bundle outState) {
    }

    /** The end of the view made by view creation. */
    public void l() {
    }

    public final p a() {
        return (p) getActivity();
    }

    public final Resources b() {
        return getResources();
    }

    public final void a(Intent intent) {
        startActivity(intent);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        v = (m) getParentFragment();
        a(savedInstanceState);
        setRetainInstance(B);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return a(inflater, container, savedInstanceState);
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        b(outState);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        l();
    }
}

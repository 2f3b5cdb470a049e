/*
 * Stand-in for the ad service's request builder: it keeps nothing, and its build is itself.
 */
package com.google.android.gms.ads;

public final class e_2 {

    /** A test device name. */
    public e_2 a(String device) {
        return this;
    }

    /** A request option. */
    public e_2 a(boolean option) {
        return this;
    }

    /** Builds the request. */
    public e_2 a() {
        return this;
    }
}

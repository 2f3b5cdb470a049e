/*
 * Stand-in for the ad service's ad request and its builder: they keep nothing, and the banner
 * stand-in loads no ad with them.
 */
package com.google.android.gms.ads;

public final class AdRequest {

    public static final class Builder {

        /** Names the agent that makes the request. */
        public Builder setRequestAgent(String requestAgent) {
            return this;
        }

        /** Tags the request for child-directed treatment. */
        public Builder tagForChildDirectedTreatment(boolean tag) {
            return this;
        }

        /** Builds the request. */
        public AdRequest build() {
            return new AdRequest();
        }
    }
}

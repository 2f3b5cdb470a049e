/*
 * Stand-in for the ad service's banner view: a plain view that loads and shows no ad.
 */
package com.google.android.gms.ads;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

public class AdView extends View {

    public AdView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /** Takes an ad request and loads nothing. */
    public void loadAd(AdRequest request) {
    }
}

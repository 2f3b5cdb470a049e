/*
 * Shows the USB connection settings form: timeout duration, retry count and hold count. Values
 * come from the saved instance state after recreation, and otherwise from the launching intent's
 * extras. They are written into three edit texts, and the cancel and OK buttons are wired to
 * CancelClickListener and SaveClickListener. onSaveInstanceState writes the three fields back
 * under the same keys.
 */
package com.zenviria.usbcontroller;

import android.app.Activity;
import android.app.Fragment;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;

public final class UsbSettingsFragment extends Fragment
{
    /**
     * Zero until onCreateView fills them. They also act as the getInt defaults when a saved bundle
     * lacks a key.
     */
    int timeoutDuration = 0;
    int retryCount = 0;
    int holdCount = 0;

    @Override
    public final View onCreateView(LayoutInflater inflater, ViewGroup container,
                                 Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_usb_settings, container, false);

        // Ads load only when the package name differs from the paid build's name. A layout without
        // the ad view just skips loading.
        if (!getActivity().getPackageName().equals("com.zenviria.usbcontrollerpaid")) {
            // Insert an ad into the screen view
            AdView adView = (AdView) view.findViewById(R.id.adviewUSBSettings);
            if (adView != null) {
                adView.loadAd(new AdRequest.Builder()
                                .setRequestAgent("android_studio:ad_template")
                                .tagForChildDirectedTreatment(true)
                                .build()
                );
            }
        }

        //restore
        if (null != savedInstanceState) {
            timeoutDuration = savedInstanceState.getInt("com.zenviria.usbcontroller.TimeoutDuration", timeoutDuration);
            retryCount      = savedInstanceState.getInt("com.zenviria.usbcontroller.RetryCount", retryCount);
            holdCount       = savedInstanceState.getInt("com.zenviria.usbcontroller.HoldCount", holdCount);
        }
        else {
            // Default to the values provided from the calling activity
            Activity parent = getActivity();
            Intent it = parent.getIntent();
            // With no intent the fields keep their zero initial values, so the form shows 0 for
            // each.
            if (null != it) {
                // Missing extras default to 9, 4 and 32767.
                timeoutDuration = it.getIntExtra("com.zenviria.usbcontroller.TimeoutDuration", 9);
                retryCount = it.getIntExtra("com.zenviria.usbcontroller.RetryCount", 4);
                holdCount = it.getIntExtra("com.zenviria.usbcontroller.HoldCount", 32767);
            }
        }

        //place the values into the edit texts
        EditText editText = (EditText) view.findViewById(R.id.edittextTimeoutDuration);
        // The edit texts and buttons are used without null checks, so the layout must define all
        // three fields and both buttons.
        editText.setText(String.format("%d", timeoutDuration));
        editText = (EditText) view.findViewById(R.id.edittextRetryCount);
        editText.setText(String.format("%d", retryCount));
        editText = (EditText) view.findViewById(R.id.edittextHoldCount);
        editText.setText(String.format("%d", holdCount));

        //connect the buttons to their replys
        Button button;
        button = (Button) view.findViewById(R.id.idcancel);
        button.setOnClickListener(new CancelClickListener(this));
        button = (Button) view.findViewById(R.id.idok);
        button.setOnClickListener(new SaveClickListener(this));

        return view;
    }

    // Persist the current settings
    //
    @Override
    public final void onSaveInstanceState(Bundle outState) {
        // Saves the fields, which hold the values loaded at creation or parsed by
        // SaveClickListener, not unsaved typing in the edit texts.
        super.onSaveInstanceState(outState);
        outState.putInt("com.zenviria.usbcontroller.TimeoutDuration", timeoutDuration);
        outState.putInt("com.zenviria.usbcontroller.RetryCount", retryCount);
        outState.putInt("com.zenviria.usbcontroller.HoldCount", holdCount);
   }

}

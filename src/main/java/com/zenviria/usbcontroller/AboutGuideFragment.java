/*
 * Builds the about and guide screen: it inflates the layout, loads a banner ad unless the package
 * name matches one of the two listed paid names, fills the guide paragraph from a string resource,
 * and gives each logo and button a click listener that receives this fragment. Optional views (the
 * ad, both logos, the privacy button) are null-checked and skipped when the layout lacks them. The
 * paragraph text view and the back button are used without a check, so a layout without them fails
 * here.
 */
package com.zenviria.usbcontroller;

import android.app.Fragment;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;

public final class AboutGuideFragment extends Fragment {

    @Override
    public final View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.fragment_about_guide, container, false);
        // The ad request is built only when the package name differs from both paid names, and it
        // is tagged for child-directed treatment.
        if (!getActivity().getPackageName().equals("com.zenviria.usbcontrollerpaid") && !getActivity().getPackageName().equals("com.zenviria.avrcontrollerpaid")) {
            AdView mAdView = (AdView) view.findViewById(R.id.adviewAboutGuide);
            if (mAdView != null) {
                mAdView.loadAd(new AdRequest.Builder()
                        .setRequestAgent("android_studio:ad_template")
                        .tagForChildDirectedTreatment(true)
                        .build());
            }
        }
        TextView textview = (TextView) view.findViewById(R.id.textviewAboutGuideParagraph);
        textview.setText(getResources().getString(R.string.Guide));
        // The same variable is reused for the app logo below, so each listener is attached before
        // the variable is reassigned.
        ImageView companyImageView;
        companyImageView = (ImageView) view.findViewById(R.id.imageviewCompanyLogo);
        if (companyImageView != null) {
            companyImageView.setOnClickListener(new SiteLinkClickListener(this));
        }
        companyImageView = (ImageView) view.findViewById(R.id.imageviewAppLogo);
        if (companyImageView != null) {
            companyImageView.setOnClickListener(new HelpLinkClickListener(this));
        }
        Button privacyButton = (Button) view.findViewById(R.id.buttonPrivacy);
        if (privacyButton != null) {
            privacyButton.setOnClickListener(new PrivacyLinkClickListener(this));
        }
        Button closeButton = (Button) view.findViewById(R.id.buttonBack);
        closeButton.setOnClickListener(new CloseClickListener(this));

        return view;
    }

}

/*
 * Finishes the activity hosting the about-guide fragment when the attached view is clicked,
 * without setting any result for the caller.
 */
package com.zenviria.usbcontroller;

import android.view.View;

// Close the hosting activity
//
final class CloseClickListener implements View.OnClickListener {
    final AboutGuideFragment fragment;

     CloseClickListener(AboutGuideFragment fragment) {
         this.fragment = fragment;
     }

    @Override
    public final void onClick(View view) {
        //finish this activity
        fragment.getActivity().finish();
    }

}

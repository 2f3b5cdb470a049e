package com.zenviria.usbcontroller;

import android.view.View;

// Close the hosting activity
//
final class CloseClickListener implements View.OnClickListener {
    final AboutGuideFragment activity;

     CloseClickListener(AboutGuideFragment form) {
         this.activity = form;
     }

    /**
     * No result is set here, so the caller sees whatever result was set earlier, or
     * RESULT_CANCELED.
     */
    @Override
    public final void onClick(View view) {
        //finish this activity
        activity.getActivity().finish();
    }

}

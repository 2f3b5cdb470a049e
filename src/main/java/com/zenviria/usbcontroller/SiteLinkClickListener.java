package com.zenviria.usbcontroller;

import android.content.Intent;
import android.net.Uri;
import android.view.View;

// Post a intent to view the Web page given in a string resource
//
final class SiteLinkClickListener implements View.OnClickListener {
    final AboutGuideFragment fragment;

    SiteLinkClickListener(AboutGuideFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public final void onClick(View view) {
        //open a web site with a new intent
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(fragment.getResources().getString(R.string.zenviria)));
        // Uri.parse does not validate the text, so a malformed R.string.zenviria value fails only
        // when the intent is resolved.
        fragment.startActivity(intent);
    }

}

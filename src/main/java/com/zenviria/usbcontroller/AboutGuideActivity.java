/*
 * Hosts the about-guide screen by handing the single-fragment base activity a new
 * AboutGuideFragment.
 */
package com.zenviria.usbcontroller;

import android.app.Fragment;

public class AboutGuideActivity extends SingleFragmentActivity {

	@Override
	protected final Fragment createFragment() {
		return new AboutGuideFragment();
	}

}

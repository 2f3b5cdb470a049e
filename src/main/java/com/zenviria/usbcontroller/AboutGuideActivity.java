package com.zenviria.usbcontroller;

/**
 * Hosts the about and guide screen; it is also opened after repeated file attempts in the free
 * package.
 */
public class AboutGuideActivity extends SingleFragmentActivity {

	@Override
	protected final android.support.v4.app.m createFragment() {
		return new AboutGuideFragment();
	}

}

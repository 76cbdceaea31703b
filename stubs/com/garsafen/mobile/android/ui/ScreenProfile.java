package com.garsafen.mobile.android.ui;

import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.FrameLayout;

/**
 * Stand-in (payment SDK): the panel's size by device type. Phones fill the screen; tablets get a
 * centred panel, and a shorter one for dialogs.
 */
public class ScreenProfile {

	private final boolean mTablet;
	private final float mScale;

	private ScreenProfile(boolean tablet, float scale) {
		mTablet = tablet;
		mScale = scale;
	}

	/**
	 * A screen whose shorter side is 600 dp or more is a tablet.
	 */
	public static ScreenProfile forScreen(int densityDpi, int shortSidePixels) {
		float scale = densityDpi / 160f;
		return new ScreenProfile(shortSidePixels / scale >= 600, scale);
	}

	public ViewGroup.LayoutParams getLayoutParams(ViewState state) {
		if (!mTablet)
			return new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
					ViewGroup.LayoutParams.MATCH_PARENT);
		int height = state == ViewState.PAYMENT_PANEL ? 400 : 240;
		return new FrameLayout.LayoutParams((int) (480 * mScale), (int) (height * mScale), Gravity.CENTER);
	}

	@Override
	public String toString() {
		return mTablet ? "tablet" : "phone";
	}
}

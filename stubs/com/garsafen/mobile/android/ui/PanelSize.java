package com.garsafen.mobile.android.ui;

/**
 * Stand-in (payment SDK): the size the panel content asks for, in pixels.
 */
public class PanelSize {

	private final int mWidth;
	private final int mHeight;

	public PanelSize(int width, int height) {
		mWidth = width;
		mHeight = height;
	}

	public int getWidth() {
		return mWidth;
	}

	public int getHeight() {
		return mHeight;
	}
}

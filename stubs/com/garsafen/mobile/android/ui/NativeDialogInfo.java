package com.garsafen.mobile.android.ui;

/**
 * Stand-in (payment SDK): the contents of a native dialog that ends the flow.
 */
public class NativeDialogInfo {

	private final String mTitle;
	private final String mMessage;
	private final String mButtonText;

	public NativeDialogInfo(String title, String message, String buttonText) {
		mTitle = title;
		mMessage = message;
		mButtonText = buttonText;
	}

	public String getTitle() {
		return mTitle;
	}

	public String getMessage() {
		return mMessage;
	}

	public String getButtonText() {
		return mButtonText;
	}
}

package com.garsafen.mobile.android.ui;

import messaging.MessagingPayload;

/**
 * Stand-in (payment SDK): the contents of a native dialog that ends the flow.
 */
public class NativeDialogInfo extends MessagingPayload {

	public NativeDialogInfo(String title, String message, String buttonText) {
		super(title, message, buttonText);
	}
}

package com.solsatra.android.GAND.GloftD3HP.glsociallib.facebook;

/**
 * Stand-in for the Facebook client's service error.
 */
public class FacebookError extends RuntimeException {

	public FacebookError(String message) {
		super(message);
	}
}

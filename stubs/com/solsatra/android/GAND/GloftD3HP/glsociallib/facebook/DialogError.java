package com.solsatra.android.GAND.GloftD3HP.glsociallib.facebook;

/**
 * Stand-in for the Facebook client's dialog error.
 */
public class DialogError extends Throwable {

	public DialogError(String message) {
		super(message);
	}
}

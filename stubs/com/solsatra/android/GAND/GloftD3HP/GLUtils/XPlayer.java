package com.solsatra.android.GAND.GloftD3HP.GLUtils;

/**
 * Stand-in for the client of the maker's licence server, which cannot be had: every validation
 * is answered, and always with a refusal.
 */
public class XPlayer {

	public static final int ERROR_LICENSE_REFUSED = 1;

	private static int s_lastErrorCode = 0;

	/**
	 * Handles the server's answer to the licence validation; true once an answer was handled.
	 */
	public boolean handleValidateLicense() {
		s_lastErrorCode = ERROR_LICENSE_REFUSED;
		return true;
	}

	public static int getLastErrorMessageId() {
		return s_lastErrorCode;
	}

	public static int getLastErrorCode() {
		return s_lastErrorCode;
	}
}

/*
 * Exposes GLGame.getIMEI both as an instance method and as a static one, and both give the same
 * result.
 */
package com.solsatra.android.GAND.GloftD3HP.GLUtils;

import com.solsatra.android.GAND.GloftD3HP.GLGame;

/**
 * This device's id, as GLGame.getIMEI computes it.
 */
public class Device {

	public String getIMEI() {
		return GLGame.getIMEI();
	}

	public static String getDeviceId() {
		return GLGame.getIMEI();
	}
}

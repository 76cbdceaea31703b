/*
 * Static holder of the item id under purchase, the last confirmed item id and one shared Device
 * instance. The billing classes of this package read and write these fields directly.
 */
package com.solsatra.android.GAND.GloftD3HP.iab;

import com.solsatra.android.GAND.GloftD3HP.GLUtils.Device;

public class GLOFTHelper {

	/**
	 * The item being bought.
	 */
	static String s_itemId = "";

	/**
	 * The last item whose purchase was confirmed.
	 */
	static String s_beforeItemId = "";

	/**
	 * A single Device is created per class load and returned on every call.
	 */
	private static final Device s_device = new Device();

	public static Device GetDevice() {
		return s_device;
	}

	public static String GetItemId() {
		return s_itemId;
	}

	public static void SetBeforeItemID(String itemId) {
		s_beforeItemId = itemId;
	}
}

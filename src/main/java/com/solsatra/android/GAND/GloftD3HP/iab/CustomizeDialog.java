/*
 * Static holder of the cBilling that InAppBilling.buyItem sets. The three getters return its
 * order, validation and check URLs, and the two end-of-purchase callbacks log the current item id.
 */
package com.solsatra.android.GAND.GloftD3HP.iab;

import android.util.Log;

import com.solsatra.android.GAND.GloftD3HP.GLGame;

/**
 * The billing of the item being bought, and the end of its purchase.
 */
public class CustomizeDialog {

	static cBilling s_billing;

	public static String myUrlOrder() {
		// Precondition: a buyItem call that matched an item has already set s_billing.
		return s_billing.getUrl_Order();
	}

	public static String myUrlValid() {
		return s_billing.getUrl_Valid();
	}

	public static String myUrlCheck() {
		return s_billing.getUrl_Check();
	}

	/**
	 * The purchase ended without payment: the game gets nothing.
	 */
	public static void CancelBundle() {
		Log.i("CustomizeDialog", "CancelBundle " + GLOFTHelper.GetItemId());
	}

	/**
	 * The purchase is confirmed: the game retrieves the bought items.
	 */
	public static void ConfirmBundle() {
		Log.i("CustomizeDialog", "ConfirmBundle " + GLOFTHelper.GetItemId());
		// Only confirmation reaches the game; cancelling just logs.
		GLGame.m_sInstance.RetrieveItems();
	}
}

/*
 * Matches an item id against a fixed table and builds a cBilling with that item's content id,
 * price, currency and three server URLs. The billing is published through CustomizeDialog and
 * GLOFTHelper, and then the billing activity opens. init must run first so that the game and the
 * server are set.
 */
package com.solsatra.android.GAND.GloftD3HP.iab;

import android.content.Intent;
import android.content.pm.PackageManager;
import android.util.Log;

import com.solsatra.android.GAND.GloftD3HP.GLGame;

/**
 * China Mobile in-app billing. The engine buys an item by its id through buyItem, which sets up
 * the item's billing and starts CMBillingActivity.
 */
public class InAppBilling {

	/**
	 * Item id, content id and price in CNY of each item on sale.
	 */
	private static final String[][] ITEMS = {
		{ "6128", "000", "2" },
		{ "6132", "001", "4" },
		{ "6140", "002", "6" },
		{ "6142", "003", "10" }
	};

	private static GLGame s_game;

	/**
	 * The billing server, from the manifest's "billing_server" setting.
	 */
	private static String s_server;

	public static void init(GLGame game) {
		s_game = game;
		try {
			s_server = game.getPackageManager().getApplicationInfo(game.getPackageName(),
					PackageManager.GET_META_DATA).metaData.getString("billing_server");
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Unknown items are ignored.
	 */
	public static void buyItem(String itemId) {
		// A linear scan stops at the first match. An id not in the table falls through with no
		// state changed and no activity started.
		for (String[] item : ITEMS) {
			if (item[0].equals(itemId)) {
				cBilling billing = new cBilling();
				billing.addAttribute("contentId", item[1]);
				billing.setPrice(item[2]);
				billing.setCurrency("CNY");
				// The %s placeholders stay in the URLs for later formatting. For example, item
				// 6132 gives order?contentId=001&content_price=4&imei=%s&sign= after the server.
				billing.setUrl_Order(s_server + "/order?contentId=" + billing.getAttributeByName("contentId")
						+ "&content_price=" + billing.getPrice() + "&imei=%s&sign=");
				billing.setUrl_Valid(s_server + "/valid?purchase_id=%s&imei=%s&sign=%s");
				billing.setUrl_Check(s_server + "/check?purchase_id=%s&sign=%s");
				Log.i("InAppBilling", "buyItem " + itemId + ": " + billing.getPrice() + billing.getCurrency());
				// The billing and the item id are published before the activity starts, so that
				// the activity sees this purchase and no earlier one.
				CustomizeDialog.s_billing = billing;
				GLOFTHelper.s_itemId = itemId;
				s_game.startActivity(new Intent(s_game, CMBillingActivity.class));
				return;
			}
		}
	}
}

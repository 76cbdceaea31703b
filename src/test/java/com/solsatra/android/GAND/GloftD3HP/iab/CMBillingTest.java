/*
 * Robolectric tests of the in-app purchase flow. Buying an item starts CMBillingActivity, which
 * places an order with a local BillingServer, bills through the GameInterface stub and, once
 * billed, checks with the server that the order is paid before handing the item to the game. Each
 * test gets a fresh server on port 18650, the phone-state permission and a fixed device id, so the
 * order URL is predictable; tearDown makes billing answer unpaid again and stops the server.
 * Outcomes are read from CMBillingActivity's static fields, log lines, the saved order preferences
 * and the recorded engine calls.
 */
package com.solsatra.android.GAND.GloftD3HP.iab;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Looper;
import android.telephony.TelephonyManager;
import android.view.View;
import android.widget.TextView;

import cn.emagsoftware.gamebilling.api.GameInterface;

import com.solsatra.android.GAND.GloftD3HP.GameHost;
import com.solsatra.android.GAND.GloftD3HP.GLUtils.SUtils;
import com.solsatra.android.GAND.GloftD3HP.R;

import java.math.BigInteger;
import java.security.MessageDigest;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

import server.BillingServer;

@RunWith(RobolectricTestRunner.class)
public class CMBillingTest {
	/**
	 * It is set as the device id in setUp and is expected verbatim in the order URL.
	 */
	private static final String IMEI = "860000000000017";
	private BillingServer server;
	private Application app;

	@Before
	public void setUp() throws Exception {
		// The port must match the localhost URL asserted in the first test.
		server = new BillingServer(18650);
		app = RuntimeEnvironment.getApplication();
		// The permission is granted before launch so that reading the device id is allowed.
		shadowOf(app).grantPermissions(Manifest.permission.READ_PHONE_STATE);
		GameHost.launch();
		shadowOf((TelephonyManager) SUtils.getContext().getSystemService(Context.TELEPHONY_SERVICE)).setDeviceId(IMEI);
		// Cleared so that a later value of "6128" can only come from this test's purchase.
		GLOFTHelper.s_beforeItemId = "";
	}

	@After
	public void tearDown() {
		// The paid flag is static in the stub, so it is set back here or the next test would start
		// paid.
		GameInterface.setPaidForTest(false);
		server.stop();
	}

	private CMBillingActivity buy(String itemId) throws Exception {
		InAppBilling.buyItem(itemId);
		// The started intent is turned into a live activity, and the cast fails if anything other
		// than CMBillingActivity was started.
		return (CMBillingActivity) GameHost.follow(shadowOf(app).getNextStartedActivity()).get();
	}

	private static void await(BooleanSupplier done) throws Exception {
		// Polls for at most 20 s in 50 ms steps, idling the main looper each round so results
		// posted there from the network are handled.
		for (long end = System.currentTimeMillis() + 20000; !done.getAsBoolean(); Thread.sleep(50)) {
			assertTrue("timed out", System.currentTimeMillis() < end);
			shadowOf(Looper.getMainLooper()).idle();
		}
	}

	private static boolean logged(String tag, String msg) {
		for (ShadowLog.LogItem item : ShadowLog.getLogsForTag(tag))
			if (item.msg.equals(msg))
				return true;
		return false;
	}

	/**
	 * %032x pads with zeros, because BigInteger drops the leading zeros of the digest, so the hash
	 * is always 32 lowercase hex digits.
	 */
	private static String md5(String s) throws Exception {
		return String.format("%032x", new BigInteger(1, MessageDigest.getInstance("MD5").digest(s.getBytes())));
	}

	private static boolean checkFailedShown(Activity a) {
		TextView lbl = a.findViewById(R.id.lblFormTop);
		View no = a.findViewById(R.id.bt_ly_chinabilling_check_failed_no);
		// A screen without the label gives false; the No button must also be visible.
		return lbl != null && lbl.getText().toString().equals(a.getString(R.string.IAB_CHECK_LAST_FAILED))
				&& no.getVisibility() == View.VISIBLE;
	}

	private void assertOrder(String id, String sign, String item) {
		SharedPreferences p = app.getSharedPreferences(CMBillingActivity.CMCCORDERINFO, 0);
		assertEquals(id, p.getString(CMBillingActivity.PURCHASEID, null));
		assertEquals(sign, p.getString(CMBillingActivity.SIGN, null));
		assertEquals(item, p.getString(CMBillingActivity.ITEMID, null));
		// The default is null, so a missing VALIDFLAG fails; it must be present and empty.
		assertEquals("", p.getString(CMBillingActivity.VALIDFLAG, null));
	}

	@Test
	public void unpaidPurchaseOfEachItemIsOrderedBilledByCodeAndCancelled() throws Exception {
		String[][] items = { { "6128", "000", "2" }, { "6132", "001", "4" }, { "6140", "002", "6" }, { "6142", "003", "10" } };
		for (String[] it : items) {
			CMBillingActivity a = buy(it[0]);
			// For 6128 this expects contentId 000, price 2, the device id and, as sign, the MD5 of
			// "000_2_" followed by a fixed suffix.
			assertEquals("http://localhost:18650/order?contentId=" + it[1] + "&content_price=" + it[2] + "&imei=" + IMEI
					+ "&sign=" + md5(it[1] + "_" + it[2] + "_solsatra_china_mobile_sms"), CMBillingActivity.mUrlOrder);
			assertTrue(CMBillingActivity.httpResponse, CMBillingActivity.httpResponse.startsWith("SUCCESS:P"));
			assertEquals(md5(CMBillingActivity.purChaseId + "_solsatra_china_mobile_sms"), CMBillingActivity.mSignValid);
			assertTrue(logged("GameInterface", "doBilling " + it[1] + " paid=false"));
			assertTrue(logged("CustomizeDialog", "CancelBundle " + it[0]));
			assertTrue(a.isFinishing());
		}
		// An unpaid purchase never hands items to the game.
		assertFalse(GameHost.engineCalls().contains("nativeRetrieveItems()"));
	}

	@Test
	public void paidPurchaseIsValidatedCheckedAndHandedToTheGame() throws Exception {
		GameInterface.setPaidForTest(true);
		CMBillingActivity a = buy("6128");
		// The order id exists only after buy has placed the order, so it is marked paid here.
		server.markPaid(CMBillingActivity.purChaseId);
		await(a::isFinishing);
		assertEquals("6128", GLOFTHelper.s_beforeItemId);
		assertTrue(logged("CustomizeDialog", "ConfirmBundle 6128"));
		assertTrue(GameHost.engineCalls().contains("nativeRetrieveItems()"));
		// Joining the three fields gives "" only if each one is empty; a null would read as
		// "null".
		assertEquals("", CMBillingActivity.purChaseId + CMBillingActivity.ItemId + CMBillingActivity.mSignValid);
		assertOrder("", "", "");
	}

	@Test
	public void unpaidCheckKeepsOrderWhoseScreenRetriesOrCancels() throws Exception {
		GameInterface.setPaidForTest(true);
		CMBillingActivity a = buy("6128");
		// The id and sign are saved before the flow clears the static fields, because the retry
		// below must match this order.
		String id = CMBillingActivity.purChaseId, sign = CMBillingActivity.mSignValid;
		await(() -> checkFailedShown(a));
		assertOrder(id, sign, "6128");
		a.findViewById(R.id.bt_ly_chinabilling_check_failed_no).performClick();
		assertTrue(a.isFinishing());
		assertTrue(logged("CustomizeDialog", "CancelBundle 6128"));

		CMBillingActivity b = buy("6128");
		// No await is needed here: the kept order makes the new activity open straight on the
		// check-failed screen.
		assertTrue(checkFailedShown(b));
		server.markPaid(id);
		// Yes checks the same saved order again, which the server now reports as paid.
		b.findViewById(R.id.bt_ly_chinabilling_check_failed_yes).performClick();
		assertFalse(checkFailedShown(b));
		await(b::isFinishing);
		assertEquals("6128", GLOFTHelper.s_beforeItemId);
		assertTrue(GameHost.engineCalls().contains("nativeRetrieveItems()"));
		assertOrder("", "", "");
	}
}

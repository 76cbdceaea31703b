/*
 * Robolectric tests of the billing Model's refusal reports and of cBilling's attributes and
 * currency. Rec logs each update callback as "name ok code," in call order, so a single string
 * comparison checks which callbacks fired, with what values and in what order.
 */
package com.solsatra.android.GAND.GloftD3HP.iab;

import static org.junit.Assert.assertEquals;

import com.solsatra.android.GAND.GloftD3HP.GLUtils.Device;
import com.solsatra.android.GAND.GloftD3HP.GLUtils.XPlayer;
import com.solsatra.android.GAND.GloftD3HP.billing.common.AModelActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class BillingModelTest {

	/**
	 * Every override goes through r, so the calls string is the only record of what Model
	 * reported.
	 */
	static class Rec extends AModelActivity {
		String calls = "";

		void r(String name, boolean ok, int code) {
			calls += name + " " + ok + " " + code + ",";
		}

		public void updateBillingResult(boolean ok, int id) { r("bill", ok, id); }
		public void updateCCLogin(boolean ok, int code) { r("login", ok, code); }
		public void updateCCNewUserBill(boolean ok, int code) { r("newUser", ok, code); }
		public void updateCCUserBill(boolean ok, int code) { r("user", ok, code); }
		public void updateCCAddCardBill(boolean ok, int code) { r("addCard", ok, code); }
		public void updateCCSingleBill(boolean ok, int code) { r("single", ok, code); }
		public void updateCCForgotPassword(boolean ok, int code) { r("forgot", ok, code); }
	}

	@Test
	public void validationReportsRefusalByPurchaseTypeOnlyWithPlayer() {
		Rec a = new Rec();
		Model m = new Model(a, new Device());
		m.mPurchaseType = 1;
		// Before xPlayer is set, validation reports nothing at all.
		m.onValidationHandled();
		assertEquals("", a.calls);
		m.xPlayer = new XPlayer();
		// Trace: 1 bill, 3 login, 4 user, 5 newUser, 6 single, 7 forgot and 8 addCard. Type 2 adds
		// nothing, which is why eight types give seven entries.
		for (int type : new int[] { 1, 3, 4, 5, 6, 7, 8, 2 }) {
			m.mPurchaseType = type;
			m.onValidationHandled();
		}
		int e = XPlayer.ERROR_LICENSE_REFUSED;
		// %1$d reuses the one refusal code for all seven entries.
		assertEquals(String.format("bill false %1$d,login false %1$d,user false %1$d,newUser false %1$d,"
				+ "single false %1$d,forgot false %1$d,addCard false %1$d,", e), a.calls);
	}

	@Test
	public void billingAttributesAndCurrency() {
		cBilling b = new cBilling();
		// An unknown name reads as "" rather than null.
		assertEquals("", b.getAttributeByName("contentId"));
		b.addAttribute("contentId", "000");
		b.addAttribute(null, "x");
		// The null-name and null-value adds must leave contentId intact. An attribute added with a
		// null value also reads back as "".
		b.addAttribute("price", null);
		assertEquals("000", b.getAttributeByName("contentId"));
		assertEquals("", b.getAttributeByName("price"));
		b.setCurrency("CNY");
		// CNY is mapped to a fixed replacement string, while other codes such as USD are returned
		// unchanged.
		assertEquals("\u5143", b.getCurrency());
		b.setCurrency("USD");
		assertEquals("USD", b.getCurrency());
	}
}

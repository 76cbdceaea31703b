/*
 * Abstract base holding the device, the reporting activity, a result flag, the player and the
 * purchase type that a billing flow fills in. Subclasses decide in onValidationHandled how the
 * outcome reaches mBillingActivity.
 */
package com.solsatra.android.GAND.GloftD3HP.billing.common;

import com.solsatra.android.GAND.GloftD3HP.GLUtils.Device;
import com.solsatra.android.GAND.GloftD3HP.GLUtils.XPlayer;

/**
 * A billing model: reports the licence server's answer on a purchase to its activity.
 */
public abstract class AModel {

	public Device mDevice;

	public AModelActivity mBillingActivity;

	public boolean successResult;

	public XPlayer xPlayer;

	/**
	 * 1 plain billing; 3 to 8 the credit card flows (login, user bill, new user bill, single
	 * bill, forgotten password, added card bill).
	 */
	public int mPurchaseType;

	public abstract void onValidationHandled();
}

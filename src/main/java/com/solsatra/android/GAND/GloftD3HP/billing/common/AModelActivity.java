/*
 * Abstract activity with one callback per billing outcome. A plain billing result arrives with a
 * message id, and each of the six credit card steps reports a success flag with an error code.
 */
package com.solsatra.android.GAND.GloftD3HP.billing.common;

import android.app.Activity;

/**
 * The billing screen a model reports to; its caller hands it in.
 */
public abstract class AModelActivity extends Activity {

	public abstract void updateBillingResult(boolean success, int messageId);

	public abstract void updateCCLogin(boolean success, int errorCode);

	public abstract void updateCCNewUserBill(boolean success, int errorCode);

	public abstract void updateCCUserBill(boolean success, int errorCode);

	public abstract void updateCCAddCardBill(boolean success, int errorCode);

	public abstract void updateCCSingleBill(boolean success, int errorCode);

	public abstract void updateCCForgotPassword(boolean success, int errorCode);
}

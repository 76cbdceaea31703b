/*
 * Reports the outcome of a license validation back to the billing activity. The constructor stores
 * the activity and device and clears successResult. When onValidationHandled runs and xPlayer
 * accepts the validation, the current mPurchaseType picks which activity callback receives the
 * shared successResult flag and XPlayer's last error details. The flag is then cleared.
 */
package com.solsatra.android.GAND.GloftD3HP.iab;

import com.solsatra.android.GAND.GloftD3HP.GLUtils.Config;
import com.solsatra.android.GAND.GloftD3HP.GLUtils.Device;
import com.solsatra.android.GAND.GloftD3HP.GLUtils.XPlayer;
import com.solsatra.android.GAND.GloftD3HP.billing.common.AModel;
import com.solsatra.android.GAND.GloftD3HP.billing.common.AModelActivity;
import com.solsatra.android.GAND.GloftD3HP.billing.common.Constants;

public class Model extends AModel implements Config, Constants
{
	public Model(AModelActivity activity, Device device)
	{
		mDevice = device;
		mBillingActivity = activity;
		// Starts false, so a report is a failure unless something sets the flag before validation
		// is handled.
		successResult = false;
	}

	@Override
	public void onValidationHandled()
	{
		if (xPlayer != null && xPlayer.handleValidateLicense())
		{
			// Report the result to the activity according to the purchase type
			switch (mPurchaseType)
			{
				case 1:
					// Type 1 passes the last error message id, and every other listed type passes
					// the last error code. An unlisted type reports nothing but still clears
					// successResult below.
					mBillingActivity.updateBillingResult(successResult, XPlayer.getLastErrorMessageId());
					break;
				case 3:
					mBillingActivity.updateCCLogin(successResult, XPlayer.getLastErrorCode());
					break;
				case 5:
					mBillingActivity.updateCCNewUserBill(successResult, XPlayer.getLastErrorCode());
					break;
				case 4:
					mBillingActivity.updateCCUserBill(successResult, XPlayer.getLastErrorCode());
					break;
				case 8:
					mBillingActivity.updateCCAddCardBill(successResult, XPlayer.getLastErrorCode());
					break;
				case 6:
					mBillingActivity.updateCCSingleBill(successResult, XPlayer.getLastErrorCode());
					break;
				case 7:
					mBillingActivity.updateCCForgotPassword(successResult, XPlayer.getLastErrorCode());
					break;
			}
			// Clearing after each report makes the next validation default to failure.
			successResult = false;
		}
	}
}

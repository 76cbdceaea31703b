package com.solsatra.android.GAND.GloftD3HP.glsociallib.facebook;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.widget.TextView;

/**
 * Stand-in for the Facebook sign-in service's client, which cannot be had here. The session (token
 * and expiry) is kept for real. Dialogs are shown as plain screens that no Facebook service
 * completes: closing one cancels it. An authorization completes only through authorizeCallback,
 * with the token and its lifetime in seconds in the result data, as the sign-in activity hands them.
 */
public class Facebook {

	public interface DialogListener {
		void onComplete(Bundle values);

		void onFacebookError(FacebookError e);

		void onError(DialogError e);

		void onCancel();
	}

	private final String mAppId;
	private String mAccessToken = null;
	private long mAccessExpires = 0;
	private DialogListener mAuthorizeListener;
	private Dialog mDialog;

	public Facebook(String appId) {
		mAppId = appId;
	}

	public String getAccessToken() {
		return mAccessToken;
	}

	public void setAccessToken(String token) {
		mAccessToken = token;
	}

	public long getAccessExpires() {
		return mAccessExpires;
	}

	public void setAccessExpires(long time) {
		mAccessExpires = time;
	}

	/**
	 * A token that has not expired; an expiry of 0 never expires.
	 */
	public boolean isSessionValid() {
		return mAccessToken != null && (mAccessExpires == 0 || System.currentTimeMillis() < mAccessExpires);
	}

	public void authorize(Activity activity, String[] permissions, int activityCode, DialogListener listener) {
		mAuthorizeListener = listener;
		Bundle params = new Bundle();
		params.putString("scope", String.join(",", permissions));
		dialog(activity, "oauth", params, listener);
	}

	/**
	 * requestCode is ignored here, unlike the Facebook SDK, which acts only on the code it passed
	 * to authorize.
	 */
	public void authorizeCallback(int requestCode, int resultCode, Intent data) {
		DialogListener listener = mAuthorizeListener;
		if (listener == null)
			return;
		mAuthorizeListener = null;
		if (mDialog != null) {
			mDialog.dismiss();
			mDialog = null;
		}
		if (resultCode != Activity.RESULT_OK || data == null || data.getStringExtra("access_token") == null) {
			listener.onCancel();
			return;
		}
		setAccessToken(data.getStringExtra("access_token"));
		String expires = data.getStringExtra("expires_in");
		long expiresIn = expires == null ? 0 : Long.parseLong(expires);
		setAccessExpires(expiresIn == 0 ? 0 : System.currentTimeMillis() + expiresIn * 1000);
		listener.onComplete(data.getExtras());
	}

	/**
	 * Only the stored session is cleared here; the Facebook SDK's logout also clears web cookies
	 * and asks the service to expire the session, which is where the declared exceptions come
	 * from.
	 */
	public void logout(Context context) throws java.net.MalformedURLException, java.io.IOException {
		setAccessToken(null);
		setAccessExpires(0);
	}

	public void dialog(Context context, String action, Bundle parameters, final DialogListener listener) {
		TextView text = new TextView(context);
		text.setText("Facebook " + action + " (" + mAppId + ")");
		mDialog = new Dialog(context);
		mDialog.setContentView(text);
		mDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
			public void onCancel(DialogInterface dialog) {
				mDialog = null;
				if (listener == mAuthorizeListener)
					mAuthorizeListener = null;
				listener.onCancel();
			}
		});
		mDialog.show();
	}

	public void HideDialog() {
		if (mDialog != null)
			mDialog.hide();
	}

	public void ShowDialog() {
		if (mDialog != null)
			mDialog.show();
	}
}

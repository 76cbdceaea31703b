/*
 * Runs an in-game purchase through a billing SDK and three server requests, and keeps the pending
 * order in SharedPreferences so an interrupted purchase can be resumed. onCreate loads the saved
 * order. With no saved ItemId, payNow signs and sends the order request, reads a purchase id and
 * launches GameInterface.doBilling; its success callback leads to accessUrlValid and then
 * accessUrlCheck. With a saved ItemId, a retry screen is shown instead, and its buttons resume at
 * the validation or the check step. The order state lives in static fields shared by the UI thread
 * and the worker threads, and it is saved after each server reply.
 */
package com.solsatra.android.GAND.GloftD3HP.iab;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ProgressBar;
import android.widget.TextView;

import cn.emagsoftware.gamebilling.api.GameInterface;

import com.solsatra.android.GAND.GloftD3HP.GLUtils.SUtils;
import com.solsatra.android.GAND.GloftD3HP.R;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.security.MessageDigest;
import java.util.ArrayList;

public class CMBillingActivity extends Activity {
	// UI
	private ProgressDialog mProgress = null;

	/**
	 * Set in onCreate to the newest instance; the worker threads use it for string lookups and to
	 * finish the activity.
	 */
	public static CMBillingActivity m_Instance = null;

	/**
	 * Id of the last clicked view, recorded before onClick chooses the next step.
	 */
	private static int lastButtonID = -1;

	private ArrayList<Button> buttonList;

	private TextView lbl;

	/**
	 * Name of the SharedPreferences file; the four key constants below index the order fields
	 * stored in it.
	 */
	public static final String CMCCORDERINFO = "ORDERINFOCMCC";

	public static final String PURCHASEID = "PURCHASEID";

	public static final String SIGN = "SIGN";

	public static final String VALIDFLAG = "VALIDFLAG";

	public static final String ITEMID = "ITEMID";

	/**
	 * An empty ItemId means no pending order, and onCreate uses that to choose between the retry
	 * screen and a fresh payment.
	 */
	public static String ItemId = "";

	public static String purChaseId = "";

	/**
	 * Stays empty until a validation request fails, then holds "not_pass"; a non-empty value sends
	 * the retry button to validation instead of the result check.
	 */
	public static String accessValid = "";

	public static String mSignOrder = "";

	public static String mSignValid = "";

	public static String CheckResultUrl = "";

	public static String mUrlValid = "";

	public static String mUrlOrder = "";

	public static String mUrlCheck = "";

	/**
	 * Raw reply of the order request, with its lines joined by commas; getPurchaseId reads only
	 * its first line.
	 */
	public static String httpResponse = "";

	public static String mContentId = "";

	public static String mContentPrice = "";

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		m_Instance = this;
		// Get order info from SharedPreferences
		LoadOrderPreferences();

		// If there is order on the way,assert it's validation by ItemId.
		if (!ItemId.equals("")) {
			// A resumed order skips payNow, so only the validation and check URLs are loaded and
			// the order URL stays unset.
			mUrlValid = CustomizeDialog.myUrlValid();
			mUrlCheck = CustomizeDialog.myUrlCheck();
			gotoLayout(R.layout.iab_layout_chinabilling_check_failed);
		} else
			payNow();
	}

	public void gotoLayout(int layoutID) {
		// Create Button List

		final int layoutId = layoutID;
		setButtonList(new ArrayList<Button>());
		this.getButtonList().clear();
		// Layout work is posted to the UI thread because the worker threads in accessUrlValid and
		// accessUrlCheck also call gotoLayout.
		runOnUiThread(new Runnable() {
			public void run() {
				try {

					// On API level 11 and up the runnable pauses two seconds before it swaps the
					// layout, and that pause runs on the UI thread.
					if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB)
						Thread.sleep(2000);

					// view_texts must run before view_buttons, because it assigns lbl and the
					// validation branch of view_buttons writes to it.
					CMBillingActivity.this.setContentView(layoutId);

					// Set its title
					view_texts(layoutId);

					// Set its buttons
					view_buttons(layoutId);

					// Set button's clickListener
					try {
						// Attaches the shared listener to whatever buttons view_buttons collected;
						// an empty list leaves the layout with no handlers.
						for (Button but : CMBillingActivity.this
								.getButtonList()) {
							but.setOnClickListener(CMBillingActivity.this.btnOnClickListener);

						}
					} catch (Exception e) {
						e.printStackTrace();
					}

				} catch (Exception e) {
				}
			}

			protected void view_buttons(int layoutID) {
				switch (layoutID) {
				case R.layout.iab_layout_chinabilling_check_failed:
					// With no failed validation, both retry and cancel are offered. Otherwise
					// cancel is hidden and the label changes, so the user can only retry
					// validation.
					if (accessValid.equals("")) {
						Button backBtn = (Button) CMBillingActivity.this
								.findViewById(R.id.bt_ly_chinabilling_check_failed_yes);
						CMBillingActivity.this.getButtonList().add(backBtn);

						backBtn = (Button) CMBillingActivity.this
								.findViewById(R.id.bt_ly_chinabilling_check_failed_no);
						CMBillingActivity.this.getButtonList().add(backBtn);

					} else {
						Button backBtn = (Button) CMBillingActivity.this
								.findViewById(R.id.bt_ly_chinabilling_check_failed_no);
						backBtn.setVisibility(View.GONE);
						lbl.setText(CMBillingActivity.m_Instance
								.getString(R.string.IAB_CHECK_VALId));
						backBtn = (Button) CMBillingActivity.this
								.findViewById(R.id.bt_ly_chinabilling_check_failed_yes);
						CMBillingActivity.this.getButtonList().add(backBtn);

					}
					break;

				// The progress layout has no buttons, so the list stays empty.
				case R.layout.iab_layout_chinabilling_please_wait_purchase_progress:
					break;

				}
			}

			protected void view_texts(int layoutID) {
				switch (layoutID) {

				case R.layout.iab_layout_chinabilling_check_failed:
					lbl = (TextView) findViewById(R.id.lblFormTop);
					// The worker threads set ItemId before they show this layout, so the "last
					// attempt failed" text appears there as well as on a resumed launch.
					if (!ItemId.equals("")) {
						lbl.setText(CMBillingActivity.m_Instance
								.getString(R.string.IAB_CHECK_LAST_FAILED));
					}
					break;

				case R.layout.iab_layout_chinabilling_please_wait_purchase_progress:
					lbl = (TextView) findViewById(R.id.lblFormQuestion);
					lbl.setText(CMBillingActivity.m_Instance
							.getString(R.string.IAB_ALIPAY_CHECK_RESULT));

					ProgressBar pb = (ProgressBar) CMBillingActivity.this
							.findViewById(R.id.pgbWaitPurchase);
					pb.setIndeterminate(true);
					break;

				}
			}
		});

	}

	public void setButtonList(ArrayList<Button> buttonList) {
		this.buttonList = buttonList;
	}

	public ArrayList<Button> getButtonList() {
		return buttonList;
	}

	public View.OnClickListener btnOnClickListener = new View.OnClickListener() {

		public void onClick(View view) {
			// Save the lastButtonID
			try {
				// A view that is not a Button throws ClassCastException and is read as an
				// ImageButton instead.
				Button button = (Button) view;
				lastButtonID = button.getId();
			} catch (Exception e) {
				ImageButton imageButton = (ImageButton) view;
				lastButtonID = imageButton.getId();
			}

			// Set gotoLayoutId according to the current ButtonId:
			switch (lastButtonID) {

			case R.id.bt_ly_chinabilling_check_failed_yes:
				// Both calls below show this same layout again and start their request on a new
				// thread.
				gotoLayout(R.layout.iab_layout_chinabilling_please_wait_purchase_progress);
				if (accessValid.equals(""))
					accessUrlCheck();
				else
					accessUrlValid(mUrlValid);
				break;
			case R.id.bt_ly_chinabilling_check_failed_no:
				// Declining the retry cancels through CustomizeDialog and closes the activity.
				CancelBundle();
				finish();
				break;
			}
		}
	};

	/**
	 * Builds and signs the order URL, then sends it. From the reply it derives the purchase id and
	 * its signature, and starts billing only if the reply contains SUCCESS.
	 */
	public void payNow() {

		mUrlOrder = CustomizeDialog.myUrlOrder();
		mUrlValid = CustomizeDialog.myUrlValid();
		mUrlCheck = CustomizeDialog.myUrlCheck();

		// The IMEI is filled in first, because the blanket "%s" removal on the next line would
		// otherwise erase its placeholder.
		mUrlOrder = mUrlOrder.replace("imei=%s",
				"imei=" + GLOFTHelper.GetDevice().getIMEI());
		mUrlOrder = mUrlOrder.replace("%s", "");

		// The offsets skip "contentId=" (10 characters) and "content_price=" (14). For example,
		// "contentId=123&content_price=5&imei=..." gives mContentId "123" and mContentPrice "5".
		mContentId = mUrlOrder.substring(mUrlOrder.indexOf("contentId") + 10,
				mUrlOrder.indexOf("&content_price"));
		mContentPrice = mUrlOrder.substring(
				mUrlOrder.indexOf("content_price") + 14,
				mUrlOrder.indexOf("&imei"));
		// The signature is the MD5 hex of contentId_price plus a fixed suffix, for example "123_5"
		// followed by that suffix.
		mSignOrder = mContentId + "_" + mContentPrice
				+ "_solsatra_china_mobile_sms";
		byte[] mBytesSignOrder = mSignOrder.getBytes();
		mSignOrder = getMD5(mBytesSignOrder);

		mUrlOrder = mUrlOrder.replace("sign=", "sign=" + mSignOrder);
		// Blocks until the reply arrives, including HttpRun's three-second pause.
		httpResponse = HttpRun(mUrlOrder, mContentId, mContentPrice, null,
				mSignOrder);

		// start get Purchase_Id
		purChaseId = getPurchaseId();
		// getPurchaseId reads httpResponse, so the purchase id and this signature depend on the
		// order request above.
		mSignValid = purChaseId + "_solsatra_china_mobile_sms";
		byte[] mBytesSignValid = mSignValid.getBytes();
		mSignValid = getMD5(mBytesSignValid);

		// Start billing

		if (httpResponse.contains("SUCCESS")) {
			// Cancel and failure both cancel and close; only success moves on to validation.
			GameInterface.BillingCallback callback = new GameInterface.BillingCallback() {

				@Override
				public void onUserOperCancel() {
					CancelBundle();
					finish();

				}

				@Override
				public void onBillingSuccess() {

					accessUrlValid(mUrlValid);

				}

				@Override
				public void onBillingFail() {
					CancelBundle();
					finish();

				}

			};
			// Each known item id maps to a fixed billing code. Any other id makes no billing call
			// and leaves the activity open.
			if (GLOFTHelper.GetItemId().equals("6128"))
				GameInterface.doBilling(true, true, "000", callback);
			else if (GLOFTHelper.GetItemId().equals("6132"))
				GameInterface.doBilling(true, true, "001", callback);
			else if (GLOFTHelper.GetItemId().equals("6140"))
				GameInterface.doBilling(true, true, "002", callback);
			else if (GLOFTHelper.GetItemId().equals("6142"))
				GameInterface.doBilling(true, true, "003", callback);
		}

	}

	public void accessUrlValid(String urlValid) {
		// Update the ItemId to get the current process is Valid.
		ItemId = GLOFTHelper.GetItemId();

		// Replace the mUrlValid's placeHolders
		mUrlValid = mUrlValid.replace("imei=%s",
				"imei=" + GLOFTHelper.GetDevice().getIMEI());
		// After the first call mUrlValid no longer holds "%s", so these replacements change
		// nothing on a retry and the filled URL is reused.
		mUrlValid = mUrlValid.replace("purchase_id=%s", "purchase_id="
				+ purChaseId);
		mUrlValid = mUrlValid.replace("sign=%s", "sign=" + mSignValid);
		// The generic removal must come last so it cannot strip the named placeholders before they
		// are filled.
		mUrlValid = mUrlValid.replace("%s", "");

		// add progress
		gotoLayout(R.layout.iab_layout_chinabilling_please_wait_purchase_progress);

		// Send Url request in a new Thread
		new Thread(new Runnable() {
			public void run() {

				// A null reply means the request failed. A reply that is not null and lacks
				// SUCCESS takes neither branch below, and the progress screen stays.
				String temp = HttpRun(mUrlValid, null, null, purChaseId,
						mSignValid);

				// First Case: access_url_valid request failed
				if (temp == null) {
					if (CMBillingActivity.ItemId.equals(""))
						CMBillingActivity.ItemId = GLOFTHelper
								.GetItemId();
					// Marks validation as failed so the next retry screen offers only validation.
					accessValid = "not_pass";

					// Saved before the retry screen is shown, so a restart resumes at the same
					// step.
					CMBillingActivity.this.SaveOrderPreferences();
					gotoLayout(R.layout.iab_layout_chinabilling_check_failed);
				}

				else if (temp.contains("SUCCESS"))// Second Case:payment already
				// complete, need to check
				// result
				{
					// The order is saved before the check starts, so it can be resumed if the
					// check never returns.
					CMBillingActivity.this.SaveOrderPreferences();
					accessUrlCheck();
				}

			}
		}).start();
	}

	/**
	 * Fills the check URL with the purchase id and signature from payNow or from preferences, then
	 * sends it on a worker thread. Success confirms the purchase; any other non-null reply drops
	 * the order.
	 */
	public void accessUrlCheck() {
		// Replace the mUrlCheck's placeHolders.
		mUrlCheck = mUrlCheck.replace("purchase_id=%s", "purchase_id="
				+ purChaseId);
		mUrlCheck = mUrlCheck.replace("sign=%s", "sign=" + mSignValid);
		mUrlCheck = mUrlCheck.replace("%s", "");

		// add progress
		gotoLayout(R.layout.iab_layout_chinabilling_please_wait_purchase_progress);

		// Do the same thing as above
		new Thread(new Runnable() {
			public void run() {
				String Response = HttpRun(mUrlCheck, null, null, purChaseId,
						mSignValid);

				// status url_check failed
				if (Response == null) {
					if (CMBillingActivity.ItemId.equals(""))
						CMBillingActivity.ItemId = GLOFTHelper
								.GetItemId();
					CMBillingActivity.this.SaveOrderPreferences();
					gotoLayout(R.layout.iab_layout_chinabilling_check_failed);

				}
				// status url_check succeeded
				else if (Response.contains("SUCCESS")) {
					// Records the item through GLOFTHelper and confirms through CustomizeDialog,
					// then clears and saves, so preferences hold empty strings and the next launch
					// goes straight to payNow.
					GLOFTHelper.SetBeforeItemID(ItemId);
					ConfirmBundle();
					ClearOrderInfo();
					CMBillingActivity.this.SaveOrderPreferences();
					CMBillingActivity.m_Instance.finish();
				}
				// status unknown reason
				else {
					// Any other reply also drops the order, but the activity stays open on the
					// progress screen.
					ClearOrderInfo();
					CMBillingActivity.this.SaveOrderPreferences();
				}

			}
		}).start();

	}

	/**
	 * Waits three seconds, then sends a request to Url with a six-second connect timeout. Returns
	 * the body with its lines joined by commas, or null if the URL is malformed, opening or
	 * connecting fails, or no valid response arrives.
	 */
	public static String HttpRun(String Url, String contentId,
			String contentPrice, String PuchaseId, String Sign) {
		try {
			Thread.sleep(3000);
		} catch (Exception e1) {
		}

		HttpURLConnection conn = null;
		try {
			conn = (HttpURLConnection) new URL(Url).openConnection();
		} catch (MalformedURLException e) {
			e.printStackTrace();
			return null;
		} catch (IOException e) {
			e.printStackTrace();
			return null;
		}
		// Timeout
		conn.setConnectTimeout(6000);
		// Each value is sent as a request header only when it is not null, so the order call and
		// the validation call send different headers.
		if (PuchaseId != null)
			conn.setRequestProperty("purchase_id", PuchaseId);
		if (Sign != null)
			conn.setRequestProperty("sign", Sign);
		if (contentId != null)
			conn.setRequestProperty("contentId", contentId);
		if (contentPrice != null)
			conn.setRequestProperty("content_price", contentPrice);
		String result = null;
		try {
			conn.connect();
			if (conn.getResponseCode() == -1)
				return null;
			InputStream is = conn.getInputStream();
			result = convertStreamToString(is);

		} catch (IOException e) {
			// result is set only after the whole body is read, so a connect or read failure
			// returns null.
			return result;
		}

		conn.disconnect();
		return result;
	}

	public static String getPurchaseId() {
		// convertStreamToString ends every line with a comma, so element 0 is the first reply
		// line; the first eight characters are dropped, so a 12-character line leaves its last 4.
		String temp = httpResponse.split(",")[0];
		return temp.substring(8);

	}

	/**
	 * Returns 1 only when the active network exists and is in the CONNECTED state, otherwise 0;
	 * any exception also gives 0.
	 */
	public int InternetAvaliable() {
		int flag = 0;
		try {
			ConnectivityManager connMgr = (ConnectivityManager) CMBillingActivity.this
					.getSystemService(CONNECTIVITY_SERVICE);
			if (connMgr != null) {
				NetworkInfo activeNetInfo = connMgr.getActiveNetworkInfo();
				if ((activeNetInfo != null) && (activeNetInfo.isConnected())) {
					if (activeNetInfo.getState() == NetworkInfo.State.CONNECTED) {
						flag = 1;
					}

				}
			}

		} catch (Exception ex) {

			flag = 0;
		}
		return flag;
	}

	/**
	 * Every line gets a trailing comma, so "A\nB" becomes "A,B,". A null stream gives an empty
	 * string, and the stream is closed even if reading fails.
	 */
	public static String convertStreamToString(InputStream is)
			throws IOException {

		if (is != null) {
			StringBuilder sb = new StringBuilder();
			String line;

			try {
				BufferedReader reader = new BufferedReader(
						new InputStreamReader(is, "UTF-8"));
				while ((line = reader.readLine()) != null) {
					sb.append(line).append(",");
				}
			} finally {
				is.close();
			}
			return sb.toString();
		} else {
			return "";
		}
	}

	public void CancelBundle() {
		CustomizeDialog.CancelBundle();

	}

	public void ConfirmBundle() {
		CustomizeDialog.ConfirmBundle();
	}

	/**
	 * Returns the 32-character lowercase hex MD5 of source, or null if the digest cannot be
	 * created.
	 */
	public static String getMD5(byte[] source) {
		String s = null;
		char hexDigits[] = { // 用来将字节转换成 16 进制表示的字符
		'0', '1', '2', '3', '4', '5', '6', '7', '8', '9', 'a', 'b', 'c', 'd',
				'e', 'f' };
		try {
			MessageDigest md = MessageDigest.getInstance("MD5");
			md.update(source);
			byte tmp[] = md.digest(); // MD5 的计算结果是一个 128 位的长整数，
										// 用字节表示就是 16 个字节
			char str[] = new char[16 * 2]; // 每个字节用 16 进制表示的话，使用两个字符，
											// 所以表示成 16 进制需要 32 个字符
			int k = 0; // 表示转换结果中对应的字符位置
			for (int i = 0; i < 16; i++) { // 从第一个字节开始，对 MD5 的每一个字节
											// 转换成 16 进制字符的转换
				byte byte0 = tmp[i]; // 取第 i 个字节
				// The & 0xf keeps only the nibble after the sign-extended shift; for example, byte
				// 0xA3 gives 10 and 3, written "a3".
				str[k++] = hexDigits[byte0 >>> 4 & 0xf]; // 取字节中高 4 位的数字转换
				str[k++] = hexDigits[byte0 & 0xf]; // 取字节中低 4 位的数字转换
			}
			s = new String(str); // 换后的结果转换为字符串

		} catch (Exception e) {
			e.printStackTrace();
		}
		return s;

	}

	/**
	 * Keys that are missing read as empty strings, which the rest of the class treats as no
	 * pending order and no failed validation.
	 */
	public static void LoadOrderPreferences() {
		SharedPreferences temp = SUtils.getContext().getSharedPreferences(
				CMCCORDERINFO, 0);
		purChaseId = temp.getString(PURCHASEID, "");
		mSignValid = temp.getString(SIGN, "");
		ItemId = temp.getString(ITEMID, "");
		accessValid = temp.getString(VALIDFLAG, "");

	}

	/**
	 * Each field is committed in its own edit, so there are four writes; cleared fields are stored
	 * as empty strings.
	 */
	public void SaveOrderPreferences() {
		SharedPreferences temp = SUtils.getContext().getSharedPreferences(
				CMCCORDERINFO, 0);
		temp.edit().putString(PURCHASEID, purChaseId).commit();
		temp.edit().putString(VALIDFLAG, accessValid).commit();
		temp.edit().putString(SIGN, mSignValid).commit();
		temp.edit().putString(ITEMID, ItemId).commit();
	}

	/**
	 * Resets the fields in memory only; the callers follow it with SaveOrderPreferences to persist
	 * the empty order.
	 */
	public void ClearOrderInfo() {
		CMBillingActivity.purChaseId = "";
		CMBillingActivity.ItemId = "";
		CMBillingActivity.mSignValid = "";
		CMBillingActivity.accessValid = "";

	}

}

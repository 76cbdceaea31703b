package com.garsafen.mobile.android.ui;

import android.net.UrlQuerySanitizer;
import android.os.Handler;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.Map;

import messaging.MessagingPayload;

/**
 * Stand-in (payment SDK): turns messaging from the payment service into view messages. The first
 * messaging initializes the panel; later messaging goes to the progress panel ("progress"), to a
 * native dialog ("native") or to the panel itself.
 */
public class MessagingController {

	public enum MessagingType {
		TwoButtonDialog
	}

	private final Handler mHandler;
	private final UrlQuerySanitizer.ValueSanitizer mSanitizer;

	public MessagingController(PaymentPanelView view, Handler handler, UrlQuerySanitizer.ValueSanitizer sanitizer) {
		mHandler = handler;
		mSanitizer = sanitizer;
	}

	public void applyMessaging(Map<String, MessagingPayload> dialogInfo) {
		mHandler.obtainMessage(5, toJson(dialogInfo)).sendToTarget();
	}

	public void updateMessaging(Map<String, MessagingPayload> dialogInfo) {
		MessagingPayload progress = dialogInfo.get("progress");
		MessagingPayload dialog = dialogInfo.get("native");
		if (progress != null)
			mHandler.obtainMessage(42, mSanitizer.sanitize(progress.getMessage())).sendToTarget();
		else if (dialog != null)
			mHandler.obtainMessage(43, new NativeDialogInfo(dialog.getTitle(), dialog.getMessage(),
					dialog.getButtonText())).sendToTarget();
		else
			mHandler.obtainMessage(41, toJson(dialogInfo)).sendToTarget();
	}

	/**
	 * The payloads as a JSON object, with their texts cleaned of what could break out of the
	 * script they are placed in.
	 */
	private String toJson(Map<String, MessagingPayload> dialogInfo) {
		JSONObject json = new JSONObject();
		try {
			for (Map.Entry<String, MessagingPayload> entry : dialogInfo.entrySet()) {
				MessagingPayload payload = entry.getValue();
				json.put(entry.getKey(), new JSONObject()
						.put("title", mSanitizer.sanitize(payload.getTitle()))
						.put("message", mSanitizer.sanitize(payload.getMessage()))
						.put("button", mSanitizer.sanitize(payload.getButtonText())));
			}
		} catch (JSONException e) {
			throw new IllegalArgumentException(e);
		}
		return json.toString();
	}
}

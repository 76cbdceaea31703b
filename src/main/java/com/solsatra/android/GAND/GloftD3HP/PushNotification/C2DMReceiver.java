/*
 * Handles incoming C2DM push messages by skipping recently seen ids, checking the
 * enablePushNotification setting (default true), copying the message extras into public static
 * fields and handing body, title and a launch intent to C2DMAndroidUtils. The static fields and id
 * history are shared by all instances, so they always hold the last message processed.
 * Registration and error callbacks do nothing.
 */
package com.solsatra.android.GAND.GloftD3HP.PushNotification;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;

import com.google.android.c2dm.C2DMBaseReceiver;

import java.util.Vector;

public class C2DMReceiver extends C2DMBaseReceiver {

	public static String notification_title, notification_url, notification_subject, notification_type, notification_button_play, notification_button_ignore, notification_button_ok, notification_button_cancel, notification_body, notification_username, notification_message;

	@SuppressWarnings("unused")
	static final String TAG = "C2DMReceiver";

	// ids of recently received messages, used to skip duplicates
	static Vector<String> mIds = null;

	public C2DMReceiver() {
		super("c2dm-sender@mail.example");
		// mIds is static, so only the first instance creates it and later instances share its
		// history.
		if (mIds == null)
			mIds = new Vector<String>();

	}

	@Override
	public void onRegistered(Context context, String registration) {

	}

	@Override
	public void onUnregistered(Context context) {
	}

	@Override
	public void onError(Context context, String errorId) {

	}

	@Override
	public void onMessage(Context context, Intent intent) {

		SharedPreferences settings = Prefs.get(context);

		Bundle extras = intent.getExtras();

		if (extras != null) {

			String id = (String) extras.get("id");

			// A null id is stored and matched like any other, so a second message without an id is
			// also skipped.
			if (!mIds.contains(id)) {

				// Once six ids are held the history is emptied, so an older id can be processed
				// again.
				if (mIds.size() > 5) {
					mIds.clear();
				}

				mIds.add(id);

				// The id is recorded before this check, so a message received while disabled still
				// counts as seen.
				if (settings.getBoolean("enablePushNotification", true)) {

					String title = (String) extras.get("title");
					String subject = (String) extras.get("subject");
					String username = (String) extras.get("reply_to");
					String type = (String) extras.get("type");
					String body = (String) extras.get("body");
					String url = (String) extras.get("url");
					String btn_play = (String) extras.get("button_play");
					String btn_ignore = (String) extras.get("button_ignore");
					String btn_ok = (String) extras.get("button_ok");
					String btn_cancel = (String) extras.get("button_cancel");
					String display = (String) extras.get("display");

					// Messages lacking type or body are dropped, leaving the previous message's
					// fields unchanged.
					if (type != null && body != null) {

						// extract the extra-data in the Notification
						notification_title = title;
						notification_subject = subject;
						notification_type = type;
						notification_username = username;
						notification_body = body;
						notification_url = url;

						notification_button_play = btn_play;
						notification_button_ignore = btn_ignore;
						notification_button_ok = btn_ok;
						notification_button_cancel = btn_cancel;

						// A non-empty subject replaces the title: title "A" with subject "B" shows
						// "B".
						if (notification_subject != null && !"".equals(notification_subject))
							notification_title = notification_subject;

						if (notification_button_ok == null || "".equals(notification_button_ok)) {
							notification_button_ok = "Ok";
						}

						// For url messages the ignore label is taken from button_cancel.
						if (notification_type.equals("url")) {
							notification_button_ignore = notification_button_cancel;
						}

						C2DMAndroidUtils.SetBundleData(extras);

						C2DMAndroidUtils.playNotificationSound(context);

						// build the Intent launched from the notification
						Intent new_intent = C2DMAndroidUtils.getLaunchIntent(context, notification_body, notification_type, url);

						C2DMAndroidUtils.generateNotification(context, notification_body, notification_title, new_intent);

					}
				}

			}
		}

	}
}

package com.google.android.c2dm;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.IBinder;

/**
 * Stand-in for the base of Google's C2DM push receiver: a service that hands a delivered message
 * intent to onMessage, and a registration answer to onRegistered, onUnregistered or onError.
 */
public abstract class C2DMBaseReceiver extends Service {

	public static final String REGISTRATION_ACTION = "com.google.android.c2dm.intent.REGISTRATION";
	public static final String MESSAGE_ACTION = "com.google.android.c2dm.intent.RECEIVE";

	/**
	 * senderId is the account the push service delivers for; it is not needed here.
	 */
	public C2DMBaseReceiver(String senderId) {
	}

	public abstract void onMessage(Context context, Intent intent);

	public abstract void onError(Context context, String errorId);

	public abstract void onRegistered(Context context, String registrationId);

	public abstract void onUnregistered(Context context);

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		if (intent != null) {
			if (MESSAGE_ACTION.equals(intent.getAction())) {
				onMessage(this, intent);
			} else if (REGISTRATION_ACTION.equals(intent.getAction())) {
				String registrationId = intent.getStringExtra("registration_id");
				String error = intent.getStringExtra("error");
				if (error != null) {
					// Errors only reach onError and no retry is scheduled, unlike Google's C2DM
					// receiver, which retries registration with growing backoff when the service
					// is unavailable.
					onError(this, error);
				} else if (intent.getStringExtra("unregistered") != null) {
					saveRegistrationId("");
					onUnregistered(this);
				} else if (registrationId != null) {
					saveRegistrationId(registrationId);
					onRegistered(this, registrationId);
				}
			}
		}
		stopSelf(startId);
		return START_NOT_STICKY;
	}

	private void saveRegistrationId(String registrationId) {
		getSharedPreferences(C2DMessaging.PREFERENCES, MODE_PRIVATE).edit()
				.putString(C2DMessaging.REGISTRATION_ID, registrationId).commit();
	}

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}
}

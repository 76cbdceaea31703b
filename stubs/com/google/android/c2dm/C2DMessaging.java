package com.google.android.c2dm;

import android.content.Context;
import android.util.Log;

/**
 * Stand-in for the client of Google's C2DM push service, which cannot be had here. The
 * registration id is the one the service last handed to C2DMBaseReceiver; a registration request
 * is only logged, since no service answers it here.
 */
public class C2DMessaging {

	static final String PREFERENCES = "com.google.android.c2dm";
	static final String REGISTRATION_ID = "dm_registration";

	/**
	 * "" until a registration has arrived.
	 */
	public static String getRegistrationId(Context context) {
		return context.getSharedPreferences(PREFERENCES, Context.MODE_PRIVATE).getString(REGISTRATION_ID, "");
	}

	/**
	 * The C2DM client sends a registration intent to the service here; nothing is sent.
	 */
	public static void register(Context context, String senderId) {
		Log.i("C2DMessaging", "register " + senderId + ": no push service to answer");
	}
}

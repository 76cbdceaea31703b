/*
 * Schedules one-shot wake-up alarms that broadcast back to this receiver, carrying the caller's
 * bundle plus a generated id. On delivery the intent goes to C2DMReceiver.onMessage. Init must run
 * first, because every other method uses the application context it stores. A persisted counter
 * forms the id and also serves as the PendingIntent request code, which is how CancelAlarm finds
 * the same alarm again.
 */
package com.solsatra.android.GAND.GloftD3HP.PushNotification;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;

/**
 * Local notifications to oneself through AlarmManager. When an alarm fires, its message is shown
 * the way C2DMReceiver shows a pushed one.
 */
public class LocalPushManager extends BroadcastReceiver {

	static final String ID_PREFIX = "PN_LID_";

	private static Context s_context;

	public static void Init() {
		s_context = C2DMAndroidUtils.mContextReference.get().getApplicationContext();
	}

	/**
	 * Schedules the message in dataBundle delaySeconds from now and returns its id, "PN_LID_"
	 * followed by a number that the next alarm does not reuse.
	 */
	public static String SetAlarm(Bundle dataBundle, int delaySeconds) {
		SharedPreferences prefs = Prefs.get(s_context);
		int number = prefs.getInt("localPushID", 0);
		// The next number is stored before the alarm is scheduled, so it is not reused even if
		// scheduling fails. For example, a stored 4 gives id PN_LID_4 and stores 5.
		prefs.edit().putInt("localPushID", number + 1).commit();
		String id = ID_PREFIX + number;

		Intent intent = new Intent(s_context, LocalPushManager.class);
		intent.putExtras(dataBundle);
		intent.putExtra("id", id);
		AlarmManager alarms = (AlarmManager) s_context.getSystemService(Context.ALARM_SERVICE);
		// Multiplying by 1000L widens to long before the product, so large delays do not overflow
		// an int.
		alarms.set(AlarmManager.RTC_WAKEUP, System.currentTimeMillis() + delaySeconds * 1000L,
				PendingIntent.getBroadcast(s_context, number, intent, PendingIntent.FLAG_UPDATE_CURRENT));
		return id;
	}

	public static void CancelAlarm(String id) {
		// The prefix itself is never checked. Whatever follows its length must parse as an int, or
		// NumberFormatException is thrown.
		int number = Integer.parseInt(id.substring(ID_PREFIX.length()));
		Intent intent = new Intent(s_context, LocalPushManager.class);
		// FLAG_NO_CREATE returns the existing PendingIntent for this request code, or null if
		// there is none. Extras take no part in matching, so this bare intent still finds the
		// scheduled one.
		PendingIntent pending = PendingIntent.getBroadcast(s_context, number, intent, PendingIntent.FLAG_NO_CREATE);
		if (pending != null) {
			((AlarmManager) s_context.getSystemService(Context.ALARM_SERVICE)).cancel(pending);
			pending.cancel();
		}
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		new C2DMReceiver().onMessage(context, intent);
	}
}

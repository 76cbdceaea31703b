package com.solsatra.android.GAND.GloftD3HP.PushNotification;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Utility class to get the application {@link SharedPreferences}
 */
public final class Prefs {

	/**
	 * Every caller shares the one private preferences file "GLPN".
	 */
	public static SharedPreferences get(Context context) {
		return context.getSharedPreferences("GLPN", Context.MODE_PRIVATE);
	}
}

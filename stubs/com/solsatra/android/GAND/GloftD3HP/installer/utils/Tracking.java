package com.solsatra.android.GAND.GloftD3HP.installer.utils;

import android.util.Log;

/**
 * Stand-in for the maker's launch tracking, whose server cannot be had: the launch is only logged.
 */
public class Tracking {

	public static void onLaunchGame() {
		Log.i("Tracking", "onLaunchGame");
	}
}

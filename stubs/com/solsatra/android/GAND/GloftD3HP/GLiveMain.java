package com.solsatra.android.GAND.GloftD3HP;

import android.app.Activity;
import android.os.Bundle;
import android.widget.TextView;

/**
 * Stand-in for GLLive, the maker's online portal (sign-in service), which cannot be had here. It
 * shows a plain screen naming what was asked for and closes with Back; gIsRunning is true while
 * it is open.
 */
public class GLiveMain extends Activity {

	public static boolean gIsRunning = false;

	/**
	 * One entry per trophy of the game.
	 */
	public static int[] number_trophy = new int[20];

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		gIsRunning = true;
		TextView text = new TextView(this);
		text.setText("GLLive " + getIntent().getStringExtra("gginame") + " language "
				+ getIntent().getIntExtra("language", 0)
				+ (getIntent().getIntExtra("createaccount", 0) == 1 ? ": create account" : ""));
		setContentView(text);
	}

	@Override
	public void finish() {
		gIsRunning = false;
		super.finish();
	}
}

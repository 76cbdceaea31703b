/*
 * Launches the game through GameHost, echoes the Robolectric log to standard output, and draws the
 * window's decor view into an ARGB bitmap saved as a PNG; it asserts nothing.
 */
package com.solsatra.android.GAND.GloftD3HP;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import java.io.FileOutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

/**
 * Starts the game as the Android host would (GameHost), prints the log and saves the last screen
 * as target/launch.png. Run: mvn -q test -Dtest=LaunchApp
 */
@RunWith(RobolectricTestRunner.class)
public class LaunchApp {

	@Test
	public void launch() throws Exception {
		// Set before the launch, so start-up log lines are printed too.
		ShadowLog.stream = System.out;
		Activity activity = GameHost.launch().get();
		View root = activity.getWindow().getDecorView();
		// createBitmap throws on a zero width or height, so the decor view must already be laid
		// out after the launch.
		Bitmap screen = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
		root.draw(new Canvas(screen));
		// The path is relative to the working directory, and the target folder must already exist
		// there.
		try (FileOutputStream out = new FileOutputStream("target/launch.png")) {
			screen.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		System.out.println("== last screen: " + activity.getClass().getName() + " -> target/launch.png");
	}
}

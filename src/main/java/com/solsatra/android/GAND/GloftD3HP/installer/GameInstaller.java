/*
 * Guards its one-time setup with a static flag. A second launch in the same process skips push
 * setup and the folder write and goes straight on to GLGame. Finishing removes the installer from
 * the back stack.
 */
package com.solsatra.android.GAND.GloftD3HP.installer;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.solsatra.android.GAND.GloftD3HP.GLGame;
import com.solsatra.android.GAND.GloftD3HP.PushNotification.C2DMAndroidUtils;

import java.io.File;

/**
 * Runs once per process before the game: prepares push, records the game's data folder under
 * "SDFolder" and starts GLGame again.
 */
public class GameInstaller extends Activity {

	public static boolean sbStarted = false;

	public static final String mPreferencesName = "GameInstallerPrefs";

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		if (!sbStarted) {
			C2DMAndroidUtils.InstallerInit(this);
			C2DMAndroidUtils.InstallerOnCreate(getIntent());
			// getExternalFilesDir returns null when external storage is unavailable, and internal
			// storage is used instead.
			File dataFolder = getExternalFilesDir(null);
			if (dataFolder == null)
				dataFolder = getFilesDir();
			getSharedPreferences(mPreferencesName, MODE_PRIVATE).edit()
					.putString("SDFolder", dataFolder.getAbsolutePath()).commit();
			// The flag is set only after the folder is recorded, so InstallerOnFinish runs with
			// SDFolder already stored.
			sbStarted = true;
			C2DMAndroidUtils.InstallerOnFinish();
		}
		startActivity(new Intent(this, GLGame.class));
		finish();
	}
}

/*
 * Runs the app's activities under Robolectric one after another, as the system would. launch
 * resets static state with newProcess. follow then builds and sets up each activity, idles the
 * main looper and takes the next recorded start until there are none. engineCalls filters log
 * lines under tag DH3, and setStatic writes private static fields through reflection.
 */
package com.solsatra.android.GAND.GloftD3HP;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;

import com.solsatra.android.GAND.GloftD3HP.PushNotification.C2DMAndroidUtils;
import com.solsatra.android.GAND.GloftD3HP.installer.GameInstaller;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;

/**
 * Does the Android host's part for runs and tests: starts the manifest's launcher, then each
 * activity the app asks for in turn.
 */
public final class GameHost {

	private GameHost() {
	}

	/**
	 * Starts the app from its launcher in a fresh process and returns the controller of the last
	 * activity started: GLGame once the game runs.
	 */
	public static ActivityController<? extends Activity> launch() throws Exception {
		newProcess();
		Application app = RuntimeEnvironment.getApplication();
		return follow(app.getPackageManager().getLaunchIntentForPackage(app.getPackageName()));
	}

	/**
	 * Starts the intent's activity and every activity that leads to, in turn.
	 */
	public static ActivityController<? extends Activity> follow(Intent intent) throws Exception {
		Application app = RuntimeEnvironment.getApplication();
		ActivityController<? extends Activity> controller = null;
		while (intent != null) {
			// setup drives the activity through create, start and resume. The class is looked up
			// from the intent's component, so every followed intent must name its component
			// explicitly.
			controller = Robolectric.buildActivity(
					Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class), intent).setup();
			// Idling first lets activities that start their successor from posted work be followed
			// as well.
			shadowOf(Looper.getMainLooper()).idle();
			// getNextStartedActivity removes the intent it returns, so each start is followed
			// once. The loop ends when none is left, and the last controller is returned, or null
			// for a null intent.
			intent = shadowOf(app).getNextStartedActivity();
		}
		return controller;
	}

	/**
	 * What reached the engine stand-in, in order: all of it, or the calls that start with one of
	 * the prefixes.
	 */
	public static List<String> engineCalls(String... prefixes) {
		List<String> calls = new ArrayList<String>();
		for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("DH3")) {
			// With no prefixes every message matches through the empty prefix. break adds a
			// message only once, even when several prefixes match it.
			for (String prefix : prefixes.length == 0 ? new String[] { "" } : prefixes) {
				if (item.msg.startsWith(prefix)) {
					calls.add(item.msg);
					break;
				}
			}
		}
		return calls;
	}

	/**
	 * Drops the static state an earlier start in this JVM left, as a new process would. No GL
	 * frame runs here, so none is in progress.
	 */
	public static void newProcess() throws Exception {
		// Resets each static that the app checks on start, so a later launch in the same JVM takes
		// the first-start paths again, such as GameInstaller's one-time setup.
		GL2JNIActivity.s_activity = null;
		GL2JNIActivity.m_isZeus = false;
		GLGame.m_sInstance = null;
		GameInstaller.sbStarted = false;
		C2DMAndroidUtils.autoStartGame = false;
		setStatic(GLGame.class, "isInitialized", false);
		setStatic(GLGame.class, "startOpenKeyboard", false);
		GLiveMain.gIsRunning = false;
		IGPFreemiumActivity.gIsRunning = false;
		GLSurfaceView.sbIsFocus = true;
		GL2JNIView.s_bIsFrameEnded = true;
	}

	static void setStatic(Class<?> cls, String name, Object value) throws Exception {
		Field field = cls.getDeclaredField(name);
		// setAccessible allows private fields to be written. The name must match a field declared
		// in exactly that class, or NoSuchFieldException is thrown.
		field.setAccessible(true);
		field.set(null, value);
	}
}

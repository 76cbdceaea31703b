/*
 * Robolectric tests launch the whole app through GameHost and then call the static entry points on
 * GLGame and GL2JNILib. They check the visible effects: alert dialogs, exit confirmation, device
 * and user ids, the trophy file, the GLive activity, music broadcasts, browser intents, window
 * flags, moving the task back and calls forwarded to native code. The helpers idle the main looper
 * before checking, since results appear only after posted work runs.
 */
package com.solsatra.android.GAND.GloftD3HP;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.media.AudioManager;
import android.os.Looper;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;

import com.solsatra.android.GAND.GloftD3HP.GLUtils.SUtils;

import java.io.File;
import java.nio.file.Files;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowBuild;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class EngineCallsTest {

	/**
	 * Returns null when no further activity start was recorded. Each call consumes one recorded
	 * start.
	 */
	static Intent next() {
		shadowOf(Looper.getMainLooper()).idle();
		return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
	}

	static void assertView(String url, Intent i) {
		assertEquals(Intent.ACTION_VIEW, i.getAction());
		assertEquals(url, i.getDataString());
	}

	/**
	 * Searches the view tree depth first for a Button whose label equals text, and returns null
	 * when none matches.
	 */
	static Button button(View v, String text) {
		if (v instanceof Button && text.equals(((Button) v).getText().toString()))
			return (Button) v;
		for (int k = 0; v instanceof ViewGroup && k < ((ViewGroup) v).getChildCount(); k++) {
			Button b = button(((ViewGroup) v).getChildAt(k), text);
			if (b != null)
				return b;
		}
		return null;
	}

	private static void assertAlert(String message) {
		shadowOf(Looper.getMainLooper()).idle();
		AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
		assertTrue(d.isShowing());
		assertEquals("Tapjoy", shadowOf(d).getTitle().toString());
		assertEquals(message, shadowOf(d).getMessage().toString());
		assertEquals("OK", d.getButton(AlertDialog.BUTTON_NEUTRAL).getText().toString());
	}

	@Test
	public void alertsShowTitleMessageAndButtonByTypeAndLanguage() throws Exception {
		GameHost.launch();
		GLGame.showAlert("Tapjoy", "Hello", "OK");
		assertAlert("Hello");
		// The second argument selects the language and the third fills the count. In the first
		// language's text the %d is shown unfilled.
		GLGame.showAlertByType(0, 1, 5);
		assertAlert("Gr\u00e2ce \u00e0 Tapjoy, vous obtenez 5 gemme(s)");
		GLGame.showAlertByType(0, 0, 0);
		assertAlert("You earned %d gem(s) from Tapjoy");
		GLGame.showAlertByType(1, 10, 0);
		assertAlert("No Internet connection available. Please make sure your device is connected to the Internet.");
		GLGame.showAlertByType(2, 8, 0);
		assertAlert("\u670d\u52a1\u5668\u5fd9\uff01\u8bf7\u7a0d\u540e\u518d\u8bd5");
		// Types 3 and -1 must show no dialog at all, so the count of shown dialogs stays the same.
		int shown = ShadowDialog.getShownDialogs().size();
		GLGame.showAlertByType(3, 0, 1);
		GLGame.showAlertByType(-1, 0, 1);
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(shown, ShadowDialog.getShownDialogs().size());
	}

	@Test
	public void exitCancelKeepsTheGameAndExitActivityClosesOnBothAnswers() throws Exception {
		GLGame game = (GLGame) GameHost.launch().get();
		GLGame.Exit();
		shadowOf(Looper.getMainLooper()).idle();
		AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
		assertTrue(d.isShowing());
		// Cancel only dismisses the dialog: the game keeps running and stays the current instance.
		button(d.getWindow().getDecorView(), "Cancel").performClick();
		assertFalse(d.isShowing());
		assertFalse(game.isFinishing());
		assertSame(game, GLGame.m_sInstance);
		for (String answer : new String[] { "Exit", "Cancel" }) {
			// Each answer gets a freshly built exit activity, which is torn down afterwards so the
			// next one starts clean. Both answers finish it.
			ActivityController<CMExitActivity> c = Robolectric.buildActivity(CMExitActivity.class).setup();
			button(c.get().getWindow().getDecorView(), answer).performClick();
			assertTrue(answer, c.get().isFinishing());
			c.pause().stop().destroy();
		}
	}

	@Test
	public void imeiFallsBackToAKeptRandomIdAndUserIdIsKept() throws Exception {
		GameHost.launch();
		Context ctx = SUtils.getContext();
		TelephonyManager tm = (TelephonyManager) ctx.getSystemService(Context.TELEPHONY_SERVICE);
		// Each step removes one source so that the next fallback is used. The order is the
		// telephony device id, then the build serial, then the secure android id, then a random id
		// kept in .nomedia under the SD folder.
		shadowOf(tm).setDeviceId("dev1");
		assertEquals("dev1", GLGame.getIMEI());
		shadowOf(tm).setDeviceId(null);
		ReflectionHelpers.setStaticField(android.os.Build.class, "SERIAL", "ser1");
		assertEquals("ser1", GLGame.getIMEI());
		ReflectionHelpers.setStaticField(android.os.Build.class, "SERIAL", "unknown");
		Settings.Secure.putString(ctx.getContentResolver(), "android_id", "aid1");
		assertEquals("aid1", GLGame.getIMEI());
		Settings.Secure.putString(ctx.getContentResolver(), "android_id", "");
		File kept = new File(GL2JNILib.getSDFolder(), ".nomedia");
		assertFalse(kept.exists());
		String id = GLGame.getIMEI();
		// The random id is 32 lowercase hex digits. Because it is written to the file, later calls
		// return the same value.
		assertTrue(id, id.matches("[0-9a-f]{32}"));
		assertEquals(id, SUtils.ReadFile(kept.getPath()));
		assertEquals(id, GLGame.getIMEI());

		SharedPreferences user = ctx.getSharedPreferences("user", 0);
		// Waits at most 200 × 100 ms = 20 s for userId to be stored, so that the clear below is
		// not overwritten by that first write.
		for (int i = 0; i < 200 && !user.contains("userId"); i++)
			Thread.sleep(100); // the push registration thread asks for it first
		user.edit().clear().commit();
		String userId = GLGame.getUserId_2();
		// With the preference cleared, getUserId_2 generates 20 alphanumeric characters and stores
		// them, and later calls return the stored value.
		assertTrue(userId, userId.matches("[A-Za-z0-9]{20}"));
		assertEquals(userId, user.getString("userId", null));
		assertEquals(userId, GLGame.getUserId_2());
	}

	/**
	 * Builds the expected file text, one line per trophy: 1 for each earned index and 127
	 * otherwise. For example, with three trophies and 2 earned, the lines are 127, 127 and 1.
	 */
	private static String trophies(int... earned) {
		StringBuilder s = new StringBuilder();
		for (int k = 0; k < GLiveMain.number_trophy.length; k++) {
			boolean won = false;
			for (int e : earned)
				won |= e == k;
			s.append(won ? "1\n" : "127\n");
		}
		return s.toString();
	}

	@Test
	public void notifyTrophyRewritesTheTrophyFile() throws Exception {
		GameHost.launch();
		File f = new File(GL2JNILib.getSDFolder(), "androidTrophy.dat");
		int n = GLiveMain.number_trophy.length;
		GL2JNILib.notifyTrophy(2);
		assertEquals(trophies(2), new String(Files.readAllBytes(f.toPath())));
		// The last valid index n - 1 is recorded. -1 and n are out of range and leave the file as
		// it was.
		GL2JNILib.notifyTrophy(n - 1);
		GL2JNILib.notifyTrophy(-1);
		GL2JNILib.notifyTrophy(n);
		assertEquals(trophies(2, n - 1), new String(Files.readAllBytes(f.toPath())));
	}

	/**
	 * Checks that the next start is GLiveMain with the language, the fixed gginame and the
	 * createaccount flag. The default of -9 makes a missing language extra fail the check.
	 */
	private static Intent assertGLive(int language, boolean create) {
		Intent i = next();
		assertEquals(GLiveMain.class.getName(), i.getComponent().getClassName());
		assertEquals(language, i.getIntExtra("language", -9));
		assertEquals("51097", i.getStringExtra("gginame"));
		assertEquals(create ? 1 : 0, i.getIntExtra("createaccount", 0));
		return i;
	}

	@Test
	public void gLiveOpensWithItsLanguageAndReopensOnResumeWhileRunning() throws Exception {
		ActivityController<? extends android.app.Activity> game = GameHost.launch();
		GL2JNILib.openGLLive(2);
		assertGLive(2, false);
		// Passing -1 yields language 2 in the intent, the language given on the call before.
		GL2JNILib.openGLLiveCreateAccount(-1);
		// follow really starts GLiveMain, which sets gIsRunning. While it runs, pausing and
		// resuming the game starts it again.
		android.app.Activity live = GameHost.follow(assertGLive(2, true)).get();
		assertTrue(GLiveMain.gIsRunning);
		game.pause().resume();
		assertGLive(2, false);
		live.finish();
		// Once GLiveMain has finished, resuming the game starts nothing.
		game.pause().resume();
		assertNull(next());
	}

	private static void assertMusicCommand(String command) {
		List<Intent> sent = shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents();
		Intent last = sent.get(sent.size() - 1);
		assertEquals("com.android.music.musicservicecommand", last.getAction());
		assertEquals(command, last.getStringExtra("command"));
	}

	@Test
	public void browserMoreGamesAndUserMusic() throws Exception {
		AudioManager audio = (AudioManager) RuntimeEnvironment.getApplication().getSystemService(Context.AUDIO_SERVICE);
		// With music reported as active, launch pauses it through the music service broadcast.
		shadowOf(audio).setIsMusicActive(true);
		GameHost.launch();
		assertTrue(GL2JNILib.isUserMusicPlaying());
		assertMusicCommand("pause");
		GL2JNILib.stopUserMusic();
		assertMusicCommand("stop");
		// Empty and null URLs start no activity, while a real URL starts an ACTION_VIEW intent
		// with that data.
		GL2JNILib.openBrowser("");
		GL2JNILib.openBrowser(null);
		assertNull(next());
		GL2JNILib.openBrowser("http://example.org/news");
		assertView("http://example.org/news", next());
		GL2JNILib.CMCCMoreGames();
		assertEquals("More games", ShadowToast.getTextOfLatestToast());
	}

	private static void assertFlags(Window w, int set, int clear) {
		shadowOf(Looper.getMainLooper()).idle();
		int flags = w.getAttributes().flags;
		assertEquals(set, flags & set);
		assertEquals(0, flags & clear);
	}

	@Test
	public void resourceSoundWindowFlagsBackgroundAndItems() throws Exception {
		GLGame game = (GLGame) GameHost.launch().get();
		// getResource returns a file's bytes, or null when the file is missing.
		assertEquals("probe", new String(GL2JNILib.getResource("./engine_probe.txt")));
		assertNull(GL2JNILib.getResource("./no_such_file.bin"));
		// IsSoundOn gives 1 after launch and follows MyVideoView.IsSoundOn, giving 0 once that is
		// false.
		assertEquals(1, GLGame.IsSoundOn());
		MyVideoView.IsSoundOn = false;
		assertEquals(0, GLGame.IsSoundOn());

		int full = android.view.WindowManager.LayoutParams.FLAG_FULLSCREEN;
		int forceNot = android.view.WindowManager.LayoutParams.FLAG_FORCE_NOT_FULLSCREEN;
		Window w = game.getWindow();
		// On an ordinary build, HideBar leaves FLAG_FULLSCREEN clear, while ShowBar sets it and
		// keeps the no-soft-keys flag clear.
		w.clearFlags(full);
		GLGame.FullScreenToggleHideBar();
		assertFlags(w, 0, full);
		GLGame.FullScreenToggleShowBar();
		assertFlags(w, full, GLGame.AMAZON_FLAG_NOSOFTKEYS);
		// With the build's manufacturer changed, HideBar sets fullscreen plus the no-soft-keys
		// flag and clears the forced non-fullscreen flag. ShowBar then removes the no-soft-keys
		// flag again.
		ShadowBuild.setManufacturer("Amazon");
		w.addFlags(forceNot);
		GLGame.FullScreenToggleHideBar();
		assertFlags(w, full | GLGame.AMAZON_FLAG_NOSOFTKEYS, forceNot);
		GLGame.FullScreenToggleShowBar();
		assertFlags(w, full, GLGame.AMAZON_FLAG_NOSOFTKEYS);

		GLGame.sendAppToBackground();
		assertTrue(shadowOf(game).isTaskMovedToBack());
		// The forwarded call is seen through GameHost.engineCalls, which reads the log lines under
		// tag DH3.
		GLGame.m_sInstance.RetrieveItems();
		assertTrue(GameHost.engineCalls().contains("nativeRetrieveItems()"));
	}
}

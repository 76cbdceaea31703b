/*
 * These Robolectric tests drive FacebookAndroidGLSocialLib and check the callbacks it leaves in
 * the engine call log that GameHost records. Before each test, the opening flag and the canned
 * answer are cleared and the host is launched again. A saved login is faked by writing the
 * "facebook-session" preferences before FBInit. Graph requests never reach the network: each one
 * gets the string handed to AsyncFacebookRunner.answerForTest, and the test polls until exactly
 * one new callback arrives. Dialog checks idle the main looper first, so work posted there has run
 * before the latest dialog is inspected.
 */
package com.solsatra.android.GAND.GloftD3HP.glsociallib.facebook;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.solsatra.android.GAND.GloftD3HP.GLGame;
import com.solsatra.android.GAND.GloftD3HP.GameHost;

import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class FacebookTest {
	/**
	 * The recorded engine calls are compared as whole strings, so these constants must include the
	 * empty parentheses.
	 */
	private static final String DONE = "nativeOnFBDialogDidComplete()", NOT_DONE = "nativeOnFBDialogDidNotComplete()",
			FAIL = "nativeOnFBFailWithError()";

	/**
	 * The canned answer is set back to none before launch, so no test starts with a graph answer
	 * or opening flag left by an earlier test.
	 */
	@Before
	public void start() throws Exception {
		GLGame.s_isFacebookOpening = false;
		AsyncFacebookRunner.answerForTest(null);
		GameHost.launch();
	}

	/**
	 * Tests write and read this preferences file directly to stand in for a saved session; mode 0
	 * is MODE_PRIVATE.
	 */
	private static SharedPreferences session() {
		return RuntimeEnvironment.getApplication().getSharedPreferences("facebook-session", 0);
	}

	/**
	 * Runs every task waiting on the main looper, so dialogs and callbacks posted there exist
	 * before the next assertion.
	 */
	private static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	/**
	 * Only calls starting with "nativeOnFB" count, so other engine traffic from the launch does
	 * not shift the counts.
	 */
	private static List<String> callbacks() {
		List<String> calls = new ArrayList<String>();
		for (String call : GameHost.engineCalls())
			if (call.startsWith("nativeOnFB"))
				calls.add(call);
		return calls;
	}

	/**
	 * Gives null when no Facebook callback has been recorded yet, so assertEquals on it fails
	 * instead of throwing.
	 */
	private static String last() {
		List<String> calls = callbacks();
		return calls.isEmpty() ? null : calls.get(calls.size() - 1);
	}

	/** Runs an engine request with the given answer and waits for its callback. */
	private static String request(String answer, Runnable call) throws InterruptedException {
		int before = callbacks().size();
		AsyncFacebookRunner.answerForTest(answer);
		call.run();
		for (int i = 0; i < 400 && callbacks().size() == before; i++) {
			idle();
			Thread.sleep(50);
		}
		assertEquals(before + 1, callbacks().size());
		return last();
	}

	/**
	 * If the latest dialog's content does not begin with a TextView, the cast throws. The text
	 * must contain the given action, such as "oauth" or "feed", which ties the dialog to the
	 * request that opened it.
	 */
	private static Dialog shownDialog(String action) {
		idle();
		Dialog dialog = ShadowDialog.getLatestDialog();
		assertTrue(dialog.isShowing());
		TextView text = (TextView) ((ViewGroup) dialog.findViewById(android.R.id.content)).getChildAt(0);
		assertTrue(text.getText().toString().contains(action));
		return dialog;
	}

	/**
	 * Hide and show are checked on the decor view's visibility, not on isShowing, which stays true
	 * throughout.
	 */
	private static int visibility(Dialog dialog) {
		return dialog.getWindow().getDecorView().getVisibility();
	}

	/**
	 * Idling after cancel lets the posted cancel handling run before the last callback is read.
	 */
	private static void cancelReportsNotDone(Dialog dialog) {
		dialog.cancel();
		idle();
		assertEquals(NOT_DONE, last());
	}

	@Test
	public void savedSessionRestoredLoginCompletesLogoutClears() {
		assertFalse(FacebookAndroidGLSocialLib.IsLoggedIn());
		// Here expires_in is an absolute time in milliseconds, one hour ahead, unlike the seconds
		// string that the SSO intent carries below.
		session().edit().putString("access_token", "T").putLong("expires_in", System.currentTimeMillis() + 3600000)
				.commit();
		FacebookAndroidGLSocialLib.FBInit();
		assertTrue(FacebookAndroidGLSocialLib.IsLoggedIn());
		assertEquals("T", FacebookAndroidGLSocialLib.AccessToken());

		// A valid restored session makes Login report completion at once, with no dialog.
		FacebookAndroidGLSocialLib.Login();
		assertEquals(DONE, last());
		assertNull(ShadowDialog.getLatestDialog());

		FacebookAndroidGLSocialLib.Logout();
		idle();
		assertTrue(session().getAll().isEmpty());
		assertFalse(FacebookAndroidGLSocialLib.IsLoggedIn());
	}

	@Test
	public void expiredSessionWipedLoginAuthorizesDialogShownOnceAgain() {
		// An expiry one second in the past makes FBInit drop the session and empty the whole
		// preferences file.
		session().edit().putString("access_token", "T").putLong("expires_in", System.currentTimeMillis() - 1000).commit();
		FacebookAndroidGLSocialLib.FBInit();
		assertFalse(FacebookAndroidGLSocialLib.IsLoggedIn());
		assertTrue(session().getAll().isEmpty());

		FacebookAndroidGLSocialLib.Login();
		Dialog dialog = shownDialog("oauth");
		assertTrue(callbacks().isEmpty());
		GLGame.HideFacebookDialog();
		assertEquals(View.GONE, visibility(dialog));
		GLGame.ShowFacebookDialog();
		assertEquals(View.VISIBLE, visibility(dialog));
		// A second hide followed by a show leaves the dialog GONE, so a show after this sequence
		// does not bring it back.
		GLGame.HideFacebookDialog();
		GLGame.ShowFacebookDialog();
		assertEquals(View.GONE, visibility(dialog));
		cancelReportsNotDone(dialog);

		FacebookAndroidGLSocialLib.Login_facade();
		shownDialog("oauth");
		long before = System.currentTimeMillis();
		// The extra "3600" is in seconds. It must be stored as now + 3600 × 1000 ms, so the stored
		// value is at least before + 3600000.
		FacebookAndroidGLSocialLib.AuthorizeSSOCallback(1, Activity.RESULT_OK,
				new Intent().putExtra("access_token", "T2").putExtra("expires_in", "3600"));
		assertEquals(DONE, last());
		assertEquals("T2", session().getString("access_token", null));
		assertTrue(session().getLong("expires_in", 0) >= before + 3600000);
		assertTrue(FacebookAndroidGLSocialLib.IsLoggedIn());
	}

	@Test
	public void graphAnswersReachDataLoadOrFailure() throws Exception {
		FacebookAndroidGLSocialLib.FBInit();
		// Each of these calls must treat all four answer kinds the same way. A JSON object is
		// passed to nativeOnFBDataLoad verbatim, while an "error" object, malformed JSON or no
		// answer at all give FAIL.
		Runnable[] checked = { () -> FacebookAndroidGLSocialLib.GetMyInfo(), () -> FacebookAndroidGLSocialLib.GetFriends(),
				() -> FacebookAndroidGLSocialLib.GetPicture(), () -> FacebookAndroidGLSocialLib.GetUserData("1,2"),
				() -> FacebookAndroidGLSocialLib.PostToFriendsWall("me", "m", "l", "t", "p", "d") };
		for (Runnable call : checked) {
			assertEquals("nativeOnFBDataLoad({\"id\":\"1\"})", request("{\"id\":\"1\"}", call));
			assertEquals(FAIL, request("{\"error\":{\"message\":\"x\"}}", call));
			assertEquals(FAIL, request("{", call));
			assertEquals(FAIL, request(null, call));
		}
		// This call runs only to record the request, so that its path and fields can be checked.
		request(null, () -> FacebookAndroidGLSocialLib.GetPicture());
		assertEquals("me", AsyncFacebookRunner.lastPathForTest());
		assertEquals("picture", AsyncFacebookRunner.lastParametersForTest().getString("fields"));
		Runnable inGame = () -> FacebookAndroidGLSocialLib.GetFriendsInGame();
		// GetFriendsInGame hands an answer whose "error" is a number on as data; only a missing
		// answer fails.
		assertEquals("nativeOnFBDataLoad({\"error\":1})", request("{\"error\":1}", inGame));
		assertEquals(FAIL, request(null, inGame));
	}

	@Test
	public void wallPostAndInviteOpenDialogs() {
		FacebookAndroidGLSocialLib.FBInit();
		// No canned answer is needed here, because these calls open dialogs whose cancel reports
		// NOT_DONE.
		FacebookAndroidGLSocialLib.PostToWall_facade("m", "l", "t", "p", "d");
		cancelReportsNotDone(shownDialog("feed"));
		FacebookAndroidGLSocialLib.InviteFriends("1");
		cancelReportsNotDone(shownDialog("apprequests"));
	}
}

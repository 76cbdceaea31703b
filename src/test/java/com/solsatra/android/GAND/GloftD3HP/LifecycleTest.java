/*
 * Checks how GLGame's pause, window focus and system broadcasts reach the engine. The calls are
 * read back through GameHost.engineCalls, filtered to suspendGame, resumeGame and setNetworkState.
 * Each test starts from a fresh launch. send idles the main looper after broadcasting, so
 * receivers have run before the assertions.
 */
package com.solsatra.android.GAND.GloftD3HP;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;

import java.util.Arrays;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowNetworkInfo;

@RunWith(RobolectricTestRunner.class)
public class LifecycleTest {

	private ActivityController<? extends Activity> game;
	private final Application app = RuntimeEnvironment.getApplication();

	@Before
	public void start() throws Exception {
		game = GameHost.launch();
	}

	/**
	 * Wall-clock time taken by pause, used to show that pause blocks on the frame-ended flag.
	 */
	private long timedPause() {
		long start = System.currentTimeMillis();
		game.pause();
		return System.currentTimeMillis() - start;
	}

	private void send(Intent intent, boolean sticky) {
		if (sticky)
			app.sendStickyBroadcast(intent);
		else
			app.sendBroadcast(intent);
		shadowOf(Looper.getMainLooper()).idle();
	}

	private static Intent network(int type, NetworkInfo.State state) {
		// A connectivity intent carrying a NetworkInfo with the given type, subtype 0, marked
		// available, and the given state.
		return new Intent(ConnectivityManager.CONNECTIVITY_ACTION).putExtra(ConnectivityManager.EXTRA_NETWORK_INFO,
				ShadowNetworkInfo.newInstance(null, type, 0, true, state));
	}

	private static List<String> engineStates() {
		return GameHost.engineCalls("suspendGame", "resumeGame", "setNetworkState");
	}

	@Test
	public void pauseWaitsForTheFrameToEnd() {
		// With the frame never marked ended, pause must wait at least 2 s before giving up. The
		// flag is set back before resume, so the next pause returns within 1 s.
		GL2JNIView.s_bIsFrameEnded = false;
		long waited = timedPause();
		GL2JNIView.s_bIsFrameEnded = true;
		game.resume();
		assertTrue(waited + " ms", waited >= 2000);
		assertTrue(timedPause() < 1000);
	}

	@Test
	public void focusPausesAndResumesTheEngineWhileTheContextIsKept() {
		game.windowFocusChanged(false);
		assertFalse(GLSurfaceView.sbIsFocus);
		// Two identical connected-wifi broadcasts, one sent while unfocused, together produce only
		// one setNetworkState(1, 1), after suspendGame and resumeGame.
		send(network(ConnectivityManager.TYPE_WIFI, NetworkInfo.State.CONNECTED), false);
		game.windowFocusChanged(true);
		assertTrue(GLSurfaceView.sbIsFocus);
		send(network(ConnectivityManager.TYPE_WIFI, NetworkInfo.State.CONNECTED), false);
		List<String> expected = Arrays.asList("suspendGame()", "resumeGame()", "setNetworkState(1, 1)");
		assertEquals(expected, engineStates());
		// With s_bKeepContext off, losing and regaining focus adds no engine calls; finally
		// restores the static because it outlives the test.
		GLSurfaceView.s_bKeepContext = false;
		try {
			game.windowFocusChanged(false);
			assertFalse(GLSurfaceView.sbIsFocus);
			game.windowFocusChanged(true);
		} finally {
			GLSurfaceView.s_bKeepContext = true;
		}
		assertEquals(expected, engineStates());
	}

	@Test
	public void receiversReachTheEngine() {
		// Battery low yields a suspendGame and resumeGame pair. The disconnected mobile state is
		// sent sticky and gives setNetworkState(0, 4), and GetNetworkStatus then reports the same
		// state again.
		send(new Intent(Intent.ACTION_BATTERY_LOW), false);
		send(network(ConnectivityManager.TYPE_MOBILE, NetworkInfo.State.DISCONNECTED), true);
		GL2JNIActivity.GetNetworkStatus();
		assertEquals(Arrays.asList("suspendGame()", "resumeGame()", "setNetworkState(0, 4)", "setNetworkState(0, 4)"),
				engineStates());
		send(new Intent(Intent.ACTION_SCREEN_OFF), false);
		// wasScreenOn follows the screen off and screen on broadcasts.
		assertFalse(GL2JNIActivity.ScreenReceiver.wasScreenOn);
		send(new Intent(Intent.ACTION_SCREEN_ON), false);
		assertTrue(GL2JNIActivity.ScreenReceiver.wasScreenOn);
	}
}

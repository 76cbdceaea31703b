/*
 * Tests the IGP store screen, IGPFreemiumActivity, which is opened from the engine through
 * GL2JNILib.openIGP. openIGP launches the game and returns the intent that the call started, and
 * start follows that intent through GameHost into the activity. assertClosedToGame checks every
 * way of leaving the store: the activity finishes, gIsRunning and checkOpenIGP drop back, and
 * GLGame is started again. The web view, background and close button are read from static fields
 * of the activity, so each test reads the instance it just started.
 */
package com.solsatra.android.GAND.GloftD3HP;

import static com.solsatra.android.GAND.GloftD3HP.EngineCallsTest.assertView;
import static com.solsatra.android.GAND.GloftD3HP.EngineCallsTest.next;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.ProgressDialog;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Build;
import android.view.KeyEvent;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import java.util.Locale;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowSystemProperties;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class IGPTest {

	private static Intent openIGP(int language) throws Exception {
		GameHost.launch();
		GL2JNILib.openIGP(language);
		// gIsRunning is already true once this returns, before the store activity has run.
		return next();
	}

	private static IGPFreemiumActivity start(Intent i) throws Exception {
		return (IGPFreemiumActivity) GameHost.follow(i).get();
	}

	private static void assertClosedToGame(IGPFreemiumActivity igp) throws Exception {
		assertTrue(igp.isFinishing());
		assertFalse(IGPFreemiumActivity.gIsRunning);
		// checkOpenIGP reads 1 while the store is running and 0 after it closes.
		assertEquals(0, GL2JNIActivity.checkOpenIGP());
		Intent i = next();
		assertEquals(GLGame.class.getName(), i.getComponent().getClassName());
		assertTrue((i.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TOP) != 0);
		// CLEAR_TOP together with a singleTop GLGame makes Android reuse the existing game
		// instance instead of creating a new one.
		assertEquals(ActivityInfo.LAUNCH_SINGLE_TOP,
				igp.getPackageManager().getActivityInfo(i.getComponent(), 0).launchMode);
	}

	@Test
	public void openIGPBuildsTheStoreAndCloseReturnsToTheGame() throws Exception {
		Intent i = openIGP(3);
		assertTrue(IGPFreemiumActivity.gIsRunning);
		assertEquals(IGPFreemiumActivity.class.getName(), i.getComponent().getClassName());
		assertTrue((i.getFlags() & Intent.FLAG_ACTIVITY_SINGLE_TOP) != 0);
		assertEquals(3, i.getIntExtra("language", -1));
		assertEquals(1, i.getIntExtra("nolostcontext", 0));
		IGPFreemiumActivity igp = start(i);
		assertEquals(1, GL2JNIActivity.checkOpenIGP());
		// new String gives an object that is not the interned literal, so getUniqueID must compare
		// by content to spot "unknown" and still return some other id.
		ReflectionHelpers.setStaticField(Build.class, "SERIAL", new String("unknown"));
		ShadowSystemProperties.override("ro.serialno", new String("unknown"));
		assertNotEquals("unknown", igp.getUniqueID());
		ReflectionHelpers.setStaticField(Build.class, "SERIAL", "unknown");
		// Language 3 gives lg=IT and the window_it background. The country comes from the default
		// locale, udid from getUniqueID, and d and f from Build.
		String link = "https://ingameads.publisher.example/redir/freemium/hdfreemium.php?from=D3HP&country="
				+ Locale.getDefault().getCountry() + "&lg=IT&udid=" + igp.getUniqueID() + "&ver=1.0.9&d="
				+ Build.MANUFACTURER + "_" + Build.MODEL + "&f=" + Build.VERSION.RELEASE + "&game_ver=1.0.9";
		assertEquals(link, IGPFreemiumActivity.K_LINK_IGP);
		assertEquals(link, shadowOf(IGPFreemiumActivity.mWebView).getLastLoadedUrl());
		assertEquals(R.drawable.window_it,
				shadowOf(IGPFreemiumActivity.backgroundView.getBackground()).getCreatedFromResId());
		assertEquals(R.drawable.close_but,
				shadowOf(IGPFreemiumActivity.closeButton.getBackground()).getCreatedFromResId());
		// The close button must be the third child of mView; closing empties mView.
		assertSame(IGPFreemiumActivity.closeButton, IGPFreemiumActivity.mView.getChildAt(2));
		IGPFreemiumActivity.closeButton.performClick();
		assertClosedToGame(igp);
		assertEquals(0, IGPFreemiumActivity.mView.getChildCount());
	}

	@Test
	public void backKeyGoesBackInTheStoreOrCloses() throws Exception {
		IGPFreemiumActivity igp = start(openIGP(12));
		assertTrue(IGPFreemiumActivity.K_LINK_IGP.contains("&lg=EN&"));
		WebView web = IGPFreemiumActivity.mWebView;
		WebViewClient client = shadowOf(web).getWebViewClient();
		// A page under K_GAMEINFORMATIONS_PAGE counts as inside the store: back calls goBack on
		// the web view and keeps the activity open.
		String info = IGPFreemiumActivity.K_GAMEINFORMATIONS_PAGE + "&id=1";
		shadowOf(web).setCanGoBack(true);
		client.onPageStarted(web, info, null);
		// Language 12 gives lg=EN and the English loading text; the dialog opens on page start and
		// closes on page finish.
		ProgressDialog loading = (ProgressDialog) ShadowDialog.getLatestDialog();
		assertTrue(loading.isShowing());
		assertEquals(igp.getString(R.string.IGP_LOADING_EN), shadowOf(loading).getMessage().toString());
		client.onPageFinished(web, info);
		assertFalse(loading.isShowing());
		KeyEvent back = new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK);
		igp.dispatchKeyEvent(back);
		assertEquals(1, shadowOf(web).getGoBackInvocations());
		assertFalse(igp.isFinishing());
		// On the list page, back closes the store even though canGoBack is still true.
		client.onPageStarted(web, "http://ingameads.publisher.example/redir/freemium/list", null);
		igp.dispatchKeyEvent(back);
		assertClosedToGame(igp);
	}

	@Test
	public void storeLinksAreRouted() throws Exception {
		// Language -1 means use GL2JNILib.s_currentLanguage, which is 4 here.
		GL2JNILib.s_currentLanguage = 4;
		Intent i = openIGP(-1);
		assertEquals(4, i.getIntExtra("language", -1));
		IGPFreemiumActivity igp = start(i);
		WebView web = IGPFreemiumActivity.mWebView;
		WebViewClient client = shadowOf(web).getWebViewClient();
		// A "play:" link naming this app's own package restarts it through CMLogoActivity's
		// launcher intent; a package that is not installed starts nothing.
		assertTrue(client.shouldOverrideUrlLoading(web, "play:" + igp.getPackageName()));
		Intent play = next();
		assertEquals(CMLogoActivity.class.getName(), play.getComponent().getClassName());
		assertTrue(play.hasCategory(Intent.CATEGORY_LAUNCHER));
		client.shouldOverrideUrlLoading(web, "play:com.example.absent");
		assertNull(next());
		// A redir link with from=D3HP leaves the app through a view intent, but the same link with
		// ctg=PLAY loads in place.
		String getIt = "http://ingameads.publisher.example/redir/?from=D3HP&item=2";
		client.shouldOverrideUrlLoading(web, getIt);
		assertView(getIt, next());
		client.shouldOverrideUrlLoading(web, getIt + "&ctg=PLAY");
		assertEquals(getIt + "&ctg=PLAY", shadowOf(web).getLastLoadedUrl());
		// vnd.youtube:abc is rewritten to a youtube watch URL opened outside the app, while a
		// plain http link loads in the web view.
		client.shouldOverrideUrlLoading(web, "vnd.youtube:abc");
		assertView("http://www.youtube.com/watch?v=abc", next());
		client.shouldOverrideUrlLoading(web, "http://example.org/trailer");
		assertEquals("http://example.org/trailer", shadowOf(web).getLastLoadedUrl());
		assertNull(next());
		// Any link under K_LINK_BACK closes the store.
		client.shouldOverrideUrlLoading(web, IGPFreemiumActivity.K_LINK_BACK + "/close");
		assertClosedToGame(igp);
	}
}

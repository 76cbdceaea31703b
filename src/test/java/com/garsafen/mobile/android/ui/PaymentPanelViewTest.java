/*
 * Robolectric tests drive PaymentPanelView through a recording subclass. They check the move from
 * splash to panel, the back key in each state, the buy flow, final and native messaging, and
 * failure reports. Load work runs on AsyncTask's serial executor, so settle and hold queue marker
 * tasks there to wait for it or block it. idle runs the main looper now, and later runs it one
 * second ahead. callerHandler records the what codes the panel sends to its caller.
 */
package com.garsafen.mobile.android.ui;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.TextView;

import config.PanelConfig;
import messaging.MessagingPayload;

import java.lang.ref.WeakReference;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class PaymentPanelViewTest {

	static final int BACK = KeyEvent.KEYCODE_BACK;
	Activity activity;
	final List<Integer> caller = new ArrayList<>();
	/**
	 * Only each message's what code is kept, in arrival order on the main looper.
	 */
	final Handler callerHandler = new Handler(Looper.getMainLooper(), m -> caller.add(m.what));

	/**
	 * Each callback is recorded as a string, with the cause appended for finish, so tests can
	 * compare exact sequences.
	 */
	class Rec extends PaymentPanelView {
		final List<String> calls = new ArrayList<>();

		Rec(WeakReference<Context> ref) {
			super(ref, activity.getResources().getDisplayMetrics(), new PanelConfig("Loading", "Paying"), "app7",
					callerHandler);
		}

		public void onLoadFailure() { calls.add("failure"); }
		public void onViewChange() { calls.add("change"); }
		public void onProgressStarted() { calls.add("progress"); }
		public void onBuyPressed() { calls.add("buy"); }
		public void onFinish(TerminationCause c) { calls.add("finish " + c); }
	}

	@Before
	public void setUp() {
		activity = Robolectric.buildActivity(Activity.class).setup().get();
	}

	static void idle() { shadowOf(Looper.getMainLooper()).idle(); }

	/**
	 * Advances the paused main looper clock by one second, running delayed posts that fall due,
	 * such as the wait before the panel replaces the splash.
	 */
	static void later() { shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1000)); }

	/** Lets the load task's background work end, then runs what it posted. */
	static void settle() throws InterruptedException {
		CountDownLatch done = new CountDownLatch(1);
		// The executor is serial, so the marker runs only after every load task queued before it.
		// The 20 second bound fails the test rather than hanging it.
		AsyncTask.SERIAL_EXECUTOR.execute(done::countDown);
		assertTrue(done.await(20, TimeUnit.SECONDS));
		idle();
	}

	/** Holds the load tasks queued after it until the returned gate opens. */
	static CountDownLatch hold() {
		CountDownLatch gate = new CountDownLatch(1);
		// Occupies the serial executor for up to 20 seconds, so load tasks queued after it run
		// only once the gate opens or that time passes. An interrupt is ignored.
		AsyncTask.SERIAL_EXECUTOR.execute(() -> {
			try {
				gate.await(20, TimeUnit.SECONDS);
			} catch (InterruptedException e) {
			}
		});
		return gate;
	}

	static Map<String, MessagingPayload> msg(String key, String text) {
		return Collections.singletonMap(key, new MessagingPayload("T", text, "OK"));
	}

	Rec panel() { return new Rec(new WeakReference<Context>(activity)); }

	/**
	 * Builds a panel, supplies intro messaging, lets the load finish and lets the delay pass, so
	 * the panel shows its web content.
	 */
	Rec shown() throws InterruptedException {
		Rec p = panel();
		p.applyMessaging(msg("intro", "Pay 1"));
		settle();
		later();
		return p;
	}

	static View child(Rec p) { return ((ViewGroup) p.getView()).getChildAt(0); }

	/**
	 * Returns null unless the first child is a group whose own first child is a WebView. That is
	 * how the tests tell the panel from the splash or progress view.
	 */
	static WebView web(Rec p) {
		View c = child(p);
		return c instanceof ViewGroup && ((ViewGroup) c).getChildAt(0) instanceof WebView
				? (WebView) ((ViewGroup) c).getChildAt(0) : null;
	}

	/**
	 * Assumes the first child is a group whose second child is a TextView, as in the splash and
	 * progress views.
	 */
	static String text(Rec p) { return ((TextView) ((ViewGroup) child(p)).getChildAt(1)).getText().toString(); }

	static String last(Rec p) { return p.calls.get(p.calls.size() - 1); }

	/**
	 * handleBackKey returns false for the back key and its effect is posted, so idle runs before
	 * the last callback is read.
	 */
	static String back(Rec p) {
		assertFalse(p.handleBackKey(BACK));
		idle();
		return last(p);
	}

	static void buy(Rec p) {
		((PanelLoadTask.Bridge) shadowOf(web(p)).getJavascriptInterface("boku")).buy();
		idle();
	}

	@Test
	public void splashStaysUntilAllFourReadinessMessagesThenPanelShows() throws Exception {
		// The load finishes before any messaging arrives. The panel then appears only after
		// messaging and a further delay, and reports one view change.
		Rec a = panel();
		settle();
		later();
		assertTrue(a.isAwaitingContent());
		assertEquals("Loading", text(a));
		a.applyMessaging(msg("intro", "Pay 1"));
		idle();
		assertTrue(a.isAwaitingContent());
		later();
		assertFalse(a.isAwaitingContent());
		assertNotNull(web(a));
		assertEquals(Arrays.asList("change"), a.calls);

		// hold queues a blocker ahead of b's load, so messaging and the delay both complete while
		// the load is still pending.
		CountDownLatch gate = hold();
		Rec b = panel();
		b.applyMessaging(msg("intro", "Pay 1"));
		idle();
		later();
		assertTrue(b.isAwaitingContent());
		gate.countDown();
		settle();
		// The load is done but the delay after it has not yet passed, so the splash remains.
		assertTrue(b.isAwaitingContent());
		later();
		assertFalse(b.isAwaitingContent());
		assertNotNull(web(b));
	}

	@Test
	public void backKeyPerViewState() throws Exception {
		Rec p = panel();
		// Keys other than back return true and trigger no callback.
		assertTrue(p.handleBackKey(KeyEvent.KEYCODE_MENU));
		idle();
		assertTrue(p.calls.isEmpty());
		assertEquals("finish USER_TERMINATION_PRE_OPTIN", back(p));

		p = shown();
		WebView wv = web(p);
		assertEquals("finish USER_TERMINATION_PRE_OPTIN", back(p));
		// Leaving from the panel destroys its WebView and empties the container.
		assertTrue(shadowOf(wv).wasDestroyCalled());
		assertEquals(0, ((ViewGroup) p.getView()).getChildCount());

		p = shown();
		wv = web(p);
		buy(p);
		p.calls.clear();
		// After buy, the first back press returns to the same WebView and reports only a view
		// change. A second press ends with the post-optin cause.
		assertFalse(p.handleBackKey(BACK));
		idle();
		assertSame(wv, web(p));
		assertEquals(Arrays.asList("change"), p.calls);
		assertEquals("finish USER_TERMINATION_POST_OPTIN", back(p));

		p = shown();
		// Once a result message has arrived, back ends the flow as a completed transaction.
		p.updateMessaging(msg("result", "Paid"));
		idle();
		assertEquals("finish TRANSACTION_TERMINATION", back(p));
	}

	@Test
	public void buyMovesToProgressWithLatestProgressMessage() throws Exception {
		Rec p = shown();
		WebView wv = web(p);
		p.updateMessaging(msg("progress", "Charging"));
		idle();
		p.calls.clear();
		buy(p);
		assertEquals(Arrays.asList("buy", "change", "progress"), p.calls);
		assertNull(web(p));
		assertEquals("Charging", text(p));
		// The latest progress message set before buying is the one shown. The old WebView is told
		// to switch to the two-button type before it is removed.
		assertEquals("javascript: setMessagingType(\"TwoButtonDialog\");", shadowOf(wv).getLastLoadedUrl());
	}

	@Test
	public void messagingIsAppliedOnceOnReachingFinal() throws Exception {
		Rec p = shown();
		WebView wv = web(p);
		p.calls.clear();
		p.updateMessaging(msg("result", "Paid"));
		// After exactly one posted task, the result messaging has already reached the page's
		// script. The change callback is checked only after the remaining tasks run.
		shadowOf(Looper.getMainLooper()).runOneTask();
		assertTrue(shadowOf(wv).getLastLoadedUrl().startsWith("javascript: handleMessaging({\"result\""));
		idle();
		assertEquals(Arrays.asList("change"), p.calls);
		String url = shadowOf(wv).getLastLoadedUrl();
		// Once the flow is final, further result or native messaging is ignored: no new script, no
		// callback and no dialog.
		p.updateMessaging(msg("result", "Again"));
		p.updateMessaging(msg("native", "Again"));
		idle();
		assertEquals(url, shadowOf(wv).getLastLoadedUrl());
		assertEquals(Arrays.asList("change"), p.calls);
		assertNull(ShadowDialog.getLatestDialog());
	}

	@Test
	public void nativeDialogEndsTheFlowThroughItsButton() throws Exception {
		Rec p = shown();
		p.calls.clear();
		p.updateMessaging(msg("native", "Refused"));
		idle();
		AlertDialog d = (AlertDialog) ShadowDialog.getLatestDialog();
		assertTrue(d.isShowing());
		// The dialog cannot be dismissed by back or by an outside tap, so its button is the only
		// way out. The panel view stays empty while the dialog shows.
		assertFalse(shadowOf(d).isCancelable());
		assertEquals(0, ((ViewGroup) p.getView()).getChildCount());
		assertEquals(Arrays.asList("change"), p.calls);
		d.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		idle();
		assertEquals("finish TRANSACTION_TERMINATION", last(p));
	}

	@Test
	public void finishCancelsTheLoadAndReportsItsCause() throws Exception {
		// The load is held so that back is pressed while still loading. The later completion must
		// neither show the panel nor add callbacks after the finish.
		CountDownLatch gate = hold();
		Rec p = panel();
		p.applyMessaging(msg("intro", "Pay 1"));
		assertEquals("finish USER_TERMINATION_PRE_OPTIN", back(p));
		gate.countDown();
		settle();
		later();
		assertEquals(Arrays.asList("change", "finish USER_TERMINATION_PRE_OPTIN"), p.calls);
		assertEquals(0, ((ViewGroup) p.getView()).getChildCount());
	}

	@Test
	public void failuresReachTheCaller() throws Exception {
		WeakReference<Context> ref = new WeakReference<Context>(activity);
		// The context reference is cleared before the load runs, so the load reports a failure to
		// the panel and nothing reaches the caller handler.
		Rec gone = new Rec(ref);
		ref.clear();
		settle();
		assertEquals(Arrays.asList("failure"), gone.calls);
		assertTrue(caller.isEmpty());

		Rec early = panel();
		// A result message that arrives before any content has shown is passed to the caller with
		// what code 307.
		early.updateMessaging(msg("result", "Paid"));
		idle();
		assertEquals(Arrays.asList(307), caller);
	}
}

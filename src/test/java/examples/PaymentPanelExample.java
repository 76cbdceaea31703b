/*
 * A runnable example, not a test with assertions. It builds a PaymentPanelView subclass in a
 * Robolectric activity, applies one messaging entry, waits for the content to load, prints the
 * state before and after, and renders the window to a PNG under target. The hooks only print, so
 * the console shows the order in which the panel calls them.
 */
package examples;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;

import com.garsafen.mobile.android.ui.PaymentPanelView;
import com.garsafen.mobile.android.ui.TerminationCause;

import config.PanelConfig;
import messaging.MessagingPayload;

import java.io.FileOutputStream;
import java.lang.ref.WeakReference;
import java.time.Duration;
import java.util.Collections;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * The payment panel as its SDK's caller uses it. Run: mvn -q test -Dtest=PaymentPanelExample
 */
@RunWith(RobolectricTestRunner.class)
public class PaymentPanelExample {

	/**
	 * The panel gets a weak reference to the activity, its display metrics, the two progress
	 * texts, an app id and the caller's handler.
	 */
	static class Panel extends PaymentPanelView {
		Panel(Activity a, Handler h) {
			super(new WeakReference<Context>(a), a.getResources().getDisplayMetrics(),
					new PanelConfig("Connecting to payment...", "Processing payment..."), "example-app", h);
		}

		public void onLoadFailure() { System.out.println("hook: load failure"); }
		public void onViewChange() { System.out.println("hook: view change"); }
		public void onProgressStarted() { System.out.println("hook: progress"); }
		public void onBuyPressed() { System.out.println("hook: buy"); }
		public void onFinish(TerminationCause c) { System.out.println("hook: finish " + c); }
	}

	static void print(String when, Panel p) {
		// It assumes the view and its first child are both ViewGroups. The view counts as loaded
		// when the innermost child is a WebView.
		View shown = ((ViewGroup) p.getView()).getChildAt(0);
		System.out.println(when + ": awaiting content " + p.isAwaitingContent() + ", showing "
				+ (((ViewGroup) shown).getChildAt(0) instanceof WebView ? "panel" : "splash"));
	}

	@Test
	public void run() throws Exception {
		Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
		// Returning true marks each message as handled, so the handler only prints what the panel
		// sends.
		Handler caller = new Handler(Looper.getMainLooper(), m -> {
			System.out.println("caller got " + m.what);
			return true;
		});
		Panel panel = new Panel(activity, caller);
		// Messaging is applied before the view is attached.
		panel.applyMessaging(Collections.singletonMap("offer",
				new MessagingPayload("Gold pack", "100 gold for 6 CNY", "Buy")));
		activity.setContentView(panel.getView());
		print("started", panel);
		// At most 200 rounds of a 100 ms real sleep, for loading off the main thread, and a 100 ms
		// looper advance, for posted and delayed messages. If time runs out, "loaded" is still
		// printed, with awaiting still true.
		for (int i = 0; i < 200 && panel.isAwaitingContent(); i++) {
			Thread.sleep(100);
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
		}
		print("loaded", panel);
		View root = activity.getWindow().getDecorView();
		// createBitmap throws if the decor view has not been laid out and its width or height is
		// 0.
		Bitmap screen = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
		root.draw(new Canvas(screen));
		// The stream is closed by try-with-resources; a missing target folder makes the open fail.
		try (FileOutputStream out = new FileOutputStream("target/payment-panel.png")) {
			screen.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		System.out.println("screen -> target/payment-panel.png");
	}
}

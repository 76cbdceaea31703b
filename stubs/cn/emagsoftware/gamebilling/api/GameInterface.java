package cn.emagsoftware.gamebilling.api;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.util.Log;
import android.widget.Toast;

import cn.emagsoftware.gamebilling.view.GameExitView;

/**
 * Stand-in for China Mobile's game billing SDK, whose service cannot be had here. Billing answers
 * unpaid; only a test's own call to setPaidForTest may make it answer paid.
 */
public class GameInterface {

	public interface GameExitCallback {
		void onConfirmExit();

		void onCancelExit();
	}

	public interface AnimationCompleteCallback {
		void onAnimationCompleted(boolean isMusicEnabled);
	}

	public interface BillingCallback {
		void onBillingSuccess();

		void onBillingFail();

		void onUserOperCancel();
	}

	private static final String TAG = "GameInterface";
	private static Activity s_activity;
	private static boolean s_paid = false;

	public static void initializeApp(Activity activity, String gameName, String company, String phone) {
		Log.i(TAG, "initializeApp " + gameName + ", " + company + ", " + phone);
		s_activity = activity;
	}

	/**
	 * Asks the player to confirm leaving the game, in a dialog on the initialized activity.
	 */
	public static void exit(final GameExitCallback callback) {
		s_activity.runOnUiThread(new Runnable() {
			public void run() {
				final AlertDialog[] dialog = new AlertDialog[1];
				GameExitView view = new GameExitView(s_activity, new GameExitCallback() {
					public void onConfirmExit() {
						dialog[0].dismiss();
						callback.onConfirmExit();
					}

					public void onCancelExit() {
						dialog[0].dismiss();
						callback.onCancelExit();
					}
				}, false);
				dialog[0] = new AlertDialog.Builder(s_activity).setView(view).setCancelable(false).create();
				dialog[0].show();
			}
		});
	}

	public static void viewMoreGames(Context context) {
		Log.i(TAG, "viewMoreGames");
		Toast.makeText(context, "More games", Toast.LENGTH_SHORT).show();
	}

	/**
	 * Bills the item of the given billing code: unpaid unless a test has said otherwise.
	 */
	public static void doBilling(boolean useSms, boolean isRepeated, String billingIndex, BillingCallback callback) {
		Log.i(TAG, "doBilling " + billingIndex + " paid=" + s_paid);
		if (s_paid)
			callback.onBillingSuccess();
		else
			callback.onBillingFail();
	}

	/**
	 * For tests only: what doBilling answers from now on.
	 */
	public static void setPaidForTest(boolean paid) {
		s_paid = paid;
	}
}

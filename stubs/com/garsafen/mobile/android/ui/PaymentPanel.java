package com.garsafen.mobile.android.ui;

import android.view.View;

import java.util.Map;

import messaging.MessagingPayload;

/**
 * Stand-in for the payment panel of a mobile payment provider's SDK, whose billing service cannot
 * be had here. The caller hands in a subclass of PaymentPanelView that implements the hooks.
 */
public interface PaymentPanel {

	View getView();

	/**
	 * @return false if the key was consumed, true if it is to propagate
	 */
	boolean handleBackKey(int keyCode);

	void applyMessaging(Map<String, MessagingPayload> dialogInfo);

	void updateMessaging(Map<String, MessagingPayload> dialogInfo);

	boolean isAwaitingContent();

	/** The panel content could not be loaded. */
	void onLoadFailure();

	/** The panel is about to show another view. */
	void onViewChange();

	/** The progress panel is about to be shown. */
	void onProgressStarted();

	/** The user pressed Buy in the panel. */
	void onBuyPressed();

	/** The flow ended, for the given cause. */
	void onFinish(TerminationCause cause);
}

package com.garsafen.mobile.android.ui;

/**
 * Stand-in (payment SDK): what the payment panel shows.
 */
public enum ViewState {
	SPLASH, PAYMENT_PANEL, PROGRESS, PROGRESS_INTERRUPTION_DIALOG, FINAL
}

package com.garsafen.mobile.android.ui;

/**
 * Stand-in (payment SDK): why the payment flow ended.
 */
public enum TerminationCause {
	USER_TERMINATION_PRE_OPTIN, USER_TERMINATION_POST_OPTIN, TRANSACTION_TERMINATION
}

/*
 * Declares an empty interface with no constants or methods.
 */
package com.solsatra.android.GAND.GloftD3HP.billing.common;

public interface Constants {
}

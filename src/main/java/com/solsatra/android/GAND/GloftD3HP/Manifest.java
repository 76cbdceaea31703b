/*
 * Holds the app's custom C2D_MESSAGE permission name as a constant.
 */
package com.solsatra.android.GAND.GloftD3HP;

public final class Manifest
{
    public static final class permission
    {
        public static final String C2D_MESSAGE = "com.solsatra.android.GAND.GloftD3HP.permission.C2D_MESSAGE";
    }
}

/*
 * Subclasses the platform GL view so that each new instance asks for its EGL context to be kept
 * across pauses. Every window focus change is copied into a static flag before the platform
 * handles the change.
 */
package com.solsatra.android.GAND.GloftD3HP;

import android.content.Context;

/**
 * The platform's GLSurfaceView with the two flags the game reads.
 */
public class GLSurfaceView extends android.opengl.GLSurfaceView {

	/**
	 * Follows window focus; frames step only while it is true. True before any focus event.
	 */
	public static boolean sbIsFocus = true;

	/**
	 * The view keeps its EGL context across pauses, so losing and regaining focus only pauses and
	 * resumes the game.
	 */
	public static boolean s_bKeepContext = true;

	public GLSurfaceView(Context context) {
		super(context);
		// The flag is read once, here, so changing s_bKeepContext affects only views that are
		// built afterwards.
		setPreserveEGLContextOnPause(s_bKeepContext);
	}

	@Override
	public void onWindowFocusChanged(boolean hasFocus) {
		sbIsFocus = hasFocus;
		super.onWindowFocusChanged(hasFocus);
	}
}

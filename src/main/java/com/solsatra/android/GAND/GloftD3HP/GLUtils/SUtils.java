/*
 * Keeps one process-wide Context, which setContext stores and getContext and the preference helper
 * read. Also offers whole-file UTF-8 read and write helpers that absorb I/O failures instead of
 * throwing.
 */
package com.solsatra.android.GAND.GloftD3HP.GLUtils;

import android.content.Context;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * Holds the context the static helpers work with, and small preference and file helpers.
 */
public class SUtils {

	private static Context s_context;

	public static void setContext(Context context) {
		s_context = context;
	}

	public static Context getContext() {
		return s_context;
	}

	/**
	 * Returns the literal "" when the key is absent or no context is held.
	 */
	public static String getPreferenceString(String key, String prefsName) {
		// The guard lets callers run before setContext without a NullPointerException.
		if (s_context == null)
			return "";
		return s_context.getSharedPreferences(prefsName, Context.MODE_PRIVATE).getString(key, "");
	}

	/**
	 * The whole file as text, or null when it cannot be read.
	 */
	public static String ReadFile(String path) {
		try {
			FileInputStream in = new FileInputStream(path);
			try {
				// readAllBytes reads to the end of the stream, and the finally closes the stream
				// on both the return path and the failure path.
				return new String(in.readAllBytes(), "UTF-8");
			} finally {
				in.close();
			}
		} catch (IOException e) {
			return null;
		}
	}

	/**
	 * Writes text as the whole file, creating its folder; a failure is only printed.
	 */
	public static void WriteFile(String path, String text) {
		try {
			// mkdirs returns false when the folder already exists, and that result is ignored. The
			// stream below is not in append mode, so any earlier content is replaced.
			new File(path).getParentFile().mkdirs();
			FileOutputStream out = new FileOutputStream(path);
			try {
				out.write(text.getBytes("UTF-8"));
			} finally {
				out.close();
			}
		} catch (IOException e) {
			e.printStackTrace();
		}
	}
}

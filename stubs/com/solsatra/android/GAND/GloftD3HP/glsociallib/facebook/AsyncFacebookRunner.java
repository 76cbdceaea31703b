package com.solsatra.android.GAND.GloftD3HP.glsociallib.facebook;

import android.os.Bundle;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.net.MalformedURLException;

/**
 * Stand-in for the Facebook client's asynchronous graph requests. There is no Facebook service
 * here: each request fails on its own thread with an IOException, unless a test's own call to
 * answerForTest has given the next answer.
 */
public class AsyncFacebookRunner {

	public interface RequestListener {
		void onComplete(String response, Object state);

		void onIOException(IOException e, Object state);

		void onFileNotFoundException(FileNotFoundException e, Object state);

		void onMalformedURLException(MalformedURLException e, Object state);

		void onFacebookError(FacebookError e, Object state);
	}

	private static String s_answer = null;
	private static String s_lastPath = null;
	private static Bundle s_lastParameters = null;

	/**
	 * The facebook argument is ignored; the Facebook SDK's runner makes its requests through it.
	 */
	public AsyncFacebookRunner(Facebook facebook) {
	}

	/**
	 * For tests only: the answer the next request gets.
	 */
	public static void answerForTest(String answer) {
		s_answer = answer;
	}

	/**
	 * For tests only: the graph path and the parameters of the last request.
	 */
	public static String lastPathForTest() {
		return s_lastPath;
	}

	public static Bundle lastParametersForTest() {
		return s_lastParameters;
	}

	public void request(Bundle parameters, RequestListener listener, Object state) {
		request(null, parameters, "GET", listener, state);
	}

	public void request(String graphPath, Bundle parameters, RequestListener listener, Object state) {
		request(graphPath, parameters, "GET", listener, state);
	}

	/**
	 * httpMethod is ignored, and no FileNotFound, MalformedURL or Facebook error is ever reported,
	 * unlike the SDK's runner.
	 */
	public void request(String graphPath, Bundle parameters, String httpMethod, final RequestListener listener,
			final Object state) {
		final String answer = s_answer;
		s_answer = null;
		s_lastPath = graphPath;
		s_lastParameters = parameters;
		new Thread() {
			public void run() {
				if (answer != null)
					listener.onComplete(answer, state);
				else
					listener.onIOException(new IOException("no Facebook service"), state);
			}
		}.start();
	}
}

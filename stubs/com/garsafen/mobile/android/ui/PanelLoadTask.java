package com.garsafen.mobile.android.ui;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Handler;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;
import android.widget.LinearLayout;

import java.lang.ref.WeakReference;

/**
 * Stand-in (payment SDK): loads the panel content. No payment server is reached: the panel page
 * is built here, with a script bridge ("boku") through which its Buy and Wait buttons and its
 * resize request reach the view. Reports the panel layout (1), its web view (2) and the end of
 * loading (4), or a failure (8) when the host is gone.
 */
public class PanelLoadTask extends AsyncTask<String, String, String> {

	private static final String PAGE = "<html><body><div id='m'></div>"
			+ "<button id='buy' disabled onclick='boku.buy()'>Buy</button><script>"
			+ "function handleMessaging(m){var t='';for(var k in m)t+=m[k].title+': '+m[k].message+'<br>';"
			+ "document.getElementById('m').innerHTML=t;}"
			+ "function setBuyButtonEnabled(e){document.getElementById('buy').disabled=!e;}"
			+ "function setMessagingType(t){document.getElementById('m').innerHTML+="
			+ "\"<button onclick='boku.waitForResult()'>Wait</button>\";}"
			+ "function handleResizeRequest(){boku.resize(document.body.scrollWidth,document.body.scrollHeight);}"
			+ "</script></body></html>";

	private final WeakReference<Context> mContextRef;
	private final Handler mViewHandler;
	private final String mAppId;

	public PanelLoadTask(WeakReference<Context> contextRef, Handler viewHandler, ScreenProfile profile, String appId,
			Handler callerHandler) {
		mContextRef = contextRef;
		mViewHandler = viewHandler;
		mAppId = appId;
	}

	@Override
	protected String doInBackground(String... params) {
		return PAGE.replace("<body>", "<body data-app='" + mAppId + "'>");
	}

	@Override
	protected void onPostExecute(String page) {
		Context ctx = mContextRef.get();
		if (ctx == null) {
			mViewHandler.obtainMessage(8).sendToTarget();
			return;
		}
		LinearLayout layout = new LinearLayout(ctx);
		WebView wv = new WebView(ctx);
		wv.getSettings().setJavaScriptEnabled(true);
		wv.addJavascriptInterface(new Bridge(), "boku");
		layout.addView(wv);
		wv.loadDataWithBaseURL(null, page, "text/html", "utf-8", null);
		mViewHandler.obtainMessage(1, layout).sendToTarget();
		mViewHandler.obtainMessage(2, wv).sendToTarget();
		mViewHandler.obtainMessage(4).sendToTarget();
	}

	/**
	 * What the panel page calls.
	 */
	public class Bridge {
		@JavascriptInterface
		public void buy() {
			mViewHandler.obtainMessage(21).sendToTarget();
		}

		@JavascriptInterface
		public void waitForResult() {
			mViewHandler.obtainMessage(22).sendToTarget();
		}

		@JavascriptInterface
		public void resize(int width, int height) {
			mViewHandler.obtainMessage(45, new PanelSize(width, height)).sendToTarget();
		}
	}
}

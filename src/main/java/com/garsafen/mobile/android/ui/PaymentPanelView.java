package com.garsafen.mobile.android.ui;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.net.UrlQuerySanitizer;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ViewAnimator;

import config.PanelConfig;
import display.DensityResolver;
import progress.ProgressPanel;
import progress.ProgressPanelFactory;
import messaging.MessagingPayload;
import logging.BokuLog;

import java.lang.ref.WeakReference;
import java.util.Map;

/**
 * View component of the Boku payment panel.
 */
public abstract class PaymentPanelView implements PaymentPanel {
	private static final UrlQuerySanitizer.IllegalCharacterValueSanitizer illegalCharacterSanitizer
			= new UrlQuerySanitizer.IllegalCharacterValueSanitizer(1013);

	// Layout holding the payment panel web view.
	private LinearLayout pLayout;

	// Content to be loaded into the web view via javascript.
	private String initUrl;

	// Control panel view.
    private ViewAnimator animator;

    // Controller for message display via javascript.
    private MessagingController msgController;

    // Reference to the hosting context.
    private WeakReference<Context> contextRef;

    // Panel size estimation by device type.
    private ScreenProfile deviceProfile;

    // WebView instance for rendering the payment panel web js to the device.
    private WebView wv;

    // Track initialization processes that the view is waiting on.
    private int readyCount;

    // The progress panel currently in view.
	private ProgressPanel progressPanel;

	// Track progress messaging updates prior to initialization of the progress panel.
	private String progressMsg;

	// Handler for view changes, running on the main looper.
	private Handler handler;

	private DisplayMetrics dm;

	// Track view state.
	private ViewState viewState = ViewState.SPLASH;

	private AsyncTask<String, String, String> loadTask;

    /**
     * Shows the splash panel and starts loading the payment panel content.
     */
    public PaymentPanelView(WeakReference<Context> ctxRef, DisplayMetrics dm, PanelConfig pc, String appId, Handler handler){
    	contextRef = ctxRef;
    	this.dm = dm;
	    this.readyCount = 0;
	    Context ctx = contextRef.get();

	    animator = new ViewAnimator(ctx);
	    // Transparent, so the host shows through around the panels.
	    animator.setBackgroundColor(Color.TRANSPARENT);
	    this.handler = new ViewHandler(ctx.getMainLooper(),
			    new WeakReference<PaymentPanelView>(this), handler);

	    // Profile sizing uses the shorter screen side, so both orientations give the same result.
	    // A 720x1280 display passes 720.
	    deviceProfile = ScreenProfile.forScreen((new DensityResolver(Integer.valueOf(Build.VERSION.SDK)))
					    .create().resolve(dm),
			    dm.widthPixels < dm.heightPixels ? dm.widthPixels : dm.heightPixels);
	    BokuLog.debug("Boku View", "Providing screen details for " + deviceProfile + " device.");

	    View progressPanelView = ProgressPanelFactory.create(ctx, pc.getSplashMessage(), deviceProfile).getView();
	    // The splash panel is the animator's only child until the first view change replaces it.
	    animator.addView(progressPanelView);

	    msgController = new MessagingController(this, this.handler, illegalCharacterSanitizer);
	    progressMsg = pc.getProgressMessage();

	    // The load task starts last, after the handler and messaging controller it relies on
	    // exist.
	    loadTask = new PanelLoadTask(ctxRef, this.handler, deviceProfile, appId, handler);
	    loadTask.execute("");
    }

	@Override
	public final View getView(){
    	return animator;
    }

	/**
	 * Resize the payment panel.
	 */
	protected final void resizePanel(int w, int h){
		// Reset layout of the panel being resized.
		LinearLayout.LayoutParams llp = new LinearLayout.LayoutParams(w, h);
		pLayout.updateViewLayout(wv, llp);

		// Reset layout of the animator containing the panel being resized.
		ViewAnimator.LayoutParams lp = new FrameLayout.LayoutParams(w, h);
		animator.updateViewLayout(pLayout, lp);
	}

	/**
	 * Handle key events.
	 *
	 * The only handled key event is the 'Back' key. Once detected, a message is sent to the
	 * view handler according to the current view state.
	 *
	 * @return false if the key was consumed, true otherwise
	 */
	@Override
	public final boolean handleBackKey(int keyCode){
		// Only the back key is consumed. Any other key code returns true and propagates.
		boolean propagate = true;
		if(keyCode == KeyEvent.KEYCODE_BACK){
			BokuLog.debug("Boku View", "Caught back key during view state: " + viewState);

			// Back before opt-in, on splash or panel, ends the flow as a pre-opt-in termination.
			// During progress, the first back only opens the in-panel dialog, and a second back
			// ends it as post-opt-in.
			switch(viewState){
				case SPLASH:
					handler.obtainMessage(50,
							TerminationCause.USER_TERMINATION_PRE_OPTIN).sendToTarget();
					break;
				case PAYMENT_PANEL:
					handler.obtainMessage(50,
							TerminationCause.USER_TERMINATION_PRE_OPTIN).sendToTarget();
					break;
				case PROGRESS:
					// Show the interruption dialog inside the panel.
					handler.obtainMessage(33).sendToTarget();
					break;
				case PROGRESS_INTERRUPTION_DIALOG:
					handler.obtainMessage(50,
							TerminationCause.USER_TERMINATION_POST_OPTIN).sendToTarget();
					break;
				case FINAL:
					handler.obtainMessage(50,
							TerminationCause.TRANSACTION_TERMINATION).sendToTarget();
					break;
				default:
					Log.w("Boku View", "Unknown view state setting: " + viewState);
					break;
			}

			// The back key has been handled here and is not to be propagated.
			propagate = false;
		}

		return propagate;
	}

	/**
	 * Apply messaging content from Boku to the messaging system within the view.
	 */
	@Override
	public final void applyMessaging(Map<String, MessagingPayload> dialogInfo){
		if(dialogInfo != null) msgController.applyMessaging(dialogInfo);
	}

	/**
	 * Update messaging content with more recent contents from Boku.
	 */
	@Override
	public final void updateMessaging(Map<String, MessagingPayload> dialogInfo){
		if(dialogInfo != null) msgController.updateMessaging(dialogInfo);
	}

	/**
	 * @return whether the splash view is still shown or the panel web view is not created yet
	 */
	@Override
	public final boolean isAwaitingContent(){
		// True until the panel is shown, or while the web view has not been delivered.
		return viewState == ViewState.SPLASH || wv == null;
	}

	static final class ViewHandler extends Handler{
        private WeakReference<PaymentPanelView> panelViewRef;
	    private Handler payPanelHandler;

	    public ViewHandler(Looper loop, WeakReference<PaymentPanelView> containerRef,
			    Handler callerHandler){
            super (loop);
            panelViewRef = containerRef;
            this.payPanelHandler = callerHandler;
        }

		/**
		 * Messages sent after the view is collected are dropped. The handler keeps only a weak
		 * reference, so queued or delayed messages do not keep the view alive.
		 */
		@Override
		public final void handleMessage(Message msg){
			try{
				if(panelViewRef == null){
					BokuLog.debug("Boku View", "View Handler Reference Null");
					return;
				}

				PaymentPanelView view = panelViewRef.get();
				if(view == null){
					BokuLog.debug("Boku View", "View Handler Null");
					return;
				}

				switch(msg.what){
					case 1:
						BokuLog.debug("Boku View", "Panel view created.");
						view.pLayout = (LinearLayout) msg.obj;
						view.readyCount++;
						// Messages 1, 2, 4 and 5 each add one to readyCount, in any order. The
						// fourth arrival makes it exceed 3 and sends 6. A repeated event would
						// push the count past 3 again and send another 6.
						if(view.readyCount > 3) obtainMessage(6).sendToTarget();
						break;
					case 2:
						BokuLog.debug("Boku View", "Panel web view created.");
						view.wv = (WebView) msg.obj;
						view.readyCount++;
						if(view.readyCount > 3) obtainMessage(6).sendToTarget();
						break;
					case 4:
						BokuLog.debug("Boku View", "Panel content loading complete.");
						view.readyCount++;
						if(view.readyCount > 3) obtainMessage(6).sendToTarget();
						break;
					case 8:
						BokuLog.debug("Boku View", "Panel content loading failure.");
						view.onLoadFailure();
						break;
					case 5:
						// msg.obj is placed unquoted into the script call, so it must already be a
						// valid JavaScript expression such as a JSON object.
						view.initUrl = "javascript: handleMessaging(" + (String) msg.obj + ");";
						BokuLog.debug("Boku View", "Setting panel initialization url: "
								+ view.initUrl);
						view.readyCount++;
						if(view.readyCount > 3) obtainMessage(6).sendToTarget();
						break;
					case 6:
						BokuLog.debug("Boku View", "Payment panel ready.");

						// Avoid loading the panel html/javascript if processing has already
						// finished.
						if(view.viewState != ViewState.FINAL){
							view.wv.loadUrl(view.initUrl);
							view.wv.loadUrl("javascript: setBuyButtonEnabled(true);");

							// Display the panel content after allowing a brief period for the
							// content to render.
							// The 1000 ms delay lets the web content render before the splash is
							// swapped for the panel.
							sendMessageDelayed(obtainMessage(7), 1000);
						}
						break;
					case 7:
						view.viewState = ViewState.PAYMENT_PANEL;
						obtainMessage(31,
								view.deviceProfile.getLayoutParams(ViewState.PAYMENT_PANEL)).sendToTarget();
						break;
					case 31:
						BokuLog.debug("Boku View", "View change - Boku Panel");
						view.onViewChange();

						// Resize and refill the animator with the provided panel view.
						view.animator.removeAllViews();
						ViewGroup.LayoutParams lp = (ViewGroup.LayoutParams) msg.obj;
						// With no layout params given, the animator's default params are used.
						if(lp != null) view.animator.addView(view.pLayout, lp);
						else view.animator.addView(view.pLayout);

						// Ask the web content to request a resize.
						obtainMessage(44).sendToTarget();
						break;
					case 41:
						BokuLog.debug("Boku View", "Apply Boku panel messaging.");

						// Messaging is applied only once, on reaching the final view state.
						if(view.viewState != ViewState.FINAL){
							// FINAL is set before the script runs, so a repeated 41 or a later 43
							// is ignored. Coming from the interruption dialog, the panel keeps the
							// dialog's layout instead of being laid out again.
							ViewState priorViewState = view.viewState;
							view.viewState = ViewState.FINAL;
							String json = (String) msg.obj;

							BokuLog.debug("Boku View", "Applying panel messaging via JSON: "
									+ json);
							view.wv.loadUrl("javascript: handleMessaging(" + json + ");");

							// Resize and refill the animator with the provided panel view.
							if(priorViewState != ViewState.PROGRESS_INTERRUPTION_DIALOG){
								obtainMessage(31,
										view.deviceProfile.getLayoutParams(ViewState.FINAL)).sendToTarget();
							}
						}
						break;
					case 43:
						BokuLog.debug("Boku View", "Apply native dialog messaging.");

						if(view.viewState != ViewState.FINAL){
							view.viewState = ViewState.FINAL;
							// The native dialog ends the flow. Loading stops here, and the
							// non-cancelable dialog can only finish through its button. With no
							// context left, termination is reported at once.
							view.loadTask.cancel(true);
							NativeDialogInfo copy = (NativeDialogInfo) msg.obj;

							Context ctx = view.contextRef.get();
							if(ctx != null){
								AlertDialog.Builder buttonBuilder = new AlertDialog.Builder(ctx);

								buttonBuilder.setTitle(copy.getTitle());

								buttonBuilder.setIcon(android.R.drawable.ic_dialog_alert);

								buttonBuilder.setMessage(copy.getMessage());
								buttonBuilder.setCancelable(false);

								DialogInterface.OnClickListener listener = new DialogInterface.OnClickListener() {
									@Override
									public final void onClick(DialogInterface dialog, int which){
										obtainMessage(50,
												TerminationCause.TRANSACTION_TERMINATION)
												.sendToTarget();
									}
								};
								buttonBuilder.setPositiveButton(copy.getButtonText(), listener);

								AlertDialog dialog = buttonBuilder.create();
								obtainMessage(34, dialog).sendToTarget();
							}else{
								obtainMessage(50,
										TerminationCause.TRANSACTION_TERMINATION).sendToTarget();
							}
						}
						break;
					case 32:
						BokuLog.debug("Boku View", "View change - Progress");
						view.viewState = ViewState.PROGRESS;

						// Create a new progress panel with the latest progress messaging.
						Context ctx = view.contextRef.get();
						if(ctx != null){
							view.progressPanel = ProgressPanelFactory.create(ctx, view.progressMsg,
									view.deviceProfile);
						}

						view.onViewChange();

						// Resize and refill the animator with the provided progress panel
						// view.
						view.animator.removeAllViews();

						// Subclass hook, called after the old views are removed and before the
						// progress panel is added.
						view.onProgressStarted();

						view.animator.addView(view.progressPanel.getView());

						view.wv.loadUrl("javascript: setMessagingType(\"" +
								MessagingController.MessagingType.TwoButtonDialog + "\");");
						break;
					case 33:
						BokuLog.debug("Boku View", "View change - Panel dialog");

						// Show the interruption dialog inside the panel.
						view.wv.loadUrl("javascript: setMessagingType(\"" +
								MessagingController.MessagingType.TwoButtonDialog + "\");");
						view.viewState = ViewState.PROGRESS_INTERRUPTION_DIALOG;
						obtainMessage(31,
								view.deviceProfile.getLayoutParams(ViewState.PROGRESS_INTERRUPTION_DIALOG))
								.sendToTarget();
						break;
					case 34:
						BokuLog.debug("Boku View", "View change - Native Dialog");

						view.onViewChange();

						view.animator.removeAllViews();

						AlertDialog dialog = (AlertDialog) msg.obj;
						dialog.show();
						break;
					case 45:
						PanelSize ps = (PanelSize) msg.obj;
						BokuLog.debug("Boku View", "Executing panel resize to: "
								+ ps.getWidth() + "x" + ps.getHeight());
						view.resizePanel(ps.getWidth(), ps.getHeight());
						break;
					case 21:
						BokuLog.debug("Boku View", "User pressed Buy.");

						view.onBuyPressed();

						// Display the progress panel.
						obtainMessage(32).sendToTarget();

						break;
					case 22:
						BokuLog.debug("Boku View", "User pressed Wait.");

						// Display the progress panel.
						obtainMessage(32).sendToTarget();

						break;
					case 44:
						view.wv.loadUrl("javascript: handleResizeRequest();");
						break;
					case 42:
						BokuLog.debug("Boku View", "Apply progress messaging.");
						String progressMsg = (String) msg.obj;
						if(view.progressPanel != null) view.progressPanel.setMessage(progressMsg);
						// Stored even when no progress panel exists yet, so the next panel created
						// by 32 shows it.
						view.progressMsg = progressMsg;
						break;
					case 50:
						BokuLog.debug("Boku View", "ViewChange - Finish");

						// Cancel the asynchronous panel load task.
						view.loadTask.cancel(true);

						// Clear all remaining messages.
						removeMessages(1);
						removeMessages(2);
						removeMessages(4);
						removeMessages(5);
						removeMessages(6);
						removeMessages(7);
						removeMessages(8);
						removeMessages(21);
						removeMessages(22);
						removeMessages(31);
						removeMessages(32);
						removeMessages(33);
						removeMessages(34);
						removeMessages(41);
						removeMessages(42);
						removeMessages(43);
						removeMessages(44);
						removeMessages(45);
						removeMessages(50);

						view.onViewChange();
						view.animator.removeAllViews();

						// Clean up the webview.
						if(view.wv != null) view.wv.destroy();

						// Report the termination cause.
						TerminationCause cause = (TerminationCause) msg.obj;
						view.onFinish(cause);
						break;
					default:
						Log.w("Boku View", "Unknown AnimatorHandler message: " + msg.what);
						break;
				}
			}catch(Exception ex){
				// Any exception while handling a message is logged and reported to the caller's
				// handler as 307 instead of reaching the main looper.
				Log.d("Boku View", "Uncaught Throwable", ex);
				payPanelHandler.obtainMessage(307).sendToTarget();
			}
		}
	}
}

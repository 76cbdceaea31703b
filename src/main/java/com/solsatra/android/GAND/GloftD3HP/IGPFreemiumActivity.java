/*
 * Shows an in-game offer page in a WebView over a per-language background image with a close
 * button, and hands control back to GLGame when the screen is closed, backed out of, or sent to
 * the back-signal URL. onCreate measures the display, builds the views into shared static fields
 * and calls startIGP, which fills the URL template and lays out the views scaled from an 800x480
 * design. The WebViewClient sends links to other apps, to the browser or back to the game, and
 * shows a spinner while pages load. A phone-state listener hides the task during calls and
 * relaunches the game after one; onDestroy releases the static views.
 */
package com.solsatra.android.GAND.GloftD3HP;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.net.Uri;
import android.net.http.SslError;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.provider.Settings;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;
import android.view.Display;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.webkit.SslErrorHandler;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageButton;
import android.widget.RelativeLayout;

import com.solsatra.android.GAND.GloftD3HP.GLUtils.SUtils;

import java.lang.reflect.Method;
import java.util.List;
import java.util.Locale;

public class IGPFreemiumActivity extends Activity {
    ProgressDialog dialog = null;
    /**
     * Set true once the screen is built and set false on each path that leaves for GLGame through
     * the close button or back handling.
     */
    public static boolean gIsRunning = false;
    /**
     * Decided in onPageStarted from the URL being loaded; while true, the Back key steps back
     * through the WebView history instead of leaving the screen.
     */
    public static boolean bHasGoBack = false;
    /**
     * Index into the three per-language tables below; onCreate falls back to it when the intent
     * carries no extras, and clamps it to a valid index.
     */
    public static int currentLanguage = 0;
    /**
     * Copied into m_allowResumeAfterCall when a call starts ringing, so the game is relaunched
     * after the call only if this screen had focus at that moment.
     */
    public static boolean sb_isFocus = false;
    public static WebView mWebView;
    public static RelativeLayout mView;
    public static RelativeLayout backgroundView;
    public static ImageButton closeButton;
    /**
     * Taken from the "nolostcontext" extra and cleared by onPause, so only the first resume after
     * launch can keep this screen; any later resume hands over to GLGame.
     */
    public static int checknolostcontext = 0;
    public static TelephonyManager m_TelephonyManager = null;
    /**
     * Defaults until onCreate reads the real display; the SCALE values are ratios of the real size
     * to the 800x480 design size.
     */
    static int SCR_W = 800, SCR_H = 480;
    static float SCALE_X, SCALE_Y;
    /**
     * startIGP swaps every placeholder word in this template, and because String.replace
     * substitutes all occurrences, both VERSION slots get the same value.
     */
    public static String K_LINK_IGP_TEMPLATE = "https://ingameads.publisher.example/redir/freemium/hdfreemium.php?from=GAME_CODE&country=COUNTRY_DETECTED&lg=LANG&udid=UDIDPHONE&ver=VERSION&d=DEVICE&f=FIRMWARE&game_ver=VERSION";
    public static String K_LINK_IGP = "";
    /**
     * A page that navigates to a URL starting with this prefix closes the screen instead of
     * loading it.
     */
    public static String K_LINK_BACK = "http://signal-back.com";
    public static String K_GAMEINFORMATIONS_PAGE = "http://ingameads.publisher.example/redir/android/index.php?page=gameinformation";
    public static String K_GETIT_PAGE = "http://ingameads.publisher.example/redir/?from=";
    /**
     * TXT_LOADING, IMG_BACKGROUND and TXT_IGP_LANGUAGES share one index order, and onCreate clamps
     * against TXT_IGP_LANGUAGES, so the other two tables must be at least as long and in the same
     * order.
     */
    public static int TXT_LOADING[] = {
        R.string.IGP_LOADING_EN, R.string.IGP_LOADING_FR, R.string.IGP_LOADING_DE, R.string.IGP_LOADING_IT, R.string.IGP_LOADING_SP,
        R.string.IGP_LOADING_JP, R.string.IGP_LOADING_KR, R.string.IGP_LOADING_CN, R.string.IGP_LOADING_BR, R.string.IGP_LOADING_RU
    };
    public static int IMG_BACKGROUND[] = {
        R.drawable.window_en, R.drawable.window_fr, R.drawable.window_de, R.drawable.window_it, R.drawable.window_sp,
        R.drawable.window_jp, R.drawable.window_kr, R.drawable.window_cn, R.drawable.window_br, R.drawable.window_ru
    };
    public static String TXT_IGP_LANGUAGES[] = {
        "EN", "FR", "DE", "IT", "SP", "JP", "KR", "CN", "BR", "RU"
    };
    private Display display;

    /**
     * Hands this activity to SUtils as soon as it is constructed, before onCreate runs.
     */
    public IGPFreemiumActivity() {
        SUtils.setContext(this);
    }

    protected void onStop() {
        super.onStop();
    }

    protected void onStart() {
        super.onStart();
    }

    public void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        // With no GLGame instance there is no game to show the offer over, so the screen returns
        // to the game at once and builds nothing.
        if(GLGame.m_sInstance == null) {
            OnBackKeyReleased();
            return;
        }
        m_TelephonyManager = (TelephonyManager)getSystemService("phone");
        // The listener registered here is unregistered in onDestroy; it drives the call handling
        // in onResume and onWindowFocusChanged.
        m_TelephonyManager.listen(mPhoneStateListener, PhoneStateListener.LISTEN_CALL_STATE);
        WindowManager windowManager = (WindowManager)getSystemService("window");
        display = windowManager.getDefaultDisplay();
        SCR_H = display.getHeight();
        SCR_W = display.getWidth();
        // For a 1280x720 display, SCALE_X is 1280/800 = 1.6 and SCALE_Y is 720/480 = 1.5.
        SCALE_X = SCR_W / 800F;
        SCALE_Y = SCR_H / 480F;
        mView = new RelativeLayout(this);
        mWebView = new WebView(this);
        backgroundView = new RelativeLayout(this);
        closeButton = new ImageButton(this);
        mWebView.getSettings().setJavaScriptEnabled(true);
        mWebView.getSettings().setAppCacheEnabled(false);
        mWebView.getSettings().setSupportZoom(false);
        mWebView.getSettings().setDefaultTextEncodingName("utf-8");
        mWebView.getSettings().setLightTouchEnabled(true);
        mWebView.getSettings().setLoadsImagesAutomatically(true);
        mWebView.setWebViewClient(new HelloWebViewClient());
        mWebView.setScrollBarStyle(View.SCROLLBARS_OUTSIDE_INSET);
        // mView starts empty; startIGP adds the background, the WebView and the close button to it
        // in that order, which is also their drawing order.
        setContentView(mView);
        Intent intent = getIntent();
        int lang = 0;
        // getInt returns 0 for a missing key, so extras without "language" select index 0 and
        // extras without "nolostcontext" let the first resume hand over to GLGame.
        if(intent.getExtras() != null) {
            lang = intent.getExtras().getInt("language");
            checknolostcontext = intent.getExtras().getInt("nolostcontext");
        } else {
            lang = currentLanguage;
        }
        if(lang < 0 || lang >= TXT_IGP_LANGUAGES.length)
            lang = 0;
        // This must come after the views are created above, because startIGP adds them to mView
        // and loads the URL into mWebView.
        startIGP(lang, "D3HP");
        if(GL2JNIActivity.s_isReverted)
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_REVERSE_LANDSCAPE);
        gIsRunning = true;
    }

    protected void onPause() {
        super.onPause();
        checknolostcontext = 0;
    }

    public static native void nativeInit();

    protected void onResume() {
        super.onResume();
        // During an active call the screen stays hidden; otherwise it stays only while
        // checknolostcontext is nonzero. On first launch onResume follows onCreate without an
        // onPause, so a nonzero extra keeps the offer on screen.
        if(m_callState == TelephonyManager.CALL_STATE_OFFHOOK) {
            moveTaskToBack(true);
        } else
        if(checknolostcontext == 0) {
            Intent intent = new Intent(this, GLGame.class);
            // CLEAR_TOP brings an existing GLGame forward and clears the activities above it in
            // the task, including this one.
            intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            startActivity(intent);
            finish();
            gIsRunning = true;
        }
    }

    protected void onDestroy() {
        super.onDestroy();
        // Errors while unregistering are ignored, and the field is cleared so later code sees no
        // manager.
        try {
            if(m_TelephonyManager != null)
                m_TelephonyManager.listen(mPhoneStateListener, PhoneStateListener.LISTEN_NONE);
            m_TelephonyManager = null;
        }
        catch(Exception exception) { }
        // the static views hold this activity: let it go, unless a newer IGP screen already holds them
        if(mView != null && mView.getContext() == this) {
            mWebView = null;
            mView = null;
            backgroundView = null;
            closeButton = null;
        }
    }

    public void onWindowFocusChanged(boolean focus) {
        // Regaining focus during an active call pushes the task back again; otherwise the focus
        // state is recorded for the call listener.
        if(focus && m_callState == TelephonyManager.CALL_STATE_OFFHOOK)
            moveTaskToBack(true);
        else
            sb_isFocus = focus;
    }

    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if(keyCode == KeyEvent.KEYCODE_MENU) {
            // Tracking the Menu press lets the system report a long press to onKeyLongPress.
            event.startTracking();
            return true;
        } else {
            return false;
        }
    }

    public boolean onKeyUp(int keyCode, KeyEvent event) {
        if(keyCode == KeyEvent.KEYCODE_BACK) {
            if(bHasGoBack)
                mWebView.goBack();
            else
                OnBackKeyReleased();
            return false;
        } else {
            return true;
        }
    }

    public boolean onKeyLongPress(int keyCode, KeyEvent event) {
        if(keyCode == KeyEvent.KEYCODE_MENU) {
            return false;
        } else {
            return true;
        }
    }

    // Falls back through IMEI, serial, system serial, MAC and Android ID.
    public String getUniqueID() {
        String deviceID = getIMEI();
        if(deviceID == null) {
            deviceID = getSerial();
            if(deviceID == null) {
                deviceID = getSerialNo();
                if(deviceID == null) {
                    deviceID = getMac();
                    if(deviceID == null)
                        deviceID = getAndroidID();
                }
            }
        }
        return deviceID;
    }

    /**
     * A null device id throws on length(), and like a missing permission it lands in the catch, so
     * every failure returns null and getUniqueID moves to the next source.
     */
    public String getIMEI() {
        try {
            TelephonyManager telephonyManager = (TelephonyManager)getApplicationContext().getSystemService("phone");
            String imei = telephonyManager.getDeviceId();
            if(imei.length() > 0)
                return imei;
        }
        catch(Exception exception) { }
        return null;
    }

    public String getSerial() {
        String serial = null;
        // Below Gingerbread serial stays null; "unknown".equals(null) is false, so null is
        // returned and the fallback chain continues.
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.GINGERBREAD)
            serial = Build.SERIAL;
        if(!"unknown".equals(serial))
            return serial;
        else
            return null;
    }

    public String getSerialNo() {
        try {
            Class systemProperties = Class.forName("android.os.SystemProperties");
            // Looks up the static get(String) method by reflection; the receiver passed to invoke
            // is ignored for a static method, and any failure returns null.
            Method getMethod = systemProperties.getMethod("get", new Class[] {
                String.class
            });
            String serial = (String)getMethod.invoke(systemProperties, new Object[] {
                "ro.serialno"
            });
            if(serial.length() > 0 && !"unknown".equals(serial))
                return serial;
        }
        catch(Exception exception) { }
        return null;
    }

    public String getAndroidID() {
        String androidID = Settings.Secure.getString(getApplicationContext().getContentResolver(), "android_id");
        if(androidID.length() > 0)
            return androidID;
        else
            return null;
    }

    public String getMac() {
        try {
            WifiManager wifiManager = (WifiManager)getApplicationContext().getSystemService("wifi");
            String mac = wifiManager.getConnectionInfo().getMacAddress();
            // Colons are stripped, so "0a:1b:2c:3d:4e:5f" becomes "0a1b2c3d4e5f".
            if(mac != null && mac.length() > 0)
                return mac.replaceAll(":", "");
        }
        catch(Exception exception) { }
        return null;
    }

    void startIGP(int lang, String gameCode) {
        sb_isFocus = true;
        currentLanguage = lang;
        TelephonyManager telephonyManager = (TelephonyManager)getSystemService("phone");
        String udid = getUniqueID();
        // When every identifier source fails, this fixed value fills the UDIDPHONE slot.
        if(udid == null)
            udid = "GLOFT_EMU_001";
        String country = Locale.getDefault().getCountry();
        String deviceType = Build.MANUFACTURER + "_" + Build.MODEL;
        String deviceFW = Build.VERSION.RELEASE;
        // On firmware starting with "3" and widths other than 1280 or 1024, the usable height is
        // reduced; at 800x480, SCR_H becomes 432 and SCALE_Y becomes 0.9.
        if(deviceFW.startsWith("3") && (SCR_W != 1280) && (SCR_W != 1024)) {
            SCR_H -= 48;
            SCALE_Y = SCR_H / 480F;
        }
        // Each placeholder is replaced in turn on the growing string; no substituted value here
        // contains a later placeholder word.
        K_LINK_IGP = K_LINK_IGP_TEMPLATE.replace("LANG", TXT_IGP_LANGUAGES[currentLanguage]);
        K_LINK_IGP = K_LINK_IGP.replace("GAME_CODE", gameCode);
        K_LINK_IGP = K_LINK_IGP.replace("COUNTRY_DETECTED", country);
        K_LINK_IGP = K_LINK_IGP.replace("UDIDPHONE", udid);
        K_LINK_IGP = K_LINK_IGP.replace("DEVICE", deviceType);
        K_LINK_IGP = K_LINK_IGP.replace("FIRMWARE", deviceFW);
        K_LINK_IGP = K_LINK_IGP.replace("VERSION", "1.0.9");
        // Removes spaces coming from the manufacturer, model or firmware, so "Acme_Model X"
        // becomes "Acme_ModelX".
        K_LINK_IGP = K_LINK_IGP.replaceAll(" ", "");
        float factorX = 1.0F;
        float factorY = 1.0F;
        // The layout is scaled only when the user agent contains "Mobile" or the width is 1280 or
        // 1024; otherwise the design pixel offsets are used unscaled, measured from the real
        // screen edges.
        if(mWebView.getSettings().getUserAgentString().contains("Mobile") || (SCR_W == 1280) || (SCR_W == 1024)) {
            factorX = SCALE_X;
            factorY = SCALE_Y;
        }
        backgroundView.setBackgroundResource(IMG_BACKGROUND[currentLanguage]);
        // At 800x480 with factors of 1, the background is 760x440, and the left, top, right and
        // bottom margins are 20, 20, 20 and 20; the same values are used for padding.
        RelativeLayout.LayoutParams backgroundParams = new RelativeLayout.LayoutParams(SCR_W - (int)(40F * factorX), SCR_H - (int)(40F * factorY));
        backgroundParams.setMargins(SCR_W - (int)(780F * factorX), (int)(20F * factorY), (int)(20F * factorX), SCR_H - (int)(460F * factorY));
        backgroundView.setPadding(SCR_W - (int)(780F * factorX), (int)(20F * factorY), (int)(20F * factorX), SCR_H - (int)(460F * factorY));
        mView.addView(backgroundView, backgroundParams);
        mWebView.loadUrl(K_LINK_IGP);
        RelativeLayout.LayoutParams webViewParams = new RelativeLayout.LayoutParams(SCR_W, SCR_H);
        // At 800x480 with factors of 1, the WebView margins are 41 left, 92 top, 39 right and 38
        // bottom, inside a 800x480 layout size.
        webViewParams.setMargins(SCR_W - (int)(759F * factorX), (int)(92F * factorY), (int)(39F * factorX), SCR_H - (int)(442F * factorY));
        mWebView.setPadding(SCR_W - (int)(759F * factorX), (int)(92F * factorY), (int)(39F * factorX), SCR_H - (int)(442F * factorY));
        mView.addView(mWebView, webViewParams);
        closeButton.setBackgroundResource(R.drawable.close_but);
        // At 800x480 with factors of 1, the button is 74x60 with margins of 690 left, 22 top, 6
        // right and 391 bottom.
        RelativeLayout.LayoutParams closeButtonParams = new RelativeLayout.LayoutParams((int)(74F * factorX), (int)(60F * factorY));
        closeButtonParams.setMargins(SCR_W - (int)(110F * factorX), (int)(22F * factorY), (int)(6F * factorX), SCR_H - (int)(89F * factorY));
        closeButton.setPadding(SCR_W - (int)(110F * factorX), (int)(22F * factorY), (int)(6F * factorX), SCR_H - (int)(89F * factorY));
        closeButton.setOnClickListener(new View.OnClickListener() {

            public void onClick(View view) {
                // Leaves for GLGame first, then detaches the three views from the shared mView.
                gIsRunning = false;
                Intent intent = new Intent(IGPFreemiumActivity.this, GLGame.class);
                intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(intent);
                finish();
                mView.removeView(closeButton);
                mView.removeView(mWebView);
                mView.removeView(backgroundView);
            }

        });
        mView.addView(closeButton, closeButtonParams);
    }

    /**
     * Reached from the Back key, from the back-signal URL and from the early exit in onCreate; any
     * exception, including from removeView, is swallowed so that leaving always proceeds.
     */
    public void OnBackKeyReleased() {
        try {
            gIsRunning = false;
            Intent intent = new Intent(this, GLGame.class);
            intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            startActivity(intent);
            finish();
            mView.removeView(mWebView);
        }
        catch(Exception exception) { }
    }

    // Opens the video in a YouTube app if one is installed, otherwise in the browser.
    private void startYoutube(String url) {
        Intent intent = new Intent("android.intent.action.VIEW", Uri.parse(url));
        List<ResolveInfo> list = getPackageManager().queryIntentActivities(intent, PackageManager.MATCH_DEFAULT_ONLY);
        // For example, "vnd.youtube:abc" becomes the watch URL with v=abc.
        if(list.size() == 0)
            intent = new Intent("android.intent.action.VIEW", Uri.parse("http://www.youtube.com/watch?v=" + url.replace("vnd.youtube:", "")));
        startActivity(intent);
    }

    /**
     * Records at ring time whether the screen had focus; the IDLE branch consumes and resets it.
     */
    static boolean m_allowResumeAfterCall = false;
    /**
     * The last state seen by the listener; it starts at 0, which equals CALL_STATE_IDLE.
     */
    static int m_callState = 0;
    private PhoneStateListener mPhoneStateListener = new PhoneStateListener() {
        public void onCallStateChanged(int state, String incomingNumber) {
            switch(state) {
            case TelephonyManager.CALL_STATE_RINGING:
                m_allowResumeAfterCall = sb_isFocus;
                // The task is moved back as soon as a call rings, whatever the focus.
                moveTaskToBack(true);
                break;

            case TelephonyManager.CALL_STATE_IDLE:
                // The game is relaunched only if the screen had focus when the call rang and the
                // previous state was ringing or off-hook, so repeated IDLE reports do nothing.
                if(!m_allowResumeAfterCall)
                    break;
                m_allowResumeAfterCall = false;
                if(m_callState != TelephonyManager.CALL_STATE_RINGING && m_callState != TelephonyManager.CALL_STATE_OFFHOOK)
                    break;
                final Intent intent = new Intent(IGPFreemiumActivity.this, GLGame.class);
                intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                // the game comes back three seconds after the call, without holding up this thread
                new Handler().postDelayed(new Runnable() {
                    public void run() {
                        startActivity(intent);
                    }
                }, 3000L);
                break;
            }
            // Stored after the switch so that the IDLE branch above compares against the previous
            // state, not the current one.
            m_callState = state;
            super.onCallStateChanged(state, incomingNumber);
        }

    };

    // Inner classes
    private class HelloWebViewClient extends WebViewClient {

        public void OpenBrowser(String url) {
            if(url != null && url.length() > 0)
                try {
                    Intent intent = new Intent("android.intent.action.VIEW", Uri.parse(url));
                    startActivity(intent);
                }
                catch(Exception exception) { }
        }

        public boolean shouldOverrideUrlLoading(WebView webview, String url) {
            // The text after "play:" is a package name; if that app is not installed the launch
            // intent is null, the call throws, and the catch makes the link do nothing.
            if(url.startsWith("play:")) {
                try {
                    PackageManager packageManager = getPackageManager();
                    Intent intent = packageManager.getLaunchIntentForPackage(url.replace("play:", ""));
                    intent.addCategory("android.intent.category.LAUNCHER");
                    startActivity(intent);
                }
                catch(Exception exception) { }
            } else
            if(url.startsWith("http://ingameads.publisher.example/redir/?from") && url.indexOf("ctg=PLAY") == -1)
                OpenBrowser(url);
            else
            if(url.startsWith(K_LINK_BACK))
                OnBackKeyReleased();
            else
            if(url.startsWith("vnd.youtube:"))
                startYoutube(url);
            else
                webview.loadUrl(url);
            // Always true, so the WebView never navigates on its own; ordinary links are loaded
            // explicitly in the last branch.
            return true;
        }

        public void onPageFinished(WebView webview, String url) {
            // Only one spinner exists at a time; clearing the field lets the next onPageStarted
            // create a new one.
            if(dialog != null) {
                try {
                    dialog.dismiss();
                }
                catch(Exception exception) { }
                dialog = null;
            }
        }

        public void onPageStarted(WebView webview, String url, Bitmap favicon) {
            // Game-information pages enable history-back; other pages on the offer host turn it
            // off, except "get it" pages, which leave the flag unchanged.
            if(url.startsWith(K_GAMEINFORMATIONS_PAGE))
                bHasGoBack = true;
            else
            if(!url.startsWith(K_GETIT_PAGE) && url.indexOf("ingameads.publisher.example") != -1)
                bHasGoBack = false;
            if(dialog == null)
                try {
                    dialog = new ProgressDialog(IGPFreemiumActivity.this);
                    dialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
                    // The message comes from TXT_LOADING at currentLanguage, so that index must
                    // stay within the table.
                    dialog.setMessage(getString(TXT_LOADING[currentLanguage], this));
                    dialog.show();
                }
                catch(Exception exception) { }
        }

        public void onReceivedSslError(WebView webview, SslErrorHandler handler, SslError error) {
            // Any certificate error cancels the load instead of proceeding.
            handler.cancel();
        }

        private HelloWebViewClient() {
        }

    }

}

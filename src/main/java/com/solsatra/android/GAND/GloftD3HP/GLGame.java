/*
 * Runs the game activity on top of GL2JNIActivity. It hands off to an installer activity when
 * GameInstaller.sbStarted is false; otherwise it starts the native game, billing, push
 * registration and a social library, then exposes static helpers used through the m_sInstance
 * singleton. Hardware key events and a hidden EditText form a text-entry path: a message on
 * viewHandler marks the keyboard open, typed text is trimmed to the native maximum length and
 * forwarded to native code, and Enter or an IME hide command closes it. Static flags such as
 * startOpenKeyboard, press_volume and the notification flags of C2DMAndroidUtils are shared
 * between key handlers and lifecycle callbacks. Helpers that use m_sInstance need onCreate to have
 * run, since it is assigned there.
 */
package com.solsatra.android.GAND.GloftD3HP;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.opengl.GLES10;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.Display;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewParent;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.TextView;

import cn.emagsoftware.gamebilling.api.GameInterface;

import com.solsatra.android.GAND.GloftD3HP.GLUtils.SUtils;
import com.solsatra.android.GAND.GloftD3HP.PushNotification.C2DMAndroidUtils;
import com.solsatra.android.GAND.GloftD3HP.glsociallib.facebook.FacebookAndroidGLSocialLib;
import com.solsatra.android.GAND.GloftD3HP.iab.InAppBilling;
import com.solsatra.android.GAND.GloftD3HP.installer.GameInstaller;
import com.solsatra.android.GAND.GloftD3HP.installer.utils.Tracking;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;
import java.lang.reflect.Method;
import java.net.MalformedURLException;
import java.net.URL;
import java.security.KeyManagementException;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;
import java.util.Random;
import java.util.UUID;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLContext;

public class GLGame extends GL2JNIActivity {

    /**
     * Uses the top bit; FLAG_SUPER_FULLSCREEN combines it with FLAG_FULLSCREEN so both can be
     * added or cleared in one call.
     */
    public static final int AMAZON_FLAG_NOSOFTKEYS = 0x80000000;
    private static final int FLAG_SUPER_FULLSCREEN = WindowManager.LayoutParams.FLAG_FULLSCREEN
            | AMAZON_FLAG_NOSOFTKEYS;

    public EditText m_EditBox = null;
    public TextView m_TextView;
    public Handler viewHandler;
    public TextWatcher m_TextWatcher;
    public static int s_iScreenW;
    static String sAlertTitle;
    static String sAlertMessage;
    static String sAlertButtonLabel;
    public static GLGame m_sInstance;
    private static FacebookAndroidGLSocialLib s_facebook;

    /**
     * Milliseconds of the last accepted back and menu key-up, used by onKeyUp to debounce;
     * onResume resets both to the resume time.
     */
    private long lastBackKeyUpTime = 0;
    private long lastBackKeyDownTime = 0;
    private long lastMenuKeyUpTime = 0;
    private long lastMenuKeyDownTime = 0;
    /**
     * Minimum gaps in milliseconds between accepted back (250) and menu (500) key-ups, applied
     * only when m_isZeus is false.
     */
    private int BACK_WAIT_TIME = 250;
    private int MENU_WAIT_TIME = 500;

    public GLGame() {
	setLibName("DH3");
    }

    /**
     * Case-insensitive substring test on Build.MANUFACTURER, not an exact match.
     */
    public static boolean IsAmazonKindleFire() {
	final String sManuf = Build.MANUFACTURER.toLowerCase();
	return sManuf.indexOf("amazon") != -1;
    }

    /**
     * Does nothing unless the manufacturer test passes; the window change is posted to the UI
     * thread so callers on other threads can use it.
     */
    public static void FullScreenToggleHideBar() {
	if (IsAmazonKindleFire())
	    m_sInstance.runOnUiThread(new Runnable() {

		public void run() {
		    m_sInstance.getWindow().addFlags(FLAG_SUPER_FULLSCREEN);
		    m_sInstance.getWindow().clearFlags(
			    WindowManager.LayoutParams.FLAG_FORCE_NOT_FULLSCREEN);
		}
	    });
    }

    public static void FullScreenToggleShowBar() {
	m_sInstance.runOnUiThread(new Runnable() {

	    // Clearing FLAG_SUPER_FULLSCREEN also clears FLAG_FULLSCREEN, so the following addFlags
	    // restores it; on matching devices the net effect is that only the high-bit flag is
	    // removed.
	    public void run() {
		if (IsAmazonKindleFire()) {
		    m_sInstance.getWindow().clearFlags(FLAG_SUPER_FULLSCREEN);
		}
		m_sInstance.getWindow().addFlags(
			WindowManager.LayoutParams.FLAG_FULLSCREEN);
	    }
	});
    }

    public void get_devive_width() {

	// Stores the default display width in pixels in the static s_iScreenW; onCreate calls this
	// before startGame.
	Display display = ((WindowManager) getSystemService(Context.WINDOW_SERVICE))
		.getDefaultDisplay();
	s_iScreenW = display.getWidth();

    }

    /**
     * Accepts only ASCII digits and letters, so spaces and accented or other non-ASCII letters are
     * removed by the character-creation filter.
     */
    private boolean IsValidChar(char c) {
	return (c >= '0' && c <= '9') || (c >= 'A' && c <= 'Z')
		|| (c >= 'a' && c <= 'z');
    }

    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
	boolean ret = false;
	// Volume events never reach super.dispatchKeyEvent, onKeyDown or onKeyUp; they are reported as
	// unhandled.
	if ((event.getKeyCode() == KeyEvent.KEYCODE_VOLUME_UP)
		|| (event.getKeyCode() == KeyEvent.KEYCODE_VOLUME_DOWN)) {
	    // On key-down for API levels 11 to 13 or three listed models, press_volume is raised;
	    // onPause clears it on the same devices when lost_focus is set.
	    if ((event.getAction() == KeyEvent.ACTION_DOWN)
		    && (((Build.VERSION.SDK_INT > Build.VERSION_CODES.GINGERBREAD_MR1) && (Build.VERSION.SDK_INT < Build.VERSION_CODES.ICE_CREAM_SANDWICH))
			    || (Build.MODEL.equals("ADR6330VW"))
			    || (Build.MODEL.equals("Sony Tablet S")) || (Build.MODEL
				.equals("Transformer TF101G")))) {
		Log.e("TTVD", "SET press_volume = true");
		press_volume = true;
	    }
	    return ret;
	}
	Log.e("DEV-FIX-OK", "ON dispatchKeyEvent OF GLGame.java");
	View v = getCurrentFocus();
	// While a WebView holds focus, key events are rerouted to this activity's onKeyDown and
	// onKeyUp and reported as consumed, so the WebView never receives them; actions other than
	// down and up are swallowed too.
	if (v instanceof WebView) {
	    Log.e("DEV-FIX-OK",
		    "ON dispatchKeyEvent OF GLGame.java && v instanceof WebView");
	    Log.d("GLGame", "not main view -> send to main view ");
	    if (event.getAction() == KeyEvent.ACTION_DOWN) {
		Log.e("DEV-FIX-OK",
			"ON dispatchKeyEvent OF GLGame.java && v instanceof WebView && event.getAction() == KeyEvent.ACTION_DOWN && will go on onKeyDown(event.getKeyCode(), event)");
		Log.e("DEV-FIX-OK", "event.getKeyCode() = "
			+ event.getKeyCode());
		onKeyDown(event.getKeyCode(), event);
	    } else if (event.getAction() == KeyEvent.ACTION_UP) {
		Log.e("DEV-FIX-OK",
			"ON dispatchKeyEvent OF GLGame.java && v instanceof WebView && event.getAction() == KeyEvent.ACTION_UP && will go on event.getAction() == KeyEvent.ACTION_UP");
		Log.e("DEV-FIX-OK", "event.getKeyCode() = "
			+ event.getKeyCode());
		onKeyUp(event.getKeyCode(), event);
	    }
	    return true;
	}
	ret = super.dispatchKeyEvent(event);
	return ret;
    }

    public native boolean nativeonEditorAction(TextView v, int actionId,
	    KeyEvent event);

    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
	// While the game has asked for text input, hardware key-ups edit m_EditBox directly; each
	// setText below re-runs m_TextWatcher, which trims, filters and forwards the text to native
	// code.
	if (startOpenKeyboard) {
	    int maxKeys = nativeGetKeyboardMaximumKeyCount();
	    // if key is the character, insert into letter
	    // else the character is enter, meaning we completed the string we
	    // want to send
	    if (event.getUnicodeChar() != 0 && keyCode != KeyEvent.KEYCODE_ENTER) {
		try {
		    Editable e = m_EditBox.getText();
		    int currentCursor;
		    if (e.length() < maxKeys) {
			currentCursor = m_EditBox.getSelectionStart();
			e.insert(currentCursor,
				Character.toString((char) event.getUnicodeChar()));
			m_EditBox.setText(e);
			m_EditBox.setSelection(e.length());
		    }

		} catch (Exception ex) {

		}
	    }
	    // Passes keyCode as the action id to nativeonEditorAction and ends text entry.
	    if (keyCode == KeyEvent.KEYCODE_ENTER) {
		try {

		    Log.e("DEV-FIX-OK", "I'm in KeyEvent.KEYCODE_ENTER");
		    nativeonEditorAction(m_TextView, keyCode, event);
		    startOpenKeyboard = false;
		} catch (Exception interupt) {
		    Log.e("onKeyDown", "========false interupt=======");
		}
	    }
	    // Deletes the last character whatever the cursor position, and does nothing on empty text.
	    if (keyCode == KeyEvent.KEYCODE_DEL) {
		Editable e = m_EditBox.getText();
		int lastChar = e.length() - 1;
		if (lastChar >= 0) {
		    e.replace(lastChar, lastChar + 1, "", 0, 0);
		    m_EditBox.setText(e);
		    m_EditBox.setSelection(e.length());
		}
	    }
	}

	// Volume, focus and any key while the native library is not loaded stay unhandled; search is
	// consumed without further action.
	if ((keyCode == KeyEvent.KEYCODE_VOLUME_UP)
		|| (keyCode == KeyEvent.KEYCODE_VOLUME_DOWN)
		|| (keyCode == KeyEvent.KEYCODE_FOCUS)
		|| (!GL2JNILib.isNativeLoaded())) {
	    return false;
	}
	else if (keyCode == KeyEvent.KEYCODE_SEARCH) {
	    return true;
	} else {
	    if (!m_isZeus) {
		// A back key-up within 250 ms of the last accepted one is ignored without updating the
		// timestamp. Example: accepted at t=1000, a key-up at t=1200 gives 200 < 250 and returns
		// false; one at t=1300 is accepted and becomes the new reference.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
		    if ((System.currentTimeMillis() - lastBackKeyUpTime) < BACK_WAIT_TIME)
			return false;

		    lastBackKeyUpTime = System.currentTimeMillis();
		} else if (keyCode == KeyEvent.KEYCODE_MENU) {
		    if ((System.currentTimeMillis() - lastMenuKeyUpTime) < MENU_WAIT_TIME)
			return false;

		    lastMenuKeyUpTime = System.currentTimeMillis();
		}
	    }

	    return super.onKeyUp(keyCode, event);
	}
    }

    /**
     * Swallows any exception, including the one when m_sInstance or m_EditBox is still null.
     */
    public static void hidesoftkeyboard() {
	try {
	    InputMethodManager imm = (InputMethodManager) GLGame.m_sInstance
		    .getSystemService(Context.INPUT_METHOD_SERVICE);
	    imm.hideSoftInputFromWindow(GLGame.m_sInstance.m_EditBox
		    .getWindowToken(), 0);
	} catch (Exception ex) {

	}
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
	Log.e("DEV-FIX-OK", "onKeyDown OF GLGame.java");

	// Back key-down skips super.onKeyDown when m_isZeus is false; search and menu key-downs are
	// consumed here.
	if ((keyCode == KeyEvent.KEYCODE_VOLUME_UP)
		|| (keyCode == KeyEvent.KEYCODE_VOLUME_DOWN)
		|| (keyCode == KeyEvent.KEYCODE_FOCUS)) {
	    return false;
	} else if (!m_isZeus && keyCode == KeyEvent.KEYCODE_BACK) {
	    return false;
	} else {
	    if (KeyEvent.KEYCODE_SEARCH == keyCode) {
		return true;
	    }
	    if (KeyEvent.KEYCODE_MENU == keyCode) {
		return true;
	    }
	    return super.onKeyDown(keyCode, event);
	}
    }

    protected void onCreate(Bundle icicle) {
	super.onCreate(icicle);

	// Starts the installer with this intent's extras and finishes this activity; if starting it
	// throws, startup continues below as if the installer had run.
	if (!GameInstaller.sbStarted) {
	    Log.i("Game", "------- Game::onCreate(), start installer ------");
	    try {
		Intent installerIntent = new Intent();
		installerIntent.setClassName(this.getPackageName(), this.getPackageName()
			+ ".installer.GameInstaller");
		installerIntent.putExtras(getIntent());
		this.startActivity(installerIntent);
		finish();

		return;
	    } catch (Exception ex) {
	    }
	}
	bTouchPadEnabled = false;
	GLGame.m_sInstance = this;
	Log.d("GL2JNIActivity", "DungeonHunter3 - onCreate");

	// Each message goes to native code first and then marks text entry open, which enables the
	// key-up editing in onKeyUp.
	viewHandler = new Handler() {
	    public void handleMessage(Message msg) {
		nativeHandleMessage(msg);
		startOpenKeyboard = true;

		Log.e("DEV-FIX-OK", "on HandleMessage startOpenKeyboard = "
			+ startOpenKeyboard);
	    }
	};

	m_EditBox = new EditText(this) {

	    // An IME command whose name ends in "hideSoftInputView" tells native code the keyboard is
	    // gone and ends text entry.
	    public boolean onPrivateIMECommand(String action, Bundle data) {
		if (action.endsWith("hideSoftInputView")) {
		    Log.e("DEV-FIX-OK", "onPrivateIMECommand of m_EditBox ");
		    nativeHideKeyboard();
		    startOpenKeyboard = false;
		}
		return super.onPrivateIMECommand(action, data);
	    }
	};

	// Forwards IME editor actions to native code and ends text entry whatever the native result.
	m_EditBox.setOnEditorActionListener(new TextView.OnEditorActionListener() {

	    public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
		boolean retVal = nativeonEditorAction(v, actionId, event);
		Log.e("DEV-FIX-OK", "onEditorAction of m_EditBox ");
		startOpenKeyboard = false;
		return retVal;
	    }
	});
	m_TextWatcher = new TextWatcher() {
	    public void afterTextChanged(Editable s) {
		int maxKeys = nativeGetKeyboardMaximumKeyCount();

		// Truncation calls setText, which re-enters this method with the shortened text, and that
		// nested call forwards it. Example with a limit of 3: typing "abcd" makes the nested call
		// send "abc", while this outer call still holds the old four-character Editable, so it
		// skips filtering and forwarding.
		if (s.length() > maxKeys) {

		    String text = s.toString();
		    Log
			    .e("DEV-FIX-OK", "before, rs is value of editbox = "
				    + text);
		    text = text.substring(0, maxKeys);
		    Log.d("GLGame", "InputKeyBoard = " + text);
		    m_EditBox.setText(text);
		}
		if (nativeIsInCharacterCreationMenu() && s.length() <= maxKeys) {
		    // Removing a character shifts the rest left, so i is decremented to examine the
		    // character now at that index; each replace also re-enters this watcher.
		    for (int i = 0; i < s.length(); i++) {
			char c = s.charAt(i);
			if (!IsValidChar(c)) {
			    s.replace(i, i + 1, "", 0, 0);
			    i--;
			}
		    }
		}
		String charString = s.toString();
		if (charString.length() <= maxKeys)
		    nativeGetKeyString(charString, 0);
		// Keeps the cursor at the end so characters inserted by onKeyUp append.
		m_EditBox.setSelection(m_EditBox.getText().length());
	    }

	    public void beforeTextChanged(CharSequence s, int start, int count,
		    int after) {
	    }

	    public void onTextChanged(CharSequence s, int start, int before,
		    int count) {
	    }

	};
	m_EditBox.addTextChangedListener(m_TextWatcher);
	// On API 8 or lower the logo video is launched, and onCreate returns without starting the game
	// while MyVideoView reports it as not completed.
	if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.FROYO) {
	    Log.d("GLGame", "=====Build.VERSION.SDK_INT logo <="
		    + Build.VERSION.SDK_INT);
	    if (MyVideoView.isVideoCompleted() == 0) {
		Log.d("GLGame", "MyVideoView.isVideoCompleted() == 0");

		playLogo();
		return;
	    }
	}
	get_devive_width();
	this.startGame(false);
	Log.d("GL2JNIActivity", "DungeonHunter - onCreate - End Build.VERSION.SDK_INT="+Build.VERSION.SDK_INT);
    }

    /**
     * Also registers the instance with SUtils, whose context getIMEI and getUserId_2 read; returns
     * null before onCreate has run.
     */
    public static GLGame getActivityContext() {
	Log.d("DevA - Debug",
		" ###########################  Game.getActivityContext"
			+ m_sInstance);
	SUtils.setContext(m_sInstance);
	return m_sInstance;
    }

    /**
     * Static, so they outlive one activity: isInitialized makes native Init and the social library
     * setup run once per process, and startOpenKeyboard is shared by key handlers, IME callbacks
     * and onPause.
     */
    private static boolean isInitialized = false;
    private static boolean startOpenKeyboard = false;
    private static int initNativeOK = 0;

    public native void nativeGetKeyString(String charString, int integer);

    protected void startGame(boolean isRequestingLoadLibrary) {
	// The block runs only while the base class reports the game as not started; the flag
	// assignment and launch tracking below run on every call.
	if (!IsGameStarted()) {
	    super.startGame(isRequestingLoadLibrary);
	    if (!isInitialized) {
		Init();
		// Social library failures are swallowed, leaving s_facebook null, which the dialog helpers
		// check; isInitialized is still set, so it is not retried.
		try {
		    Log.i("DevB",
			    "======================START INIT FACEBOOK!");
		    s_facebook = new FacebookAndroidGLSocialLib(this, this);
		    Log.i("DevB",
			    "======================FINISHED INIT FACEBOOK!");
		} catch (Exception e) {
		}
		isInitialized = true;
	    }
	    // Push registration runs on a new thread because it performs a blocking HTTPS request.
	    Log.d("@@@@Start@@@@", "GameInterface.initializeApp");
	    GameInterface.initializeApp(this, getString(R.string.app_name),
		    "ExampleStudio", "010-00000000");
	    InAppBilling.init(this);
	    C2DMAndroidUtils.Init(this);
	    new Thread(handleRegisterForPushNotifications).start();
	}
	initNativeOK = 1;

	trackingLaunchGame();
    }

    protected void onStop() {
	Log.e("DEV-FIX-OK", "onStop of Main Activity");
	super.onStop();
    }

    protected void onStart() {

	super.onStart();
    }

    public void onDestroy() {
	super.onDestroy();
	// When the installer has run, destroying this activity ends the whole process.
	if (GameInstaller.sbStarted) {
	    android.os.Process.killProcess(android.os.Process.myPid());
	}
    }

    protected void onPause() {
	Log.i("TTVD", "onPause()");
	super.onPause();

	// Same device test as in dispatchKeyEvent: there, a pause while lost_focus is set also pauses
	// the game and clears press_volume.
	if (((Build.VERSION.SDK_INT > Build.VERSION_CODES.GINGERBREAD_MR1) && (Build.VERSION.SDK_INT < Build.VERSION_CODES.ICE_CREAM_SANDWICH))
		|| (Build.MODEL.equals("ADR6330VW"))
		|| (Build.MODEL.equals("Sony Tablet S"))
		|| (Build.MODEL.equals("Transformer TF101G"))) {
	    if (lost_focus) {
		Log.e("TTVD", "Lost forcus 11111111111111");
		press_volume = false;
		super.pauseGame();
	    }
	}

	C2DMAndroidUtils.isAppRunning = false;
	// hasNotification is cleared around notifyWindowFocusChanged(false) and then restored, so the
	// pending notification is still seen by onResume.
	if (C2DMAndroidUtils.hasNotification) {
	    C2DMAndroidUtils.hasNotification = false;
	    notifyWindowFocusChanged(false);
	    C2DMAndroidUtils.hasNotification = true;
	}

	// Hides the soft keyboard if text entry is open; startOpenKeyboard itself stays set.
	if (startOpenKeyboard) {
	    Log
		    .e("DEV-FIX-OK", "onPause of main Activity,startOpenKeyboard = "
			    + startOpenKeyboard);
	    InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
	    imm.hideSoftInputFromWindow(m_EditBox.getWindowToken(), 0);
	}
    }
    public native void  nativeRetrieveItems();
    /**
     * Calls through m_sInstance rather than this.
     */
    public void RetrieveItems(){
    	m_sInstance.nativeRetrieveItems();
    }
    public static boolean m_bIsResumed = false;
    public static boolean press_volume = false;
    public static boolean lost_focus = false;

    protected void onResume() {
	Log.e("TTVD", "onResume of Main Activity");
	m_bIsResumed = true;
	
	// Restarts the debounce windows, so back key-ups in the first 250 ms and menu key-ups in the
	// first 500 ms after resuming are ignored.
	lastBackKeyUpTime = System.currentTimeMillis();
	lastMenuKeyUpTime = System.currentTimeMillis();
	super.onResume();
	// If GLiveMain is running it is reopened with the current language, and the notification state
	// is left untouched.
	if (GLiveMain.gIsRunning) {
	    GL2JNILib.openGLLive(GL2JNILib.USE_CURRENT_LANG);
	} else {
	    C2DMAndroidUtils.isAppRunning = true;
	    if (C2DMAndroidUtils.hasNotification) {
		C2DMAndroidUtils.hasNotification = false;
		notifyWindowFocusChanged(true);
	    }
	}
    }

    protected boolean playLogo() {
	try {
	    Log.i("GS3", "playLogo...");

	    // Launches MyVideoView with the raw "logo" resource as an android.resource URI; any
	    // Throwable makes it return false.
	    Intent logoIntent = new Intent();
	    logoIntent.setClassName(this.getPackageName(), this.getPackageName()
		    + ".MyVideoView");
	    logoIntent.putExtra("video_name", "android.resource://" + getPackageName()
		    + "/raw/logo");
	    startActivity(logoIntent);

	} catch (Throwable e) {
	    e.printStackTrace();
	    return false;

	}
	return true;

    }

    /**
     * Tries sources in order until one is usable: telephony device id, Build.SERIAL on API 9+, the
     * "ro.serialno" system property, Settings.Secure android_id, then a random id kept in a file;
     * returns null when SUtils has no context.
     */
    public static String getIMEI() {
	String result = null;
	if (SUtils.getContext() == null)
	    return result;
	TelephonyManager tm = (TelephonyManager) SUtils.getContext()
		.getSystemService(Context.TELEPHONY_SERVICE);
	result = tm.getDeviceId();

	if (result == null) {
	    // A serial of "unknown" is rejected and the next source is tried.
	    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.GINGERBREAD) {
		result = Build.SERIAL;
		if (result != null && !"unknown".equals(result))
		    return result;
	    }
	    try {
		// read the serial number through the hidden SystemProperties class
		Class<?> c = Class.forName("android.os.SystemProperties");
		Method get = c.getMethod("get", String.class);
		result = (String) (get.invoke(c, "ro.serialno"));
		if (result != null && result.length() > 0 && !"unknown".equals(result))
		    return result;
	    } catch (Exception ignored) {
	    }

	    result = Settings.Secure.getString(SUtils.getContext()
		    .getContentResolver(), "android_id");
	    if (result == null || result.length() <= 0) {
		// The fallback id is written to ".nomedia" under the SD folder and made read-only, so
		// later calls read back the same 32-character hex value instead of generating a new one.
		String uuidPath = GL2JNILib.getSDFolder() + "/.nomedia";

		result = SUtils.ReadFile(uuidPath);
		if (result == null || result.length() == 0) {
		    result = UUID.randomUUID().toString();
		    result = result.replaceAll("-", "");
		    SUtils.WriteFile(uuidPath, result);
		    try {
			File uuidFile = new File(uuidPath);
			if (uuidFile.exists()) {
			    uuidFile.setReadOnly();
			}
		    } catch (Exception e2) {
		    }
		}
	    }
	}
	return result;
    }

    public static void trackingLaunchGame() {
	Tracking.onLaunchGame();
    }

    /**
     * Returns only the first line of the body, or null when it is empty; setting the default
     * socket factory affects every later HttpsURLConnection in the process. The nested catches
     * only rethrow.
     */
    public static String getHTTPSRequest(URL url) throws Exception {
	try {
	    SSLContext sslcontext = SSLContext.getInstance("TLS");
	    try {
		// default trust managers: the server certificate is verified
		sslcontext.init(null, null, null);
		HttpsURLConnection.setDefaultSSLSocketFactory(sslcontext
			.getSocketFactory());
		try {
		    HttpsURLConnection httpsurlconnection = (HttpsURLConnection) url
			    .openConnection();
		    BufferedReader bufferedreader = new BufferedReader(new InputStreamReader(httpsurlconnection.getInputStream()));
		    String line = bufferedreader.readLine();
		    bufferedreader.close();
		    httpsurlconnection.disconnect();
		    return line;
		} catch (IOException ioexception) {
		    throw ioexception;
		}
	    } catch (KeyManagementException keymanagementexception) {
		throw keymanagementexception;
	    }
	} catch (NoSuchAlgorithmException nosuchalgorithmexception) {
	    throw nosuchalgorithmexception;
	}

    }

    /**
     * Picks each character independently with SecureRandom; characters must not be empty, since
     * nextInt(0) throws, and a length of 0 gives an empty string.
     */
    public static String generateRandomUserId(String characters, int length) {
	Random random = new SecureRandom();
	char id[] = new char[length];
	for (int i = 0; i < length; i++) {
	    id[i] = characters.charAt(random.nextInt(characters.length()));
	}
	return new String(id);
    }

    /**
     * Generates a 20-character id from a 62-character alphabet on first use and stores it in the
     * "user" preferences, so later calls return the same value; an empty stored value counts as
     * absent.
     */
    public static String getUserId_2() {
	SharedPreferences sharedpreferences = SUtils.getContext()
		.getSharedPreferences("user", Context.MODE_PRIVATE);
	String userId = sharedpreferences.getString("userId", "");
	if (userId != null) {
	    if (!"".equals(userId))
		return userId;
	}
	userId = generateRandomUserId(
		"abcdefghijklmnopqrstuvwxyzABCDEFGHIJKLMNOPQRSTUVWXYZ1234567890",
		20);
	SharedPreferences.Editor editor = sharedpreferences.edit();
	editor.putString("userId", userId);
	editor.commit();
	return userId;
    }

    public static void sendAppToBackground ()
 	{
    	m_sInstance.moveTaskToBack(true);
 	}
 	
 	/**
 	 * Exit is delegated to GameInterface.exit; confirmation leads to NewExit and cancel leaves the
 	 * game running.
 	 */
 	public static void Exit(){
 		GameInterface.exit(new GameInterface.GameExitCallback(){
 		    public void onConfirmExit(){
 		    	NewExit();
 		    }
 		    public void onCancelExit(){
 		    	
 		    }
 		});
 		
 	}
 	
 	public static void NewExit()
 	{
 		 try
 		 {
 			// Moves the task to the back before killing the process; System.exit is reached only
 			// if killProcess returns or throws.
 			sendAppToBackground();
 		    android.os.Process.killProcess(android.os.Process.myPid());
 		 } catch (Exception ex)
 		 {
 		 }
 		 System.exit(0);
 	}

    @Override
    public void onUserInteraction() {
	// On m_isZeus devices the first user interaction turns on touchpad-as-pointer processing once;
	// bTouchPadEnabled is reset to false in onCreate.
	if (m_isZeus && !bTouchPadEnabled) {
	    bTouchPadEnabled = true;
	    setProcessTouchpadAsPointer(true);
	}
	super.onUserInteraction();
    }

    private void setProcessTouchpadAsPointer(boolean processAsPointer) {
	int uniqueId = 0;
	try {
	    // Passes the parent of the decor view's root to native code with id 0; failures are only
	    // logged.
	    View root = getWindow().getDecorView().getRootView();
	    if (root != null) {
		ViewParent viewRoot = root.getParent();
		if (viewRoot != null) {
		    if (GL2JNILib.processTouchpadAsPointer(uniqueId, viewRoot,
			    processAsPointer)) {
			Log.e("DH3", "success processTouchpadAsPointer");
		    } else {
			Log.e("DH3", "failure processTouchpadAsPointer");
		    }
		}
	    }
	} catch (Exception e) {
	    Log.e("DH3", "Unable to set processTouchpadAsPointer: "
		    + e.toString());
	}
    }

 	private static native void nativeGetUDID(String udid);

    public native void Init();

public native void nativeHideKeyboard();

public native void nativeHandleMessage(Message message);

public native int nativeGetKeyboardMaximumKeyCount();

public native boolean nativeIsInCharacterCreationMenu();

final Handler progressHandler = new Handler();

/**
 * Reads the three static alert fields when it runs; the neutral button has no listener, so it only
 * closes the dialog.
 */
static final Runnable handleShowAlert = new Runnable() {
    public void run() {
	AlertDialog alert = new AlertDialog.Builder(GLGame.m_sInstance)
		.setNeutralButton(GLGame.sAlertButtonLabel, null).create();
	alert.setMessage(GLGame.sAlertMessage);
	alert.setTitle(sAlertTitle);
	alert.show();

    }
};

/**
 * The fields are set and read when the posted alert runs on progressHandler's thread, which is the
 * thread that created the activity, so each call shows its own texts.
 */
public static void showAlert(final String title, final String message, final String label) {
    // Posting through progressHandler lets callers on any thread show the alert.
    Log.i("DevA.sample", "doShowProgress");
    m_sInstance.progressHandler.post(new Runnable() {
	public void run() {
	    sAlertTitle = title;
	    sAlertMessage = message;
	    sAlertButtonLabel = label;
	    handleShowAlert.run();
	}
    });
}

/**
 * type selects the message row (reward, no connection, server busy) and lang one of its 10
 * columns.
 */
public static void showAlertByType(int type, int lang, int cash) {
    String title = "Tapjoy";
    String label = "OK";
    String[][] message = {
	    { "You earned %d gem(s) from Tapjoy",
		    "Gr\u00e2ce \u00e0 Tapjoy, vous obtenez %d gemme(s)",
		    "Du hast %d Edelstein(e) von Tapjoy verdient.",
		    "Hai ottenuto %d gemma/e da Tapjoy",
		    "\u30bf\u30c3\u30d7\u30b8\u30e7\u30a4\u304b\u3089%dGem\u3092\u30b2\u30c3\u30c8\u3057\u307e\u3057\u305f",
		    "Tapjoy\ub85c\ubd80\ud130 \ubcf4\uc11d %d\uac1c\ub97c \ubc1b\uc558\uc2b5\ub2c8\ub2e4.",
		    "Has recibido %d gema(s) de Tapjoy",
		    "\u0412\u0430\u0448\u0438 \u0431\u0440\u0438\u043b\u0438\u0430\u043d\u0442\u044b \u043e\u0442 Tapjoy - %d",
		    "\u4f60\u4eceTapjoy\u4e2d\u83b7\u5f97\u4e86%d\u4e2a\u5b9d\u77f3",
		    "Voc\u00ea ganhou %d joia(s) da Tapjoy" },
	    { "No Internet connection available. Please make sure your device is connected to the Internet.",
		    "Aucune connexion Internet disponible. Veuillez vous assurer que votre appareil est connect\u00e9 \u00e0 Internet.",
		    "Keine Internetverbindung verf\u00fcgbar. Versichere dich bitte, dass dein Ger\u00e4t mit dem Internet verbunden ist.",
		    "Nessuna connessione disponibile. Assicurati che il dispositivo sia connesso a internet.",
		    "\u30a4\u30f3\u30bf\u30fc\u30cd\u30c3\u30c8\u63a5\u7d9a\u3092\u5229\u7528\u3067\u304d\u307e\u305b\u3093 Wi-Fi\u30cd\u30c3\u30c8\u30ef\u30fc\u30af\u306b\u63a5\u7d9a\u3055\u308c\u3066\u3044\u308b\u304b\u3054\u78ba\u8a8d\u304f\u3060\u3055\u3044",
		    "\uc778\ud130\ub137\uc5d0 \uc5f0\uacb0\ud560 \uc218 \uc5c6\uc2b5\ub2c8\ub2e4. \uc7a5\uce58\uac00 \uc778\ud130\ub137\uc5d0 \uc5f0\uacb0\ub418\uc5b4 \uc788\ub294\uc9c0 \ud655\uc778\ud558\uc138\uc694.",
		    "No hay ninguna conexi\u00f3n a internet disponible. Por favor, aseg\u00farate de que tu dispositivo est\u00e9 conectado a internet.",
		    "\u041d\u0435\u0442 \u0441\u043e\u0435\u0434\u0438\u043d\u0435\u043d\u0438\u044f \u0441 \u0418\u043d\u0442\u0435\u0440\u043d\u0435\u0442\u043e\u043c. \u041f\u043e\u0436\u0430\u043b\u0443\u0439\u0441\u0442\u0430, \u0443\u0434\u043e\u0441\u0442\u043e\u0432\u0435\u0440\u044c\u0442\u0435\u0441\u044c, \u0447\u0442\u043e \u0432\u0430\u0448\u0435 \u0443\u0441\u0442\u0440\u043e\u0439\u0441\u0442\u0432\u043e \u043f\u043e\u0434\u043a\u043b\u044e\u0447\u0435\u043d\u043e \u043a \u0418\u043d\u0442\u0435\u0440\u043d\u0435\u0442\u0443.",
		    "\u65e0\u53ef\u7528\u7f51\u7edc\u8fde\u63a5\u3002\u8bf7\u786e\u4fdd\u60a8\u7684\u8bbe\u5907\u5df2\u8fde\u5165\u7f51\u7edc\u3002",
		    "Conex\u00e3o indispon\u00edvel. Certifique-se de que seu aparelho esteja conectado \u00e0 internet." },
	    { "Server busy ! Please try again later",
		    "Serveur occup\u00e9! S'il vous pla\u00eet r\u00e9essayer plus tard",
		    "Server ist ausgelastet! Bitte versuchen Sie es sp\u00e4ter erneut",
		    "Server occupato! Riprova pi\u00f9 tardi",
		    "\u30b5\u30fc\u30d0\u30fc\u30d3\u30b8\u30fc\uff01\u5f8c\u3067\u3082\u3046\u4e00\u5ea6\u3084\u308a\u76f4\u3057\u3066\u304f\u3060\u3055\u3044",
		    "\uc11c\ubc84 \uc791\uc5c5 \uc911! \ub098\uc911\uc5d0 \ub2e4\uc2dc \uc2dc\ub3c4\ud558\uc2ed\uc2dc\uc624",
		    "Servidor ocupado! Por favor, int\u00e9ntelo de nuevo m\u00e1s tarde",
		    "\u0421\u0435\u0440\u0432\u0435\u0440 \u0437\u0430\u043d\u044f\u0442! \u041f\u043e\u0436\u0430\u043b\u0443\u0439\u0441\u0442\u0430, \u043f\u043e\u0432\u0442\u043e\u0440\u0438\u0442\u0435 \u043f\u043e\u043f\u044b\u0442\u043a\u0443 \u043f\u043e\u0437\u0436\u0435",
		    "\u670d\u52a1\u5668\u5fd9\uff01\u8bf7\u7a0d\u540e\u518d\u8bd5",
		    "Server busy ! Please try again later" } };
    // The amount replaces "%d" in every column of row 0 only, and with cash 0 those texts are left
    // unchanged. Example: cash 5 turns "You earned %d gem(s)..." into "You earned 5 gem(s)...".
    if (cash != 0) {
	String cashString = Integer.toString(cash);
	for (int i = 0; i < 10; i++) {
	    message[0][i] = message[0][i].replace("%d", cashString);
	}
    }
    // unknown types show nothing, unknown languages fall back to English
    if (type < 0 || type > 2)
	return;
    if (lang < 0 || lang > 9)
	lang = 0;
    showAlert(title, message[type][lang], label);
}

/**
 * Runs on the thread started in startGame: builds an authorize URL and requests it; a nonempty
 * first response line is saved as the offline user credential, and every failure is silently
 * dropped.
 */
final Runnable handleRegisterForPushNotifications = new Runnable() {
    public void run() {
	try {
	    // Built from getUserId_2, so the same stored id is sent on every launch.
	    String userID = "com.solsatra.android.ANMP.GloftD3HM" + getUserId_2();
	    String cypherTxt = "YOUR_PASSWORD";
	    String credentialType = "android";
	    String CLIENT_ID = "YOUR_CLIENT_ID";
	    String AUTH_SERVICE = "auth";

	    URL authorizeAPIURL = new URL("https://"
		    + C2DMAndroidUtils.GetPandoraURLService(AUTH_SERVICE)
		    + "/authorize?client_id=" + CLIENT_ID + "&username="
		    + userID + "&password=" + cypherTxt + "&credential_type="
		    + credentialType + "&scope=message&access_token_only="
		    + true);
	    String response = null;

	    try {

		response = GLGame.getHTTPSRequest(authorizeAPIURL);
		Log.d("janustoken = DevC====================== ", "response received");
		if (response != null && !"".equals(response)) {
		    Log
			    .d(
				    "janustoken 2222222222=DevC ====================== ",
				    "token received");
		    C2DMAndroidUtils.SetOfflineUserCredential(userID, response);
		}
	    } catch (Exception e) {
	    }
	} catch (MalformedURLException e) {

	}
    }
};

public static boolean s_isFacebookOpening = false;
public static boolean s_isPausedByPopup = false;
public static boolean s_isGameInterrupted = false;
/**
 * Sets s_isGameInterrupted only when the social library exists.
 */
public static void HideFacebookDialog(){
    if (s_facebook != null) {
	s_facebook.m_facebook.HideDialog();
	s_isGameInterrupted = true;
    }
}
public static void ShowFacebookDialog(){

	// Reopens the dialog only when s_isFacebookOpening is set, then clears that flag so the next
	// call does nothing.
	if (s_facebook != null&&s_isFacebookOpening) {
		s_facebook.m_facebook.ShowDialog();
    			s_isFacebookOpening = false;
	}
}
/**
 * Reads the renderer string from the GL context current on the calling thread and matches two
 * lowercase renderer substrings.
 */
public static boolean isGPUDynamicShahowGroup() {
	Log.e("DevA ", "Detect MODEL  = " + Build.MODEL);
	Log.e("DevA ", "Detect DEVICE = " + Build.DEVICE);

	String sGPU = GLES10.glGetString(GLES10.GL_RENDERER).toLowerCase();
	Log.e("DevA ", "Detect GPU = " + sGPU);
	return sGPU.indexOf("adreno (tm) 220") != -1
		|| sGPU.indexOf("mali-400") != -1;
}

/**
 * Maps MyVideoView.IsSoundOn to 1 or 0.
 */
public static int IsSoundOn() {
	System.out.println("GLGame.java IsSoundOn@@@@@@@@"
		+ MyVideoView.IsSoundOn);
	if (MyVideoView.IsSoundOn) {
	    return 1;
	} else {
	    return 0;
	}
}
}

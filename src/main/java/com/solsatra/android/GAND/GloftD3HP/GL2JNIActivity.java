/*
 * Hosts a native game inside an Android activity: it loads the native library and starts it once,
 * then forwards keys, touches, accelerometer readings, device orientation, network state and
 * pause/resume to static GL2JNILib calls. startGame must run first. It sets the static s_activity
 * that IsGameStarted and the static helpers depend on, and it creates the sensor, orientation and
 * broadcast objects that later methods use. Touches take one of two paths: a touchpad path for
 * devices that checkBuildType flags as m_isZeus, and a general path that tracks each pointer in
 * arrays indexed by pointer ID and smooths large jumps. pauseGame unregisters the network receiver
 * and resumeGame registers it again, so the two alternate.
 */
package com.solsatra.android.GAND.GloftD3HP;

import android.app.Activity;
import android.app.ActivityManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.content.pm.ConfigurationInfo;
import android.content.res.Configuration;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.media.AudioManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.provider.Settings;
import android.util.Log;
import android.view.Display;
import android.view.InputDevice;
import android.view.KeyCharacterMap;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.OrientationEventListener;
import android.view.WindowManager;

public class GL2JNIActivity extends Activity
{

	/**
	 * Set by startGame to the activity that started the game; the static helpers such as
	 * SetAndroidOrientation and GetNetworkStatus call through it, so they need startGame to have
	 * run.
	 */
	static GL2JNIActivity s_activity = null;
	/**
	 * Guards GL2JNILib.init so that startGame and onConfigurationChanged together call it at most
	 * once for this instance.
	 */
	boolean m_isInitialized = false;
	/**
	 * Sampled by checkUserMusic during startGame; if music was playing then,
	 * GL2JNILib.pauseUserMusic is called.
	 */
	private boolean m_isUserMusicActive = false; // corresponding value (who is
													// to say what music is
													// playing on the android
													// system?
	String m_libName = "gl2jni";
	private SensorManager m_sensorManager;
	private Sensor m_accelerometer;
	private SensorEventListener m_sensorEventListener;
	/**
	 * Remembers the last value passed to enableAccelerometer, so suspendResumeSensors(true)
	 * re-registers the listener only if the game had asked for it.
	 */
	private boolean m_accelerometerEnabled = false;
	private OrientationEventListener m_orientationListener;
	private AudioManager m_audioManager;
	/**
	 * Upper bound on the number of 1 ms sleeps onPause makes while it waits for
	 * GL2JNIView.s_bIsFrameEnded.
	 */
	public static final int ON_PAUSE_TIMEOUT = 2000;

	// Zeus
	public static boolean m_isZeus = false;
	/**
	 * Static like m_isZeus, so the static SetAndroidOrientation can read it; refreshed in
	 * startGame, onConfigurationChanged and onResume, and true only on a flagged device whose
	 * navigation is not hidden.
	 */
	private static boolean m_isKeyboardEnabled = false;
	/**
	 * True when some input device's key map labels the DPAD center key with
	 * KEYBOARD_O_BUTTON_LABEL; it is sent to native code together with the keyboard state.
	 */
	private static boolean m_isXOKeySwapped = false;
	/**
	 * Probed in startGame by calling getSource on a new MotionEvent; a LinkageError there leaves
	 * it false, and onTouchEvent then uses the general touch path even on a flagged device.
	 */
	public static boolean motionEventHasSource = false; // hardware support for
														// motionEvent.getSource()
														// used for Zeus
	public static boolean bTouchPadEnabled = true;

	// true while the reverse landscape orientation is requested
	public static boolean s_isReverted = false;
	public static boolean is_suspend = false;

	/**
	 * Forwarding target for focus, pause and resume; pauseGame, resumeGame,
	 * notifyWindowFocusChanged and the orientation listener do nothing while it is null.
	 */
	GL2JNIView m_view;

	/**
	 * Holds only CONNECTIVITY_ACTION and is reused each time m_connectionChangeReceiver is
	 * registered again.
	 */
	private IntentFilter mNetworkStateChangedFilter;
	private BroadcastReceiver m_connectionChangeReceiver;
	// Network status

	static boolean m_appIsInForeground;

	private LowBatteryReceiver m_lowBatteryReceiver;

	public void notifyWindowFocusChanged(boolean hasFocus)
	{
		if (m_view != null)
			m_view.onWindowFocusChanged(hasFocus);
	}

	public void setResourcePath(String resourcePath)
	{
		GL2JNILib.setResourcePath(resourcePath);
	}

	/**
	 * Takes effect only if called before startGame, which passes m_libName to System.loadLibrary
	 * once.
	 */
	public void setLibName(String libName)
	{
		m_libName = libName;
	}

	/**
	 * Needs startGame to have run, since updateAccelerometer uses m_sensorManager; sampleRate is
	 * only logged, and the rate actually requested is SENSOR_DELAY_GAME.
	 */
	public void enableAccelerometer(boolean bEnable, float sampleRate)
	{
		Log.e("DH3", "enableAccelerometer " + bEnable + ": " + sampleRate + " Hz");
		updateAccelerometer(bEnable);
		m_accelerometerEnabled = bEnable;
	}

	protected void updateAccelerometer(boolean bEnable)
	{
		// Unregistering first means repeated enables never leave the listener registered twice,
		// and a disable removes it whatever its state.
		m_sensorManager.unregisterListener(m_sensorEventListener);
		if (bEnable)
		{
			m_sensorManager.registerListener(m_sensorEventListener, m_accelerometer, SensorManager.SENSOR_DELAY_GAME);
		}
	}

	protected void suspendResumeSensors(boolean bResume)
	{
		// Pausing turns the listener off without touching m_accelerometerEnabled, so resuming
		// restores whatever the game last requested.
		if (bResume)
		{
			updateAccelerometer(m_accelerometerEnabled);
		} else
		{
			updateAccelerometer(false);
		}
	}

	/**
	 * Looks up an installer activity by reflection under the package name. Returns true only when
	 * that class exists, its static sbStarted field is absent or false, and startActivityForResult
	 * was called with request code 0; in every other case, including any Throwable, it returns
	 * false.
	 */
	public boolean startInstallerIfPresent()
	{
		try
		{
			String installerClassName = getPackageName() + ".installer.GameInstaller";

			Class<?> installerClass = Class.forName(installerClassName);

			boolean sbStarted = false;
			try
			{
				// getBoolean(null) reads a static field; a missing or non-static field lands in
				// the empty catch and sbStarted stays false.
				sbStarted = installerClass.getField("sbStarted").getBoolean(null);
			} catch (Exception ex)
			{
				// Installer has no static sbStarted field, which is valid
				// situation
				// assuming sbStarted as false...
			}
			// Installer is not started yet
			if (!sbStarted)
			{
				Intent intent = new Intent();
				intent.setClassName(getPackageName(), installerClassName);

				Log.d("GL2JNIActivity", "startActivity: " + installerClassName);

				startActivityForResult(intent, 0);
				return true;
			}

		} catch (ClassNotFoundException ex)
		{
			// Installer not found...
		} catch (Throwable t)
		{
			t.printStackTrace();
		}
		return false;
	}

	public static boolean IsGameStarted()
	{
		return s_activity != null;
	}

	public static boolean IsGameInForeground()
	{
		return IsGameStarted() && m_appIsInForeground;
	}

	protected void startGame(boolean startInstaller)
	{
		// Setup runs only while s_activity is null; because it sets s_activity to this early, a
		// second call does nothing.
		if (!IsGameStarted())
		{
			Log.d("GL2JNIActivity", "startGame");

			// Marks all 30 pointer slots free (-1) and clears the smoothing flags, so isTooFar and
			// isCloseAgain ignore pointers until recordTouch fills them.
			for (int i = 0; i < mTouchesX.length; i++)
			{
				mTouchesX[i] = -1;
				mTouchesY[i] = -1;
				mTouchesID[i] = -1;
				mSmoothThreshold[i] = 0;
			}

			// Set before the library loads so IsGameStarted already reports true; every GL2JNILib
			// call further down needs the library that is loaded next.
			s_activity = this;
			// Load native code
			System.loadLibrary(m_libName);

			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
			getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON | WindowManager.LayoutParams.FLAG_FULLSCREEN);

			// Init sensor manager
			m_sensorManager = (SensorManager) getSystemService(SENSOR_SERVICE);
			m_accelerometer = m_sensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER);
			// The listener enables itself in its constructor, so orientation callbacks start as
			// soon as it is created.
			m_orientationListener = new MyOrientationEventListener(this);
			m_sensorEventListener = new MySensorEventListener();
			m_audioManager = (AudioManager) getSystemService(AUDIO_SERVICE);

			m_appIsInForeground = true;

			// checks at start if user has some music playing at that hour
			checkUserMusic();

			// Uses the value checkUserMusic just sampled; music that starts later is not checked
			// again here.
			if (isUserMusicPlaying())
			{
				GL2JNILib.pauseUserMusic();
			}

			IntentFilter filter = new IntentFilter(Intent.ACTION_SCREEN_ON);
			filter.addAction(Intent.ACTION_SCREEN_OFF);
			filter.addAction(Intent.ACTION_USER_PRESENT);
			registerReceiver(new ScreenReceiver(), filter);

			// Battery
			IntentFilter filterBattery = new IntentFilter(Intent.ACTION_BATTERY_LOW);
			m_lowBatteryReceiver = new LowBatteryReceiver();
			registerReceiver(m_lowBatteryReceiver, filterBattery);

			// Network Status Listener

			mNetworkStateChangedFilter = new IntentFilter();
			mNetworkStateChangedFilter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
			// Forwards each connectivity change to native code as the network type and the ordinal
			// of NetworkInfo.State, so the numbers native code receives follow that enum's
			// declaration order.
			m_connectionChangeReceiver = new BroadcastReceiver()
			{
				@Override
				public void onReceive(Context context, Intent intent)
				{
					String action = intent.getAction();

					if (action.equals(ConnectivityManager.CONNECTIVITY_ACTION))
					{
						NetworkInfo currentNetworkInfo = intent.getParcelableExtra(ConnectivityManager.EXTRA_NETWORK_INFO);
						String name = currentNetworkInfo.getTypeName();
						String subtype = currentNetworkInfo.getSubtypeName();
						NetworkInfo.State currNetState = currentNetworkInfo.getState();
						boolean isConnected = currentNetworkInfo.isAvailable();

						Log.i("DH3NetworkStatus", "Network Type: " + name + ", subtype: " + subtype + ", available: " + isConnected
								+ ", state: " + currNetState + ", state in int: " + currNetState.ordinal());

						// Notify Native of network status
						GL2JNILib.setNetworkState(currentNetworkInfo.getType(), currNetState.ordinal());
					}
				}
			};

			registerReceiver(m_connectionChangeReceiver, mNetworkStateChangedFilter);

			if (!m_isInitialized)
			{
				GL2JNILib.init();
				m_isInitialized = true;
			}
			// checkBuildType runs after init, and the touchpad setup below runs only if it flagged
			// the device.
			checkBuildType();
			if (m_isZeus)
			{
				// Get screen size
				Display display = getWindowManager().getDefaultDisplay();
				m_screenWidth = display.getWidth();
				m_screenHeight = display.getHeight();

				// Check has support for motionEvent.getSource()
				try
				{
					// Only probes whether getSource exists; the event's values do not matter.
					MotionEvent.obtain(1L, 1L, MotionEvent.ACTION_DOWN, 0.0F, 0.0F, 0).getSource();
					motionEventHasSource = true;
				} catch (LinkageError e)
				{
					motionEventHasSource = false;
				}

				// Check has keyboard
				if (getResources() != null && getResources().getConfiguration() != null)
				{
					Log.d("GL2JNIActivity", "startGame: checking Zeus keyboard..");
					m_isKeyboardEnabled = IsKeyboardEnabled(getResources().getConfiguration());
					Log.d("GL2JNIActivity", "m_isKeyboardEnabled: " + m_isKeyboardEnabled);
					m_isXOKeySwapped = isXOkeysSwapped();
					// Native code gets the keyboard and key-swap state before the orientation is
					// locked for the keyboard.
					GL2JNILib.nativeKeyboardEnabled(m_isZeus, m_isKeyboardEnabled, m_isXOKeySwapped, true);

					// lock orientation
					if (m_isKeyboardEnabled)
					{
						getActivityContext().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
					}
				}
			}
		}
	}

	/**
	 * Returns 1 while IGPFreemiumActivity reports itself running and 0 otherwise; the orientation
	 * listener ignores rotations while it is 1.
	 */
	public static int checkOpenIGP()
	{
		if (IGPFreemiumActivity.gIsRunning)
			return 1;
		else
			return 0;
	}

	// check if there is some music on user's device
	protected void checkUserMusic()
	{
		// m_audioManager is only set in startGame, so before that the flag keeps its previous
		// value.
		if (m_audioManager != null)
			m_isUserMusicActive = m_audioManager.isMusicActive();
	}

	public boolean isUserMusicPlaying()
	{
		return this.m_isUserMusicActive;
	}

	public static boolean isAndroidOrientationAvailable()
	{
		// Parses the legacy SDK string; GINGERBREAD is API level 9, so levels 9 and up report
		// true.
		return (Integer.parseInt(Build.VERSION.SDK) >= Build.VERSION_CODES.GINGERBREAD);// Gingerbread
	}

	public boolean isAndroidOrientationLocked()
	{
		boolean isOrientationLocked = false;

		try
		{
			// ACCELEROMETER_ROTATION is 0 when auto-rotate is off; if the setting cannot be read,
			// the empty catch leaves the result false, which is treated as unlocked.
			isOrientationLocked = (Settings.System.getInt(this.getContentResolver(), Settings.System.ACCELEROMETER_ROTATION) == 0);
		} catch (Exception e)
		{
		}

		return isOrientationLocked;

	}

	/**
	 * Must run while m_connectionChangeReceiver is registered, since unregisterReceiver throws
	 * otherwise; it is reached statically through GetNetworkStatus.
	 */
	public void resetNetworkStatus()
	{
		// Unregister and register to reset Network Status and update again
		unregisterReceiver(m_connectionChangeReceiver);
		registerReceiver(m_connectionChangeReceiver, mNetworkStateChangedFilter);
	}

	public static GL2JNIActivity getActivityContext()
	{
		return s_activity;
	}

	/**
	 * Static, so it needs startGame to have set s_activity. With the touchpad keyboard on,
	 * landscape is forced and s_isReverted keeps its old value. Otherwise 0 selects landscape and
	 * any other value selects reverse landscape; for example, 1 and -1 both give reverse landscape
	 * and set s_isReverted.
	 */
	public static void SetAndroidOrientation(int choice)
	{
		if (m_isZeus && m_isKeyboardEnabled)
		{
			getActivityContext().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
		} else
		{
			if (choice == 0)
			{
				getActivityContext().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
				s_isReverted = false;
			} else
			{
				getActivityContext().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_REVERSE_LANDSCAPE);
				s_isReverted = true;
			}
		}
	}

	public static void GetNetworkStatus()
	{
		getActivityContext().resetNetworkStatus();
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig)
	{
		// The init guard is shared with startGame, so at most one of the two calls GL2JNILib.init.
		super.onConfigurationChanged(newConfig);
		if (!m_isInitialized)
		{
			GL2JNILib.init();
			m_isInitialized = true;
		}

		if (m_isZeus)
		{
			Log.d("GL2JNIActivity", "onConfigurationChanged: checking Zeus keyboard..");
			boolean bKeyboardEnabled = IsKeyboardEnabled(newConfig);
			boolean bXOKeySwapped = isXOkeysSwapped();
			// Native code and the orientation are updated only when the keyboard state or the key
			// swap actually changed.
			if (bKeyboardEnabled != m_isKeyboardEnabled || bXOKeySwapped != m_isXOKeySwapped)
			{
				m_isKeyboardEnabled = bKeyboardEnabled;
				m_isXOKeySwapped = bXOKeySwapped;
				GL2JNILib.nativeKeyboardEnabled(m_isZeus, bKeyboardEnabled, m_isXOKeySwapped, true);
				CorrectZeusOrientation(newConfig);
			}
		}
	}

	public void checkBuildType()
	{
		// m_isZeus is set to true here and not cleared by this class, so once a device matches it
		// stays flagged.
		ActivityManager am = (ActivityManager) getSystemService(ACTIVITY_SERVICE);
		ConfigurationInfo info = am.getDeviceConfigurationInfo();
		// The manufacturer must also match exactly after lower-casing.
		if (info.reqNavigation == Configuration.NAVIGATION_DPAD && info.reqKeyboardType == Configuration.KEYBOARD_NOKEYS)
		{
			if (Build.MANUFACTURER.toLowerCase().equals("sony ericsson"))
			{
				Log.d("GL2JNIActivity", "checkBuildType: m_isZeus = true");
				m_isZeus = true;
			}
		}
	}

	/**
	 * Returns true only on a flagged device whose navigationHidden is NO; YES, UNDEFINED and any
	 * other value give false.
	 */
	public boolean IsKeyboardEnabled(Configuration newConfig)
	{
		// zeus
		if (m_isZeus)
		{
			if (newConfig.navigationHidden == Configuration.NAVIGATIONHIDDEN_YES
					|| newConfig.navigationHidden == Configuration.NAVIGATIONHIDDEN_UNDEFINED)
			{
				// Only touch pad available
				Log.d("GL2JNIActivity", "Keyboard hidden!");
				return false;
			} else if (newConfig.navigationHidden == Configuration.NAVIGATIONHIDDEN_NO)
			{
				// Touch pad and keyboard both available
				Log.d("GL2JNIActivity", "Keyboard avaiabled!");
				return true;
			}
			return false;
		} else
		{
			return false;
		}
	}

	/**
	 * With the keyboard on, landscape is locked. Otherwise, when auto-rotate is on and the API
	 * level is 9 or more, native code is told a rotation only if reverse landscape is requested.
	 * For example, display rotation 3 gives orientationView 90, and rotation becomes (90 + 90) %
	 * 360 = 180.
	 */
	public void CorrectZeusOrientation(Configuration newConfig)
	{
		// Zeus - lock orientation when keyboard enabled
		if (m_isKeyboardEnabled)
		{
			getActivityContext().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
		} else
		{

			if (!isAndroidOrientationLocked() && isAndroidOrientationAvailable())
			{
				// the display's rotation as the orientation listener's degrees, e.g. reverse landscape
				// (rotation 270) is 90
				int orientationView = (360 - getWindowManager().getDefaultDisplay().getRotation() * 90) % 360;
				int rotation = 0; // By default...

				if (isAndroidOrientationAvailable())
				{
					switch (getRequestedOrientation())
					{
					case ActivityInfo.SCREEN_ORIENTATION_REVERSE_LANDSCAPE:
					{
						rotation = (orientationView + 90) % 360;
					}
						break;

					}
				}

				if (getRequestedOrientation() == ActivityInfo.SCREEN_ORIENTATION_REVERSE_LANDSCAPE)
				{
					GL2JNILib.orientationChanged(rotation);
				}
			}
		}
	}

	/**
	 * Checks each input device's key map for the label of DPAD_CENTER, and the first match makes
	 * it true. Below API 9, or if InputDevice or KeyCharacterMap throws, the result stays false
	 * unless a match was already found.
	 */
	public boolean isXOkeysSwapped()
	{
		boolean bSwapped = false;
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.GINGERBREAD)
		{
			try
			{
				int[] deviceIds = InputDevice.getDeviceIds();
				for (int i = 0; deviceIds != null && i < deviceIds.length; i++)
				{
					KeyCharacterMap kcm = KeyCharacterMap.load(deviceIds[i]);
					if (kcm != null && KEYBOARD_O_BUTTON_LABEL == kcm.getDisplayLabel(KeyEvent.KEYCODE_DPAD_CENTER))
					{
						Log.e("GL2JNIActivity", "isXOkeysSwapped return true!");
						bSwapped = true;
						break;
					}
				}
			} catch (Exception ex)
			{
			}
		}
		Log.d("GL2JNIActivity", "isXOkeysSwapped return false!");
		return bSwapped;
	}

	@Override
	protected void onPause()
	{
		// waitTime counts sleeps of 1 ms, so the wait below ends after ON_PAUSE_TIMEOUT iterations
		// even if the view never sets s_bIsFrameEnded; super.onPause runs only after it.
		Log.d("------on Pause", "Begin");
		// wait for the current frame to end, at most ON_PAUSE_TIMEOUT ms
		for (int waitTime = 0; !GL2JNIView.s_bIsFrameEnded && waitTime < ON_PAUSE_TIMEOUT; waitTime++)
		{
			try
			{
				Thread.sleep(1);
			} catch (Exception ex)
			{

			}
		}
		super.onPause();
		Log.d("------on Pause", "End");
	}

	@Override
	protected void onResume()
	{
		super.onResume();

		// Re-reads only the keyboard state; the key swap sent is the value stored by startGame or
		// onConfigurationChanged.
		if (m_isZeus && getResources() != null && getResources().getConfiguration() != null)
		{
			Log.d("GL2JNIActivity", "startGame: checking Zeus keyboard..");
			m_isKeyboardEnabled = IsKeyboardEnabled(getResources().getConfiguration());
			Log.d("GL2JNIActivity", "m_isKeyboardEnabled: " + m_isKeyboardEnabled);

			GL2JNILib.nativeKeyboardEnabled(m_isZeus, m_isKeyboardEnabled, m_isXOKeySwapped, true);
		}
	}

	/**
	 * Steps run in order: native suspend, view pause, sensors off, network receiver off. Any
	 * exception skips the remaining steps with no report, and nothing happens while m_view is
	 * null.
	 */
	public void pauseGame()
	{
		if (m_view != null)
		{
			try
			{
				Log.e("TTVD", "call GL2JNIActivity::pauseGame");
				GL2JNILib.suspendGame();
				m_view.onPause();
				suspendResumeSensors(false);
				unregisterReceiver(m_connectionChangeReceiver);
			} catch (Exception ex)
			{

			}
		}
	}

	/**
	 * Undoes pauseGame: native resume, sensors restored to the last requested state, view resume
	 * and network receiver back on, then GL2JNILib.timeStartIGP reset to 0. An exception skips
	 * whatever is left.
	 */
	public void resumeGame()
	{
		try
		{
			if (m_view != null)
			{
				GL2JNILib.resumeGame();
				suspendResumeSensors(true);
				m_view.onResume();
				registerReceiver(m_connectionChangeReceiver, mNetworkStateChangedFilter);
				GL2JNILib.timeStartIGP = 0;
			}
		} catch (Exception ex)
		{

		}
	}

	@Override
	protected void onDestroy()
	{
		super.onDestroy();
	}

	/**
	 * Volume and focus keys return false so the system handles them, and search is consumed
	 * without reaching native code. Back with Alt held is sent as code 1000 (logged as the O key).
	 * The scan code is passed as the second argument. The final result is whatever the superclass returns.
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event)
	{
		boolean bHandled = true;
		// Let volume and focus keys through to the system
		if (keyCode == KeyEvent.KEYCODE_VOLUME_UP || keyCode == KeyEvent.KEYCODE_VOLUME_DOWN || keyCode == KeyEvent.KEYCODE_FOCUS)
		{
			bHandled = false;
			return bHandled;
		}

		// Catch search key
		if (keyCode == KeyEvent.KEYCODE_SEARCH)
		{
			return bHandled;
		}

		Log.d("GL2JNIActivity", "onKeyDown: " + keyCode);
		int scanCode = event.getScanCode();

		// onKeyUp maps Alt plus back to the same code, so every native key-down has a matching
		// key-up.
		if (keyCode == KeyEvent.KEYCODE_BACK)
		{
			if (event.isAltPressed())
			{
				Log.d("GL2JNIActivity", "onKeyDown: O key!");
				GL2JNILib.nativeOnKeyDown(1000, scanCode);
			} else
			{
				Log.d("GL2JNIActivity", "onKeyDown: back key!");
				GL2JNILib.nativeOnKeyDown(keyCode, scanCode);
			}
		} else
		{
			GL2JNILib.nativeOnKeyDown(keyCode, scanCode);
		}

		bHandled = bHandled && super.onKeyDown(keyCode, event);
		return bHandled;
	}

	/**
	 * Mirrors onKeyDown: volume and focus keys return false for the system, search returns true
	 * without reaching native code, and back with Alt held is sent as 1000. The result is that of
	 * super.onKeyUp.
	 */
	@Override
	public boolean onKeyUp(int keyCode, KeyEvent event)
	{
		boolean bHandled = true;

		// Let volume and focus keys through to the system
		if (keyCode == KeyEvent.KEYCODE_VOLUME_UP || keyCode == KeyEvent.KEYCODE_VOLUME_DOWN || keyCode == KeyEvent.KEYCODE_FOCUS)
		{
			bHandled = false;
			return bHandled;
		}

		// Catch search key
		if (keyCode == KeyEvent.KEYCODE_SEARCH)
		{
			return bHandled;
		}

		Log.d("GL2JNIActivity", "onKeyUp: " + keyCode);
		int scanCode = event.getScanCode();

		if (keyCode == KeyEvent.KEYCODE_BACK)
		{
			if (event.isAltPressed())
			{
				Log.d("GL2JNIActivity", "onKeyUp: O key!");
				GL2JNILib.nativeOnKeyUp(1000, scanCode);
			} else
			{
				Log.d("GL2JNIActivity", "onKeyUp: back key!");
				GL2JNILib.nativeOnKeyUp(keyCode, scanCode);
			}
		} else
		{
			GL2JNILib.nativeOnKeyUp(keyCode, scanCode);
		}

		bHandled = bHandled && super.onKeyUp(keyCode, event);
		return bHandled;
	}

	/**
	 * Left empty so the default handling, which would finish the activity, does not run; back
	 * reaches native code only through onKeyDown and onKeyUp.
	 */
	@Override
	public void onBackPressed()
	{
		return;
	}

	private int m_screenHeight = 0;
	private int m_screenWidth = 0;
	/**
	 * Highest pointer ID the touchpad path forwards; IDs up to it go to native code with one
	 * subtracted, so ID 2 becomes slot 1.
	 */
	private static final int MAX_TOUCH_ZEUS = 2;
	private static final char KEYBOARD_O_BUTTON_LABEL = 0x25CB;
	/**
	 * Last position of each pointer, indexed by pointer ID, so IDs must be below 30; -1 marks a
	 * free slot.
	 */
	private int[] mTouchesX = new int[30];
	private int[] mTouchesY = new int[30];

	/**
	 * Holds the ID itself while the slot is in use and -1 when free; isTooFar and isCloseAgain
	 * check it before trusting the stored position.
	 */
	private int[] mTouchesID = new int[30];

	public void recordTouch(int id, int x, int y)
	{
		mTouchesX[id] = x;
		mTouchesY[id] = y;
		mTouchesID[id] = id;
	}

	public void resetTouch(int id)
	{
		mTouchesID[id] = -1;
		mTouchesY[id] = -1;
		mTouchesX[id] = -1;
	}

	/**
	 * Returns true when the pointer has a recorded position and either axis moved more than 300
	 * px; for example, x going from 100 to 450 is 350 > 300. A free slot gives false.
	 */
	public boolean isTooFar(int id, int new_x, int new_y)
	{
		if (mTouchesID[id] == id)
		{
			int tolerance = 300;
			return Math.abs(mTouchesX[id] - new_x) > tolerance || Math.abs(mTouchesY[id] - new_y) > tolerance;
		}
		return false;

	}

	/**
	 * Compares only the x axis, with a 20 px limit, against the last recorded x; for example, 500
	 * then 510 differ by 10 < 20, so it returns true.
	 */
	public boolean isCloseAgain(int id, int new_x)
	{
		if (mTouchesID[id] == id)
		{
			int tolerance = 20;
			return Math.abs(mTouchesX[id] - new_x) < tolerance;
		}
		return false;

	}

	/**
	 * Per-pointer flag: 1 after a jump made onTouchEvent send a lift, and 0 again once the pointer
	 * settles and a press has been re-sent.
	 */
	private int[] mSmoothThreshold = new int[30];

	@Override
	public boolean onTouchEvent(MotionEvent event)
	{
		// Always returns true, consuming the event; nothing is sent until GL2JNILib.isNativeLoaded
		// reports true.
		if (GL2JNILib.isNativeLoaded())
		{
			// The touchpad path runs only on a flagged device where getSource is available and the
			// event came from a touchpad; everything else takes the general path below.
			if (m_isZeus && motionEventHasSource
					&& InputDevice.SOURCE_TOUCHPAD == event.getSource())
			{
				bTouchPadEnabled = true;

				int action = event.getAction();
				int nAction = action & MotionEvent.ACTION_MASK;
				// The index of the pointer that went down or up is packed into the action bits; it
				// matters only for the down and up cases.
				int index = (action & MotionEvent.ACTION_POINTER_INDEX_MASK) >> MotionEvent.ACTION_POINTER_INDEX_SHIFT;
				int pointerId = event.getPointerId(index);
				int xPos = (int) event.getX(index);
				int yPos = (int) event.getY(index);

				int count = event.getPointerCount();
				switch (nAction)
				{
				case MotionEvent.ACTION_DOWN:
				{
					addTouchEvent(pointerId, xPos, yPos);
				}
					break;

				case MotionEvent.ACTION_POINTER_DOWN:
				{
					addTouchEvent(pointerId, xPos, yPos);
				}
					break;

				case MotionEvent.ACTION_UP:
				{
					removeTouchEvent(pointerId);
				}
					break;
				case MotionEvent.ACTION_POINTER_UP:
				{
					removeTouchEvent(pointerId);
				}
					break;
				case MotionEvent.ACTION_MOVE:
				{
					// A move event carries every active pointer, so each one is updated, not just
					// the one at index.
					for (int i = 0; i < count; i++)
					{
						int movePointerId = event.getPointerId(i);
						xPos = (int) event.getX(i);
						yPos = (int) event.getY(i);
						updateTouchEvent(movePointerId, xPos, yPos);
					}
				}
					break;
				default:
					break;
				}
			} else
			{
				int action = event.getAction();

				int nAction = action & MotionEvent.ACTION_MASK;
				int count = event.getPointerCount();
				int index = (action & MotionEvent.ACTION_POINTER_INDEX_MASK) >> MotionEvent.ACTION_POINTER_INDEX_SHIFT;
				int type = 0; // 0 - up, 1 - down, 2 - move

				// MOVE and DOWN are compared unmasked, since they carry no pointer index bits,
				// while pointer down and up are matched on the masked nAction.
				if (action == MotionEvent.ACTION_MOVE)
				{
					type = 2;
					for (int i = 0; i < count; i++)
					{
						// A jump of more than 300 px is sent as a lift at the old position and
						// flags the pointer; while flagged, a move whose x is within 20 px of the
						// last one is sent as a fresh press. For example, recorded (100,100) then
						// a move to (500,100) sends a lift at (100,100), and the next move to
						// (510,100) sends a press there and clears the flag.
						if (isTooFar(event.getPointerId(i), (int) event.getX(i), (int) event.getY(i)))
						{
							GL2JNILib.touchEvent(0, mTouchesX[event.getPointerId(i)], mTouchesY[event.getPointerId(i)],
									event.getPointerId(i));
							mSmoothThreshold[event.getPointerId(i)] = 1;
						} else if (mSmoothThreshold[event.getPointerId(i)] == 1
								&& isCloseAgain(event.getPointerId(i), (int) event.getX(i)))
						{
							GL2JNILib.touchEvent(1, (int) event.getX(i), (int) event.getY(i), event.getPointerId(i));
							mSmoothThreshold[event.getPointerId(i)] = 0;
						} else
						{
							GL2JNILib.touchEvent(type, (int) event.getX(i), (int) event.getY(i), event.getPointerId(i));
						}

						// Each move sample is recorded, so the next comparison is against this
						// sample, not against the original press.
						recordTouch(event.getPointerId(i), (int) event.getX(i), (int) event.getY(i));
					}

				} else
				{
					if (action == MotionEvent.ACTION_DOWN)
					{
						type = 1;
					} else if (nAction == MotionEvent.ACTION_POINTER_DOWN)
					{
						type = 1;
					} else if (nAction == MotionEvent.ACTION_POINTER_UP)
					{
						type = 0;
					} else if (nAction == MotionEvent.ACTION_UP)
					{
						type = 0;
					} else
					{
						// Other actions, such as cancel, are consumed without reaching native code
						// or changing the slots.
						return true;
					}
					GL2JNILib.touchEvent(type, (int) event.getX(index), (int) event.getY(index), event.getPointerId(index));

				}

				// record touch
				switch (type)
				{
				case 0: // up
					resetTouch(event.getPointerId(index));
					break;

				case 1: // down
					recordTouch(event.getPointerId(index), (int) event.getX(index), (int) event.getY(index));
					break;
				}
			}
		}

		return true;
	}

	// ZEUS specifics
	private void addTouchEvent(int pointerId, int posX, int posY)
	{
		Log.d("GL2JNIActivity", "LEHT addTouchEvent: x:" + posX + ", y: "
				+ posY);
		// IDs above MAX_TOUCH_ZEUS are dropped; updateTouchEvent and removeTouchEvent apply the
		// same limit and offset, so native slots stay consistent.
		if (pointerId <= MAX_TOUCH_ZEUS)
		{
			GL2JNILib.nativeAddTouchEvent(pointerId - 1, posX, posY);
		}
	}

	private void updateTouchEvent(int pointerId, int posX, int posY)
	{
		if (pointerId <= MAX_TOUCH_ZEUS)
		{
			GL2JNILib.nativeUpdateTouchEvent(pointerId - 1, posX, posY);
		}
	}

	private void removeTouchEvent(int pointerId)
	{
		if (pointerId <= MAX_TOUCH_ZEUS)
		{
			GL2JNILib.nativeRemoveTouchEvent(pointerId - 1);
		}
	}

	private int adjustPosX(int x)
	{
		return x * m_screenWidth / 966;
	}

	private int adjustPosY(int y)
	{
		return y * m_screenHeight / 360;
	}

	// ------------------

	class MySensorEventListener implements SensorEventListener
	{
		@Override
		public void onAccuracyChanged(Sensor sensor, int accuracy)
		{
		}

		// converts m/s^2 to g and inverts the axes
		protected static final float MAGIC_NUMBER = -0.101936795f;

		@Override
		public void onSensorChanged(SensorEvent event)
		{
			// Each axis is scaled by the same constant, so a device lying flat with z near 9.81
			// reports about -1.0 on z.
			GL2JNILib.accelerometerEvent(event.values[0] * MAGIC_NUMBER, event.values[1] * MAGIC_NUMBER,
					event.values[2] * MAGIC_NUMBER);
		}
	}

	public static class ScreenReceiver extends BroadcastReceiver
	{

		/**
		 * Static, so the value is shared by every receiver instance and is true before any
		 * broadcast arrives.
		 */
		public static boolean wasScreenOn = true;

		@Override
		public void onReceive(Context context, Intent intent)
		{
			if (intent.getAction().equals(Intent.ACTION_SCREEN_OFF))
			{
				wasScreenOn = false;
			} else if (intent.getAction().equals(Intent.ACTION_SCREEN_ON))
			{
				wasScreenOn = true;
			} else if (intent.getAction().equals(Intent.ACTION_USER_PRESENT))
			{
				// code for un-locked screen
			}
		}
	}

	public static class LowBatteryReceiver extends BroadcastReceiver
	{
		@Override
		public void onReceive(Context context, Intent intent)
		{
			// A low-battery broadcast makes native code suspend the game and then resume it at
			// once.
			if (intent.getAction().equals(Intent.ACTION_BATTERY_LOW))
			{
				GL2JNILib.suspendGame();
				GL2JNILib.resumeGame();
			}
		}
	}

	class MyOrientationEventListener extends OrientationEventListener
	{
		MyOrientationEventListener(Context context)
		{
			super(context);
			enable();
		}

		@Override
		public void onOrientationChanged(int orientationView)
		{
			// Rotations are ignored on a flagged device with its keyboard on, while native code
			// reports an action phase, while the IGP screen is open, without a view, with
			// auto-rotate off, or below API 9.
			if (m_isZeus && m_isKeyboardEnabled)
			{
				// zeus with keyboard, ignore orientation change
			} else if (!GL2JNILib.nativeIsInActionPhase() && GL2JNIActivity.checkOpenIGP() != 1)
			{
				if (m_view != null)
				{
					if (!GL2JNIActivity.this.isAndroidOrientationLocked() && GL2JNIActivity.isAndroidOrientationAvailable())
					{
						// Unknown (-1) passes through unchanged; for either landscape request 90
						// is added with wrap-around, so 270 becomes 0; with any other requested
						// orientation the raw angle is sent.
						int rotation = orientationView;
						if (rotation == ORIENTATION_UNKNOWN)
						{
							// an unknown orientation (-1) is passed on as it is
						} else if (GL2JNIActivity.this.getRequestedOrientation() == ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE)
						{
							rotation = (orientationView + 90) % 360;
						} else if (GL2JNIActivity.this.getRequestedOrientation() == ActivityInfo.SCREEN_ORIENTATION_REVERSE_LANDSCAPE)
						{
							rotation = (orientationView + 90) % 360;
						}

						// Correct the angle on Honeycomb and on Xoom devices
						// On API 11–13, or on Xoom devices above API 10, 90 is taken back off with
						// wrap-around, e.g. 30 becomes 300.
						if (rotation != ORIENTATION_UNKNOWN && Build.VERSION.SDK_INT > Build.VERSION_CODES.GINGERBREAD_MR1 && Build.VERSION.SDK_INT < Build.VERSION_CODES.ICE_CREAM_SANDWICH
								|| rotation != ORIENTATION_UNKNOWN && Build.VERSION.SDK_INT > Build.VERSION_CODES.GINGERBREAD_MR1 && Build.MODEL.indexOf("Xoom") != -1)
						{
							rotation = rotation - 90;
							if (rotation < 0)
								rotation += 360;
						}

						GL2JNILib.orientationChanged(rotation);
					}
				}
			}
		}
	}

	
}

/*
 * Feeds keys, text, touches, sensor readings and orientation changes into a launched GLGame. What
 * the engine receives is read back as recorded strings from GameHost.engineCalls, filtered by
 * prefix. start registers an accelerometer before launch. key, type and touch build real events
 * and push them through dispatchKeyEvent and dispatchTouchEvent. field reads private
 * GL2JNIActivity listeners by reflection. Tests that set GL2JNIActivity statics such as m_isZeus
 * clear them again before asserting.
 */
package com.solsatra.android.GAND.GloftD3HP;

import static android.view.KeyEvent.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.hardware.Sensor;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.os.Looper;
import android.provider.Settings;
import android.view.InputDevice;
import android.view.MotionEvent;
import android.view.OrientationEventListener;
import android.view.Surface;

import java.lang.reflect.Field;
import java.util.Arrays;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowSensor;
import org.robolectric.shadows.ShadowSensorManager;

@RunWith(RobolectricTestRunner.class)
public class InputTest {

	private GLGame game;
	private ShadowSensorManager sensors;
	private final Sensor accelerometer = ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER);

	@Before
	public void start() throws Exception {
		sensors = shadowOf(RuntimeEnvironment.getApplication().getSystemService(SensorManager.class));
		// Registered before launch, so the activity finds an accelerometer when it starts.
		sensors.addSensor(accelerometer);
		game = (GLGame) GameHost.launch().get();
	}

	/**
	 * Down and event times are 0 and repeat count is 0; returns whether the activity consumed the
	 * event.
	 */
	private boolean key(int action, int code, int meta) {
		return game.dispatchKeyEvent(new android.view.KeyEvent(0, 0, action, code, 0, meta));
	}

	/**
	 * Sends only key-up events, which is all that text entry and the key rules below need.
	 */
	private void type(int... codes) {
		for (int code : codes)
			key(ACTION_UP, code, 0);
	}

	private void openKeyboard() {
		// Message 1 on viewHandler opens the keyboard; idling the looper runs it before anything
		// is typed.
		game.viewHandler.sendEmptyMessage(1);
		shadowOf(Looper.getMainLooper()).idle();
	}

	/**
	 * Checks the edit box and that the last string sent to the engine is the same text, followed
	 * by 0.
	 */
	private void assertText(String text) {
		assertEquals(text, game.m_EditBox.getText().toString());
		List<String> sent = GameHost.engineCalls("nativeGetKeyString(");
		assertEquals("nativeGetKeyString(" + text + ", 0)", sent.get(sent.size() - 1));
	}

	private Object field(String name) throws Exception {
		Field f = GL2JNIActivity.class.getDeclaredField(name);
		f.setAccessible(true);
		return f.get(game);
	}

	@Test
	public void textEntryHandsEachStringToTheEngine() {
		openKeyboard();
		// Opening the keyboard sends exactly one nativeHandleMessage.
		assertEquals(1, GameHost.engineCalls("nativeHandleMessage(").size());
		type(KEYCODE_A, KEYCODE_SPACE, KEYCODE_B);
		assertText("ab");
		// A typed space is dropped: A, space, B gives "ab", and no string starting "a " ever
		// reaches the engine.
		assertTrue(GameHost.engineCalls("nativeGetKeyString(a ").isEmpty());
		// Hiding the soft keyboard through this IME command tells the engine once and ends entry,
		// so the X typed next leaves "ab".
		game.m_EditBox.onPrivateIMECommand("android.view.InputMethodManager.hideSoftInputView", null);
		assertEquals(Arrays.asList("nativeHideKeyboard()"), GameHost.engineCalls("nativeHideKeyboard("));
		type(KEYCODE_X);
		assertText("ab");
		openKeyboard();
		// Text is capped at twelve characters: "ab" plus twelve c's keeps only ten c's.
		for (int i = 0; i < 12; i++)
			type(KEYCODE_C);
		assertText("abcccccccccc");
		// DEL removes one character, leaving eleven.
		type(KEYCODE_DEL);
		assertText("abccccccccc");
		// Enter reports editor action 66 and ends entry, so the following X is ignored.
		type(KEYCODE_ENTER);
		assertEquals(Arrays.asList("nativeonEditorAction(66)"), GameHost.engineCalls("nativeonEditorAction("));
		type(KEYCODE_X);
		assertText("abccccccccc");
		// Text set directly is also cut to twelve characters with its spaces kept: "a b
		// cdefghijklm" becomes "a b cdefghij".
		game.m_EditBox.setText("a b cdefghijklm");
		assertText("a b cdefghij");
	}

	@Test
	public void keysReachTheEngineUnderTheirRules() throws Exception {
		// After 510 ms the first BACK and MENU ups reach the engine as 4 and 82, but the repeats
		// sent right after them do not.
		Thread.sleep(510);
		type(KEYCODE_BACK, KEYCODE_MENU, KEYCODE_BACK, KEYCODE_MENU);
		Thread.sleep(300);
		// 300 ms later, BACK with ALT reaches the engine as code 1000, and the MENU sent straight
		// after it does not.
		key(ACTION_UP, KEYCODE_BACK, META_ALT_ON);
		type(KEYCODE_MENU);
		// None of these downs, nor the volume and search ups, appear in the engine list; only the
		// DPAD left down and up do.
		assertFalse(key(ACTION_DOWN, KEYCODE_BACK, 0));
		assertTrue(key(ACTION_DOWN, KEYCODE_MENU, 0));
		assertFalse(key(ACTION_DOWN, KEYCODE_VOLUME_UP, 0));
		assertFalse(key(ACTION_UP, KEYCODE_VOLUME_DOWN, 0));
		assertTrue(key(ACTION_DOWN, KEYCODE_SEARCH, 0));
		assertTrue(key(ACTION_UP, KEYCODE_SEARCH, 0));
		key(ACTION_DOWN, KEYCODE_DPAD_LEFT, 0);
		type(KEYCODE_DPAD_LEFT);
		assertEquals(Arrays.asList("nativeOnKeyUp(4, 0)", "nativeOnKeyUp(82, 0)", "nativeOnKeyUp(1000, 0)",
				"nativeOnKeyDown(21, 0)", "nativeOnKeyUp(21, 0)"), GameHost.engineCalls("nativeOnKey"));
	}

	/**
	 * idXY holds id, x and y for each pointer, so n is its length divided by three; the source is
	 * passed in so routing by source can be tested.
	 */
	private void touch(int source, int action, int... idXY) {
		int n = idXY.length / 3;
		MotionEvent.PointerProperties[] props = new MotionEvent.PointerProperties[n];
		MotionEvent.PointerCoords[] coords = new MotionEvent.PointerCoords[n];
		for (int i = 0; i < n; i++) {
			props[i] = new MotionEvent.PointerProperties();
			props[i].id = idXY[3 * i];
			coords[i] = new MotionEvent.PointerCoords();
			coords[i].x = idXY[3 * i + 1];
			coords[i].y = idXY[3 * i + 2];
		}
		game.dispatchTouchEvent(MotionEvent.obtain(0, 0, action, n, props, coords, 0, 0, 1, 1, 0, 0, source, 0));
	}

	@Test
	public void touchesReachTheEngineWithJumpSmoothing() {
		int screen = InputDevice.SOURCE_TOUCHSCREEN;
		// The jump from x 150 to 500 is not sent as a move: the engine gets an up at the last
		// point it saw (150, 120), then a down at 510, 130, and the 500, 120 point is never sent.
		touch(screen, MotionEvent.ACTION_DOWN, 0, 100, 100);
		touch(screen, MotionEvent.ACTION_MOVE, 0, 150, 120);
		touch(screen, MotionEvent.ACTION_MOVE, 0, 500, 120);
		touch(screen, MotionEvent.ACTION_MOVE, 0, 510, 130);
		touch(screen, MotionEvent.ACTION_UP, 0, 510, 130);
		assertEquals(Arrays.asList("touchEvent(1, 100, 100, 0)", "touchEvent(2, 150, 120, 0)",
				"touchEvent(0, 150, 120, 0)", "touchEvent(1, 510, 130, 0)", "touchEvent(0, 510, 130, 0)"),
				GameHost.engineCalls("touchEvent("));
	}

	@Test
	public void zeusTouchpadSendsFirstTwoPointersShifted() {
		// With m_isZeus and motionEventHasSource set, touchpad input goes through the nativeAdd,
		// Update and Remove calls instead of touchEvent. Pointer id 2 is reported as 1, and the
		// second pointer, id 3, produces no call.
		GL2JNIActivity.m_isZeus = true;
		GL2JNIActivity.motionEventHasSource = true;
		int pad = InputDevice.SOURCE_TOUCHPAD;
		touch(pad, MotionEvent.ACTION_DOWN, 2, 10, 20);
		touch(pad, MotionEvent.ACTION_POINTER_DOWN | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT), 2, 10, 20, 3, 30, 40);
		touch(pad, MotionEvent.ACTION_MOVE, 2, 11, 21, 3, 31, 41);
		touch(pad, MotionEvent.ACTION_POINTER_UP | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT), 2, 11, 21, 3, 31, 41);
		touch(pad, MotionEvent.ACTION_UP, 2, 11, 21);
		GL2JNIActivity.m_isZeus = false;
		assertEquals(Arrays.asList("nativeAddTouchEvent(1, 10, 20)", "nativeUpdateTouchEvent(1, 11, 21)",
				"nativeRemoveTouchEvent(1)"), GameHost.engineCalls("native", "touchEvent("));
	}

	@Test
	public void accelerometerIsEnabledByTheEngineAndScaled() throws Exception {
		// The listener is not registered until the engine asks for it.
		SensorEventListener listener = (SensorEventListener) field("m_sensorEventListener");
		assertFalse(sensors.hasListener(listener));
		GL2JNILib.enableAccelerometer(true, 30);
		assertTrue(sensors.hasListener(listener, accelerometer));
		// Each value is divided by about -9.81, so the reading is negated and scaled to units of
		// gravity: 1 gives -0.1019, -10 gives 1.0194 and 4 gives -0.4077.
		sensors.sendSensorEventToListeners(SensorEventBuilder.newBuilder()
				.setSensor(accelerometer).setValues(new float[] { 1, -10, 4 }).build());
		assertEquals(Arrays.asList("accelerometerEvent(-0.1019, 1.0194, -0.4077)"),
				GameHost.engineCalls("accelerometerEvent("));
		GL2JNILib.enableAccelerometer(false, 30);
		assertFalse(sensors.hasListener(listener));
	}

	@Test
	public void orientationIsSetByTheEngineAndReportedToIt() throws Exception {
		OrientationEventListener listener = (OrientationEventListener) field("m_orientationListener");
		// 1 requests reverse landscape and sets s_isReverted; 0 requests landscape and clears it.
		GL2JNIActivity.SetAndroidOrientation(1);
		assertEquals(ActivityInfo.SCREEN_ORIENTATION_REVERSE_LANDSCAPE, game.getRequestedOrientation());
		assertTrue(GL2JNIActivity.s_isReverted);
		listener.onOrientationChanged(300);
		GL2JNIActivity.m_isZeus = true;
		// Set through GameHost.setStatic instead of being assigned like the other statics.
		GameHost.setStatic(GL2JNIActivity.class, "m_isKeyboardEnabled", true);
		shadowOf(game.getWindowManager().getDefaultDisplay()).setRotation(Surface.ROTATION_270);
		Configuration hidden = new Configuration(game.getResources().getConfiguration());
		hidden.navigationHidden = Configuration.NAVIGATIONHIDDEN_YES;
		// A configuration change with navigation hidden, the display at 270 degrees and Zeus mode
		// on is reported to the engine together with the listener calls.
		game.onConfigurationChanged(hidden);
		GL2JNIActivity.m_isZeus = false;
		GL2JNIActivity.SetAndroidOrientation(0);
		assertEquals(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE, game.getRequestedOrientation());
		assertFalse(GL2JNIActivity.s_isReverted);
		listener.onOrientationChanged(10);
		listener.onOrientationChanged(OrientationEventListener.ORIENTATION_UNKNOWN);
		IGPFreemiumActivity.gIsRunning = true;
		listener.onOrientationChanged(20);
		IGPFreemiumActivity.gIsRunning = false;
		// Turns system auto-rotate off before the last listener call.
		Settings.System.putInt(game.getContentResolver(), Settings.System.ACCELEROMETER_ROTATION, 0);
		listener.onOrientationChanged(20);
		// These five listener calls and one configuration change must produce exactly four
		// reports, in this order.
		assertEquals(Arrays.asList("orientationChanged(30)", "orientationChanged(180)", "orientationChanged(100)",
				"orientationChanged(-1)"),
				GameHost.engineCalls("orientationChanged("));
	}
}

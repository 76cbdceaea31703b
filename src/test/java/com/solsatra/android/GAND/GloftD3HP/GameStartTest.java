/*
 * Drives the game's start under Robolectric and checks the result through GameHost, GL2JNILib and
 * GLGame statics. The first test launches GLGame and reads the SD folder that GameInstaller stored
 * in shared preferences. It then checks the first five engine calls recorded by GameHost, the view
 * tree, the logo, and a second launch. The second test reaches GL2JNIView's private ConfigChooser
 * by reflection. It feeds the chooser an Egl that serves Cfg objects with fixed attribute values,
 * once with an extension string and once without.
 */
package com.solsatra.android.GAND.GloftD3HP;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.os.Looper;
import android.view.View;

import com.solsatra.android.GAND.GloftD3HP.installer.GameInstaller;

import java.lang.reflect.Constructor;
import java.lang.reflect.Method;
import java.util.Arrays;

import javax.microedition.khronos.egl.EGL10;
import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.egl.EGLContext;
import javax.microedition.khronos.egl.EGLDisplay;
import javax.microedition.khronos.egl.EGLSurface;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class GameStartTest {

	@Test
	public void launchInstallsOnceStartsEngineAndBuildsView() throws Exception {
		// Cleared first, so the later assertTrue proves that the launch itself turns sound on.
		MyVideoView.IsSoundOn = false;
		GLGame game = (GLGame) GameHost.launch().get();
		Application app = RuntimeEnvironment.getApplication();
		// The folder is stored under "SDFolder" in the installer's preferences; a null here means
		// the install step never stored it, and the same string must then reach the engine through
		// setPaths.
		String sd = app.getSharedPreferences(GameInstaller.mPreferencesName, 0).getString("SDFolder", null);
		assertNotNull(sd);
		assertEquals(sd, GL2JNILib.getSDFolder());
		assertSame(game, GLGame.m_sInstance);
		assertTrue(MyVideoView.IsSoundOn);
		// Only the first five recorded calls are compared, in this exact order; the setPaths entry
		// embeds the SD, files and cache folders, so a wrong path fails here.
		assertEquals(Arrays.asList("init(): GLGame.getActivityContext()", "init(): GL2JNILib.setupPaths()",
				"setPaths(" + sd + ", " + game.getFilesDir() + ", " + game.getCacheDir() + ")",
				"init(): GL2JNILib.createView()", "Init()"), GameHost.engineCalls().subList(0, 5));
		// The game view is child 0 and the logo ImageView is child 1, so the logo is drawn over
		// the game; the group hangs under the window's content frame.
		assertSame(game.m_view, GL2JNILib.mViewGroup.getChildAt(0));
		assertSame(GL2JNILib.mImageView, GL2JNILib.mViewGroup.getChildAt(1));
		assertSame(game.findViewById(android.R.id.content), GL2JNILib.mViewGroup.getParent());
		assertEquals(View.VISIBLE, GL2JNILib.mImageView.getVisibility());
		// The logo is checked only after the main looper has run its queued work, because the hide
		// may be posted there rather than done inline.
		GL2JNILib.removeStaticLogo();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(View.GONE, GL2JNILib.mImageView.getVisibility());
		// A second GLGame in the same process must start no other activity and must not finish, so
		// the install step is not repeated.
		GLGame again = Robolectric.buildActivity(GLGame.class).setup().get();
		assertNull(shadowOf(app).getNextStartedActivity());
		assertFalse(again.isFinishing());
	}

	/**
	 * Attribute values are matched by position to Egl.KEYS; for example v[4] answers
	 * EGL_DEPTH_SIZE.
	 */
	static class Cfg extends EGLConfig {
		final int[] v;

		Cfg(int... v) {
			this.v = v;
		}
	}

	/** EGL10 is an interface whose initialisation needs the platform EGL natives; a Proxy initialises it. */
	static class Egl implements EGL10 {
		/**
		 * The order must match the order of values in Cfg; the last two keys are raw numbers with
		 * no named constant here.
		 */
		static final int[] KEYS = { EGL_RED_SIZE, EGL_GREEN_SIZE, EGL_BLUE_SIZE, EGL_ALPHA_SIZE, EGL_DEPTH_SIZE,
				EGL_STENCIL_SIZE, 0x30E0, 0x30E1 };
		Cfg[] cfgs;
		String ext;

		/**
		 * Ignores the requested attributes and reports every config; when c is null only the count
		 * is filled, so a caller can ask for the count first and pass an array second.
		 */
		public boolean eglChooseConfig(EGLDisplay d, int[] a, EGLConfig[] c, int n, int[] num) {
			num[0] = cfgs.length;
			if (c != null)
				System.arraycopy(cfgs, 0, c, 0, cfgs.length);
			return true;
		}

		/**
		 * A key missing from KEYS leaves v untouched and still returns true.
		 */
		public boolean eglGetConfigAttrib(EGLDisplay d, EGLConfig c, int key, int[] v) {
			for (int i = 0; i < KEYS.length; i++)
				if (KEYS[i] == key)
					v[0] = ((Cfg) c).v[i];
			return true;
		}

		/**
		 * Only EGL_EXTENSIONS returns ext, so the test steers the chooser just by what ext lists.
		 */
		public String eglQueryString(EGLDisplay d, int name) { return name == EGL_EXTENSIONS ? ext : ""; }
		public int eglGetError() { return EGL_SUCCESS; }
		public boolean eglCopyBuffers(EGLDisplay d, EGLSurface s, Object o) { return false; }
		public EGLContext eglCreateContext(EGLDisplay d, EGLConfig c, EGLContext s, int[] a) { return null; }
		public EGLSurface eglCreatePbufferSurface(EGLDisplay d, EGLConfig c, int[] a) { return null; }
		public EGLSurface eglCreatePixmapSurface(EGLDisplay d, EGLConfig c, Object o, int[] a) { return null; }
		public EGLSurface eglCreateWindowSurface(EGLDisplay d, EGLConfig c, Object o, int[] a) { return null; }
		public boolean eglDestroyContext(EGLDisplay d, EGLContext c) { return false; }
		public boolean eglDestroySurface(EGLDisplay d, EGLSurface s) { return false; }
		public boolean eglGetConfigs(EGLDisplay d, EGLConfig[] c, int n, int[] num) { return false; }
		public EGLContext eglGetCurrentContext() { return null; }
		public EGLDisplay eglGetCurrentDisplay() { return null; }
		public EGLSurface eglGetCurrentSurface(int w) { return null; }
		public EGLDisplay eglGetDisplay(Object o) { return null; }
		public boolean eglInitialize(EGLDisplay d, int[] v) { return false; }
		public boolean eglMakeCurrent(EGLDisplay d, EGLSurface r, EGLSurface w, EGLContext c) { return false; }
		public boolean eglQueryContext(EGLDisplay d, EGLContext c, int a, int[] v) { return false; }
		public boolean eglQuerySurface(EGLDisplay d, EGLSurface s, int a, int[] v) { return false; }
		public boolean eglReleaseThread() { return false; }
		public boolean eglSwapBuffers(EGLDisplay d, EGLSurface s) { return false; }
		public boolean eglTerminate(EGLDisplay d) { return false; }
		public boolean eglWaitGL() { return false; }
		public boolean eglWaitNative(int e, Object o) { return false; }
	}

	@Test
	public void glViewWithoutSurface() throws Exception {
		GameHost.launch();
		// Right after launch no context can be made current, and the call must report false rather
		// than throw.
		assertFalse(GL2JNILib.setCurrentContext(0));
		Class<?> cls = Class.forName(GL2JNIView.class.getName() + "$ConfigChooser");
		Constructor<?> make = cls.getDeclaredConstructor();
		make.setAccessible(true);
		Method choose = cls.getMethod("chooseConfig", EGL10.class, EGLDisplay.class);
		choose.setAccessible(true);
		// a and b are both 5-6-5 with no alpha: a has depth 16, no stencil and last values 1 and
		// 4, while b has depth 24, stencil 8 and last values 2 and 1.
		Cfg a = new Cfg(5, 6, 5, 0, 16, 0, 1, 4), b = new Cfg(5, 6, 5, 0, 24, 8, 2, 1);
		Egl egl = new Egl();
		// The first three configs differ from a and b in colour depth, alpha or depth size, and
		// the chooser must pass over them in both runs.
		egl.cfgs = new Cfg[] { new Cfg(8, 8, 8, 0, 24, 8, 1, 2), new Cfg(5, 6, 5, 8, 16, 0, 1, 2),
				new Cfg(5, 6, 5, 0, 8, 0, 1, 2), a, b };
		// With "EGL_NV_coverage_sample" listed the chooser must return b, and with no extensions
		// it must return a; each call uses a new chooser instance.
		egl.ext = "EGL_KHR_x EGL_NV_coverage_sample";
		EGLDisplay display = new EGLDisplay() {
		};
		// chooseConfig is public but its class is not, so the Method is also made accessible
		// before invoke.
		assertSame(b, choose.invoke(make.newInstance(), egl, display));
		egl.ext = "";
		assertSame(a, choose.invoke(make.newInstance(), egl, display));
	}
}

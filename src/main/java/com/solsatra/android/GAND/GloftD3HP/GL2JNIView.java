/*
 * Sets up an OpenGL ES 2.0 surface that drives a native library, and manages the EGL objects
 * behind it. The constructor installs a config chooser, a context factory, a window surface
 * factory and a frame renderer on the base view. The chooser picks an RGB565 config with at least
 * 16 depth bits. The context factory then creates the main context plus extra shared contexts,
 * each bound to a 1x1 pbuffer. All of these live in parallel arrays that setCurrentContext
 * indexes, with slot 0 holding the window surface kept in sync by the surface factory. Window
 * focus changes pause or resume the game through the activity, except during volume-key handling.
 */
package com.solsatra.android.GAND.GloftD3HP;

import android.content.Context;
import android.graphics.PixelFormat;
import android.os.Build;
import android.util.Log;

import java.util.StringTokenizer;

import javax.microedition.khronos.egl.EGL10;
import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.egl.EGLContext;
import javax.microedition.khronos.egl.EGLDisplay;
import javax.microedition.khronos.egl.EGLSurface;
import javax.microedition.khronos.opengles.GL10;

public class GL2JNIView extends GLSurfaceView 
{
	private static final boolean DEBUG = false;
	private static String TAG = "GL2JNIView";
    /**
     * EGL attribute ids for coverage sampling; used both when scoring configs and in the attribute
     * printout table.
     */
    private static int EGL_COVERAGE_BUFFERS_NV = 0x30E0;        //12512
    private static int EGL_COVERAGE_SAMPLES_NV = 0x30E1;        //12513	
	/**
	 * The EGL_RENDERABLE_TYPE bit for OpenGL ES 2.0, required by the config request in
	 * ConfigChooser.
	 */
	private static int EGL_OPENGL_ES2_BIT = 4;
	
	//For Checking Runing frame
	public static boolean s_bIsFrameEnded = false;

    static boolean isFocus = true;
    static boolean isTTVD = false;

    /**
     * Display and EGL interface are captured in createContext so setCurrentContext can bind
     * contexts outside the factory callbacks; destroyContext nulls them again.
     */
    private EGL10 mEgl = null;
    private EGLDisplay mDisplay = null;
    /**
     * Latest window surface, remembered so createContext can place it in slot 0 if the window
     * surface already exists when the contexts are built.
     */
    private EGLSurface mSurface = null;
    /**
     * Parallel to mSurfaces: slot 0 is the main context with the window surface, slots 1..n are
     * extra contexts each with its own pbuffer. Both are null until createContext succeeds and
     * again after destroyContext.
     */
    private EGLContext[] mContexts = null;
    private EGLSurface[] mSurfaces = null;

	private static int EGL_CONTEXT_CLIENT_VERSION = 0x3098; // missing in EGL10
    /**
     * Attribute list for the 1x1 pbuffer created for each extra context; no extra context ever
     * draws to the window.
     */
    private static int[] s_extraSurfaceAttribs2 = { EGL10.EGL_WIDTH, 1, EGL10.EGL_HEIGHT, 1, EGL10.EGL_NONE };	
    
    /**
     * Errors seen in the current checkEglError call; reset to 0 on every return except the
     * bail-out path.
     */
    static private int s_eglErrorCount = 0;
	
    
    /**
     * Renders frames only while the view has focus, calling the native step once per frame and
     * sleeping away any time left in the 30 fps budget.
     */
    private static class Renderer implements GLSurfaceView.Renderer 
    {
    	public static final int FPS = 30;
    	/**
    	 * Integer division: 1000 / 30 gives 33 ms per frame.
    	 */
    	public static final int FRAME_TIME = 1000 / FPS; // the frame time for  FPS frames per second
    	public static final boolean LIMIT_FPS = true;
    	long time = 0;

        public void onDrawFrame(GL10 gl) 
        {
            if (GLSurfaceView.sbIsFocus)
            {
	        	time = System.currentTimeMillis();
	    	    
	    	    // The flag is false only while the native step is running, so other code can tell
	    	    // whether a frame is in progress.
	    	    s_bIsFrameEnded = false;
				GL2JNILib.step();
				s_bIsFrameEnded = true;
	        	// After a resume, if the IGP activity is running it is reopened once, and the flag
	        	// is cleared so this happens only on the first frame after the resume.
	        	if(GLGame.m_bIsResumed && IGPFreemiumActivity.gIsRunning)
        		{
        			GL2JNILib.openIGP(GL2JNILib.USE_CURRENT_LANG);
        			GLGame.m_bIsResumed = false;
        		}
	        	// Remaining budget: if the step took 20 ms, time = 33 - 20 = 13 and the thread
	        	// sleeps 13 ms; if it took 40 ms, time = -7 and no sleep happens.
	        	time = FRAME_TIME - (System.currentTimeMillis() - time);
	            
	        	if(time > 0)
	    	    {
	        		try 
	        		{
    					// Any exception from the sleep, an interrupt included, is swallowed and
    					// the frame simply ends early.
    					Thread.sleep(time);
				    } catch (Exception e){}
	    	    }
            }
        }

        public void onSurfaceChanged(GL10 gl, int width, int height) 
        {
        	Log.e(TAG, String.format("Renderer::onSurfaceChanged(%d, %d)", width, height)); 
			// Forces landscape dimensions before the native resize: a 480x800 surface is reported
			// as 800x480.
			if (width < height) {
				int t = width;
				width = height;
				height = t;
			}
            GL2JNILib.resize(width, height);
        }

        public void onSurfaceCreated(GL10 gl, EGLConfig config) 
        {
        	Log.e(TAG, "Renderer::onSurfaceCreated()"); 
            // Tells the native side the GL surface exists; destroyContext later sends false.
            GL2JNILib.stateChanged(true);
        }

        public void onSurfaceLost() 
        {
        	Log.e(TAG, "Renderer::onSurfaceLost()"); 
        }
    }

    public GL2JNIView(Context context,boolean translucent) 
    {
        super(context);
        init(translucent);
    }
    
    private void init(boolean translucent) 
    {        
    	// A translucent pixel format gives the surface an alpha channel, so it can blend with
    	// whatever lies beneath the view.
    	if (translucent)
        {    		
    		//Configure translucent seems good!!!    		
    		getHolder().setFormat(PixelFormat.TRANSLUCENT);            
        }
    	    	
        setEGLContextFactory(new ContextFactory());
        setEGLWindowSurfaceFactory(new WindowSurfaceFactory());
        setEGLConfigChooser(new ConfigChooser());
        setRenderer(new Renderer());
    }
    
    /**
     * Binds slot aContext's context with its surface as both draw and read target; a negative
     * index unbinds everything instead. An index outside the arrays, or a call before
     * createContext or after destroyContext, throws inside the try, so the method logs the
     * exception and returns false.
     */
    public boolean setCurrentContext(int aContext) 
    {
        boolean ok = false;
        try {
            if (aContext < 0) 
            {
                ok = mEgl.eglMakeCurrent(mDisplay, EGL10.EGL_NO_SURFACE,
                    EGL10.EGL_NO_SURFACE,
                    EGL10.EGL_NO_CONTEXT);
            }
            else
            {
                ok = mEgl.eglMakeCurrent(mDisplay, mSurfaces[aContext],
                    mSurfaces[aContext], mContexts[aContext]);
            }
            // The error queue is checked whether or not the bind succeeded, so a failure is also
            // logged with its EGL error code.
            checkEglError("setCurrentContext(" +
                aContext + ")", mEgl);
            if (!ok) 
            {
                Log.e(TAG, "setCurrentContext(" + aContext +
                    ") failed");
            }
        }
        catch (Exception ex)
        {
        	Log.e(TAG, "exception caught in setCurrentContext:");
        	Log.e(TAG, Log.getStackTraceString(ex));
        	ok = false;
        }
        return ok;
    }

    /**
     * Drains the EGL error queue, logging each code, and returns false if any error was pending.
     * After more than 100 errors in one call it returns true without resetting the counter. The
     * next call then skips the queue, resets the counter and returns true, and checks resume from
     * the call after that.
     */
    static private boolean checkEglError(String aPrompt, EGL10 aEgl) 
    {
        boolean ok = true;
        if (s_eglErrorCount == 0) {
            int error;
            while ((error = aEgl.eglGetError()) != EGL10.EGL_SUCCESS) 
            {
                Log.e(TAG, String.format("%s: EGL error: 0x%x", aPrompt, error));
                ok = false;
                s_eglErrorCount++;
                if (s_eglErrorCount > 100) 
                {
                    Log.e(TAG, "eglGetError() bug detected! " +
                        "Further calls will be ignored (forced success)");
                    return true;
                }
            }
        }
        s_eglErrorCount = 0;
        return ok;
    }
    
    /**
     * While a volume press is flagged, focus loss only records lost_focus and returns before the
     * base class sees it. Focus gain clears both volume flags. Otherwise, when s_bKeepContext is
     * set, losing focus pauses the game and gaining it resumes the game.
     */
    @Override
    public void onWindowFocusChanged(boolean hasFocus) 
    {
		Log.e("TTVD" , "onWindowFocusChanged :::: " + hasFocus);
		
		//Press & release Volume Down ==> Lost & Get Focus --> effect like Pause game (Transformer TF101G)
		if (!hasFocus)
		{	
			if (GLGame.press_volume) {
				GLGame.lost_focus = true;
				return;	
			} else if(s_bKeepContext) {
				Log.e("TTVD" , "GL2JNILib.pauseGameGame();");
				GL2JNIActivity.s_activity.pauseGame();
			}				
		}
		
		if (hasFocus)
		{		
			if (GLGame.press_volume) {
				GLGame.lost_focus = false;				
				Log.e("TTVD", "GLGame.press_volume = true;");
				GLGame.press_volume = false;
				// On this model the focus gain that follows a volume press is also kept from the
				// base class.
				if (Build.MODEL.equals("Transformer TF101G")) return;					
			} else if(s_bKeepContext) {
				Log.e("TTVD" , "GL2JNILib.resumeGame();");
				GL2JNIActivity.s_activity.resumeGame();
			}				
		}		
					
		super.onWindowFocusChanged(hasFocus);	
    }    
    
    private class ContextFactory implements GLSurfaceView.EGLContextFactory 
    {
        /**
         * Creates the main ES 2.0 context, then tries to create as many extra contexts as the
         * native side asks for. It shrinks that count when configs or creations fail, and reports
         * the real count back before returning the main context.
         */
        public EGLContext createContext(EGL10 aEgl, EGLDisplay aDisplay, EGLConfig aEglConfig) 
        {
            int[] attribList = { EGL_CONTEXT_CLIENT_VERSION, 2,  EGL10.EGL_NONE };
            Log.w(TAG, "creating OpenGL ES 2.0 context(s)"); checkEglError("Before eglCreateContext", aEgl);
            EGLContext context = aEgl.eglCreateContext(aDisplay, aEglConfig, EGL10.EGL_NO_CONTEXT, attribList);
            
            // Stored before any check so setCurrentContext works even if no extra contexts are
            // made.
            mDisplay = aDisplay;  mEgl = aEgl;     
            int numExtra = GL2JNILib.getNumExtraContext();
            // Extra setup runs only when the main context was created without error. If it was
            // not, the arrays stay null and the log line reports the requested extra count.
            if (checkEglError("After eglCreateContext", aEgl) && (context != null)) 
            {
                mContexts = new EGLContext[numExtra + 1];
                mSurfaces = new EGLSurface[numExtra + 1];

                mContexts[0] = context;               
                // mSurface is null if the window surface is not created yet; createWindowSurface
                // fills slot 0 once the arrays exist.
                mSurfaces[0] = mSurface;

                // Try create the other contexts
                EGLSurface surf = null;
                EGLContext ctx = null;
                boolean failed = false;
                int[] val = new int[1];
                int[] testAttribs = new int[] { EGL10.EGL_ALPHA_SIZE, 0, EGL10.EGL_RED_SIZE, 0, EGL10.EGL_GREEN_SIZE, 0, EGL10.EGL_BLUE_SIZE, 0, EGL10.EGL_DEPTH_SIZE, 0, EGL10.EGL_STENCIL_SIZE, 0, EGL10.EGL_RENDERABLE_TYPE, 0, EGL10.EGL_SURFACE_TYPE, 1, EGL10.EGL_NONE };
                // Copy the main config's values into the zero slots; stops at the first preset value
                int last;
                // With this list the loop fills the seven pairs from alpha to renderable type and
                // stops at the EGL_SURFACE_TYPE pair, leaving last = 15.
                for (last = 1; testAttribs[last] == 0; last += 2) 
                {
                    aEgl.eglGetConfigAttrib(aDisplay, aEglConfig, testAttribs[last - 1], val); testAttribs[last] = val[0];
                }
                // First pass with a null array only counts the matching configs into val[0]; the
                // second pass fills an array of that size.
                aEgl.eglChooseConfig(aDisplay, testAttribs, null, 0, val); EGLConfig extraEglConfig = null;
                if (checkEglError("After count config for extra", aEgl) && (val[0] > 0)) 
                {
                    EGLConfig[] configs = new EGLConfig[val[0]];
                    aEgl.eglChooseConfig(aDisplay, testAttribs,   configs, configs.length, val);
                    // A count that changed between the two passes, or an EGL error, aborts with an
                    // exception rather than using a partial list.
                    if (checkEglError("After choose config for extra", aEgl) && (val[0] == configs.length)) 
                    {
                        // maxIdx = 13: the inner loop compares pairs 1..11 exactly (alpha, red,
                        // green, blue, depth, stencil), then the renderable-type pair at 12/13
                        // only needs one bit in common with the main config.
                        int maxIdx = last - 2;
                        for (int c = 0; (c < configs.length) && (extraEglConfig == null); c++) 
                        {
                            boolean match = true;
                            for (int i = 1; match && (i < maxIdx); i += 2) 
                            {
                                aEgl.eglGetConfigAttrib(aDisplay, configs[c], testAttribs[i - 1], val);
                                if (val[0] != testAttribs[i]) 
                                {
                                    match = false;
                                }
                            }
                            if (match) 
                            {
                                aEgl.eglGetConfigAttrib(aDisplay, configs[c], testAttribs[maxIdx - 1], val);
                                if ((testAttribs[maxIdx] & val[0]) != 0) 
                                {
                                    extraEglConfig = configs[c];
                                }
                            }
                        }
                        // With no config matching the main one, no extra contexts are attempted.
                        if (extraEglConfig == null) 
                        {
                            numExtra = 0;
                        }
                    }
                    else {
                        throw new RuntimeException("something is terribly wrong");
                    }
                }
                else {
                    numExtra = 0;
                }

                // A failed attempt lowers the requested count and retries the same slot
                int i = 0;
                // Example: 3 requested, first attempt succeeds (i = 1), second fails (numExtra =
                // 2), retry succeeds (i = 2); the loop ends with 2 extras in slots 1 and 2.
                while (i < numExtra) 
                {
                    failed = true; 
                    ctx = null;
                    surf = aEgl.eglCreatePbufferSurface(aDisplay, extraEglConfig, s_extraSurfaceAttribs2);
                    if (checkEglError("After eglCreatePbufferSurface for extra " + i, aEgl) &&  (surf != null) && (surf != EGL10.EGL_NO_SURFACE)) 
                    {
                        // Each extra context uses the main config and shares objects with the main
                        // context; only its pbuffer uses extraEglConfig.
                        ctx = aEgl.eglCreateContext(aDisplay, aEglConfig, context, attribList);
                        if (checkEglError("After eglCreateContext extra " + i, aEgl) && (ctx != null) && (ctx != EGL10.EGL_NO_CONTEXT) ) 
                        {
                            // Making the pair current is the final test; a context that cannot be
                            // bound counts as a failed attempt.
                            boolean ccok = mEgl.eglMakeCurrent(mDisplay, surf,  surf, ctx);
                            if (checkEglError("After try eglMakeCurrent for extra " + i, aEgl) && ccok) 
                            {
                                i++;
                                mContexts[i] = ctx;  mSurfaces[i] = surf;  failed = false;
                            }
                        }
                    }

                    // Partly created objects from the failed attempt are destroyed before the
                    // count is lowered and the same slot is retried.
                    if (failed) 
                    {
                        if (surf != null) 
                        {
                            aEgl.eglDestroySurface(aDisplay, surf);
                        }
                        if (ctx != null) 
                        {
                            aEgl.eglDestroyContext(aDisplay, ctx);
                        }
                        numExtra--;
                    }
                }  

                // Arrays are trimmed only when fewer extras were made than allocated, keeping
                // slots 0..numExtra, and the native side learns the reduced count.
                if (numExtra != (mContexts.length - 1)) 
                {
                    int cnt = numExtra + 1;
                    EGLContext[] newContexts = new EGLContext[cnt];
                    EGLSurface[] newSurfaces = new EGLSurface[cnt];
                    System.arraycopy(mContexts, 0, newContexts, 0, cnt);
                    System.arraycopy(mSurfaces, 0, newSurfaces, 0, cnt);
                    mContexts = newContexts;
                    mSurfaces = newSurfaces;
                    GL2JNILib.setNumExtraContext(numExtra);
                }
                // The last successful test left an extra context current on this thread, so all
                // bindings are released before the main context is handed back.
                mEgl.eglMakeCurrent(mDisplay, EGL10.EGL_NO_SURFACE, EGL10.EGL_NO_SURFACE, EGL10.EGL_NO_CONTEXT);
            }
            Log.w(TAG, String.format("created 1 main OpenGL ES 2.0 context and %d extra OpenGL ES 2.0 context(s)", numExtra));
            return context;
        }
        
        /**
         * Notifies the native side first, then destroys each extra context and pbuffer, ignoring
         * exceptions for each one, and finally the main context. Nulling the shared fields makes
         * setCurrentContext return false until the next createContext.
         */
        public void destroyContext(EGL10 aEgl, EGLDisplay aDisplay, EGLContext aContext) 
        {
        	GL2JNILib.stateChanged(false);
            for (int i = 1; i < mContexts.length; i++) 
            {
                Log.w(TAG, String.format("destroying extra OpenGL ES 2.0 context number %d / %d", i, mContexts.length-1));
                try {
                    aEgl.eglDestroyContext(aDisplay, mContexts[i]);
                    aEgl.eglDestroySurface(aDisplay, mSurfaces[i]);
                } 
                catch (Exception ex) 
                {
                }
            }
            Log.w(TAG, "destroying main OpenGL ES 2.0 context");
            aEgl.eglDestroyContext(aDisplay, aContext);
            mContexts = null; mSurfaces = null;  mDisplay = null;   mEgl = null;
            Log.w(TAG, "Done destroying contexts");
        }
    }

    private class WindowSurfaceFactory implements GLSurfaceView.EGLWindowSurfaceFactory 
    {
        /**
         * Creates the window surface with default attributes and records it both as mSurface and,
         * when the context arrays exist, as slot 0, so either creation order leaves slot 0 holding
         * the window.
         */
        public EGLSurface createWindowSurface(EGL10 aEgl, EGLDisplay aDisplay,  EGLConfig aConfig,  Object aNativeWindow) 
        {
            checkEglError("Before create window", aEgl);
            EGLSurface result = aEgl.eglCreateWindowSurface(aDisplay, aConfig, aNativeWindow, null);
            checkEglError("After create window", aEgl);
            // We would like to use this as surface[0], so remember
            mSurface = result;
            if (mSurfaces != null) 
            {
                mSurfaces[0] = result;
            }
            return result;
        }

        /**
         * Clears both records of the window surface so slot 0 never holds a destroyed surface.
         */
        public void destroySurface(EGL10 egl, EGLDisplay display, EGLSurface surface) 
        {
            egl.eglDestroySurface(display, surface);
            // We are not interested in record destroyed surface
            mSurface = null;
            if (mSurfaces != null) 
            {
                mSurfaces[0] = null;
            }
        }
    }

    private static class ConfigChooser implements GLSurfaceView.EGLConfigChooser 
    {

    	/**
    	 * eglChooseConfig treats these sizes as minimums, so this returns every ES 2.0 config with
    	 * at least 4 bits per color; the exact match is made afterwards.
    	 */
    	private static int[] s_configAttribs2 = 
    	{
        	EGL10.EGL_RED_SIZE, 4,
        	EGL10.EGL_GREEN_SIZE, 4,
        	EGL10.EGL_BLUE_SIZE, 4,
        	EGL10.EGL_RENDERABLE_TYPE, EGL_OPENGL_ES2_BIT,
        	EGL10.EGL_NONE
    	};
    	

    	/**
    	 * Index-aligned with s_names: entry i in one labels entry i in the other, so both must
    	 * keep the same order and length.
    	 */
    	private static final int[] s_configAttributes =
    	{
    		EGL10.EGL_BUFFER_SIZE, EGL10.EGL_ALPHA_SIZE, EGL10.EGL_BLUE_SIZE, EGL10.EGL_GREEN_SIZE, EGL10.EGL_RED_SIZE, EGL10.EGL_DEPTH_SIZE, EGL10.EGL_STENCIL_SIZE, EGL10.EGL_CONFIG_CAVEAT, EGL10.EGL_CONFIG_ID,
    		EGL10.EGL_LEVEL, EGL10.EGL_MAX_PBUFFER_HEIGHT, EGL10.EGL_MAX_PBUFFER_PIXELS, EGL10.EGL_MAX_PBUFFER_WIDTH, EGL10.EGL_NATIVE_RENDERABLE, EGL10.EGL_NATIVE_VISUAL_ID, EGL10.EGL_NATIVE_VISUAL_TYPE,
    		0x3030 /* EGL_PRESERVED_RESOURCES */, EGL10.EGL_SAMPLES, EGL10.EGL_SAMPLE_BUFFERS, EGL10.EGL_SURFACE_TYPE, EGL10.EGL_TRANSPARENT_TYPE, EGL10.EGL_TRANSPARENT_RED_VALUE,
    		EGL10.EGL_TRANSPARENT_GREEN_VALUE, EGL10.EGL_TRANSPARENT_BLUE_VALUE, 0x3039 /* EGL_BIND_TO_TEXTURE_RGB */, 0x303A /* EGL_BIND_TO_TEXTURE_RGBA */, 0x303B /* EGL_MIN_SWAP_INTERVAL */, 0x303C /* EGL_MAX_SWAP_INTERVAL */,
    		EGL10.EGL_LUMINANCE_SIZE, EGL10.EGL_ALPHA_MASK_SIZE, EGL10.EGL_COLOR_BUFFER_TYPE, EGL10.EGL_RENDERABLE_TYPE, 0x3042 /* EGL_CONFORMANT */, EGL_COVERAGE_BUFFERS_NV, EGL_COVERAGE_SAMPLES_NV
    	};

    	
    	private static final String[] s_names =
    	{   
    		"EGL_BUFFER_SIZE", "EGL_ALPHA_SIZE", "EGL_BLUE_SIZE", "EGL_GREEN_SIZE", "EGL_RED_SIZE", "EGL_DEPTH_SIZE", "EGL_STENCIL_SIZE", "EGL_CONFIG_CAVEAT", "EGL_CONFIG_ID",
    		"EGL_LEVEL", "EGL_MAX_PBUFFER_HEIGHT", "EGL_MAX_PBUFFER_PIXELS", "EGL_MAX_PBUFFER_WIDTH", "EGL_NATIVE_RENDERABLE", "EGL_NATIVE_VISUAL_ID", "EGL_NATIVE_VISUAL_TYPE", 
    		"EGL_PRESERVED_RESOURCES", "EGL_SAMPLES", "EGL_SAMPLE_BUFFERS", "EGL_SURFACE_TYPE", "EGL_TRANSPARENT_TYPE", "EGL_TRANSPARENT_RED_VALUE", "EGL_TRANSPARENT_GREEN_VALUE", 
    		"EGL_TRANSPARENT_BLUE_VALUE", "EGL_BIND_TO_TEXTURE_RGB", "EGL_BIND_TO_TEXTURE_RGBA", "EGL_MIN_SWAP_INTERVAL", "EGL_MAX_SWAP_INTERVAL", "EGL_LUMINANCE_SIZE", 
    		"EGL_ALPHA_MASK_SIZE", "EGL_COLOR_BUFFER_TYPE", "EGL_RENDERABLE_TYPE", "EGL_CONFORMANT", "EGL_COVERAGE_BUFFERS_NV", "EGL_COVERAGE_SAMPLES_NV"       		
    	};    

        /**
         * Target values set at the start of each chooseConfig call; mCSAA is the wanted product of
         * coverage buffers and coverage samples, with 0 meaning none.
         */
        protected int mRedSize;
        protected int mGreenSize;
        protected int mBlueSize;
        protected int mAlphaSize;
        protected int mDepthSize;
        protected int mStencilSize;
        protected int mCSAA;
        /**
         * Shared buffer for findConfigAttrib; every query overwrites it.
         */
        private int[] mValue = new int[1];
        
        /**
         * Runs the native GL init and view-settings calls first, logs the EGL vendor, version and
         * extensions, and notes whether coverage sampling is offered. It then lists all ES 2.0
         * configs and passes them to the filtering overload. The result is null when no config has
         * exactly the target color sizes.
         */
        public EGLConfig chooseConfig(EGL10 aEgl, EGLDisplay aDisplay) 
        {
        	GL2JNILib.initGL();
        	GL2JNILib.getViewSettings(); 
        	
        	String vendor = aEgl.eglQueryString(aDisplay, EGL10.EGL_VENDOR );
        	Log.w(TAG, "EGL Vendor" + vendor);
        	String version = aEgl.eglQueryString(aDisplay, EGL10.EGL_VERSION );
        	Log.w(TAG, "EGL Version: " + version);
        	String extentions = aEgl.eglQueryString(aDisplay, EGL10.EGL_EXTENSIONS );
        	Log.w(TAG, "EGL Extensions:" );
        	StringTokenizer toks = new StringTokenizer(extentions);
        	boolean hasCoverageSampleNV = false;
        	while (toks.hasMoreTokens()) 
        	{
        		String tok = toks.nextToken();
        		Log.w(TAG, "\t" + tok );
        		if (tok.equals("EGL_NV_coverage_sample")) 
        		{
        			hasCoverageSampleNV = true;
        		}
        	}
        	checkEglError("chooseConfig (init)", aEgl);
        	// Targets are exact RGB 5/6/5 with no alpha; depth and stencil are minimums (at least
        	// 16 and 0).
        	mRedSize = 5; 
        	mGreenSize = 6;	
        	mBlueSize = 5; 
        	mAlphaSize = 0; 
        	mDepthSize = 16;
        	mStencilSize = 0; 
        	mCSAA = 0;

        	int[] num_config = new int[1];  
        	EGLConfig selectedConfig = null;
        	aEgl.eglChooseConfig(aDisplay, s_configAttribs2, null, 0, num_config); checkEglError("chooseConfig (get)", aEgl);
        	int numConfigs = num_config[0];
        	// No ES 2.0 config at all is fatal here, unlike the later filtering, which can return
        	// null.
        	if (numConfigs <= 0) 
        	{        		
        		throw new IllegalArgumentException("No configs match configSpec");
        	}
        	EGLConfig[] configs = new EGLConfig[numConfigs];
        	aEgl.eglChooseConfig(aDisplay, s_configAttribs2, configs, numConfigs, num_config); checkEglError("chooseConfig (list)", aEgl);
        	selectedConfig = chooseConfig(aEgl, aDisplay, configs, hasCoverageSampleNV);
        	checkEglError("chooseConfig (end)", aEgl);
        	return selectedConfig;
        }

        /**
         * Keeps configs with enough depth and stencil and exact RGBA sizes, then returns the first
         * whose coverage product equals mCSAA. Without the extension every product is 0, so with
         * mCSAA = 0 the first valid config wins. Otherwise the config with the closest positive
         * product wins: products 8 and 4 give distances 8 and 4, so the second is chosen.
         */
        public EGLConfig chooseConfig(EGL10 aEgl, EGLDisplay aDisplay, EGLConfig[] aConfigs, boolean aHasCoverageSampleNV) 
        {
        	EGLConfig[] validConfigs = new EGLConfig[aConfigs.length];
        	int validConfigCount = 0;
        	for (EGLConfig config : aConfigs) 
        	{
        		// A failed attribute query reads as 0, which fails the depth test and, for colors,
        		// the exact-size test.
        		int d = findConfigAttrib(aEgl, aDisplay, config, EGL10.EGL_DEPTH_SIZE, 0);
        		int s = findConfigAttrib(aEgl, aDisplay, config, EGL10.EGL_STENCIL_SIZE, 0);
        		if ((d >= mDepthSize) && (s >= mStencilSize)) 
        		{
        			int r = findConfigAttrib(aEgl, aDisplay, config, EGL10.EGL_RED_SIZE, 0);
        			int g = findConfigAttrib(aEgl, aDisplay, config, EGL10.EGL_GREEN_SIZE, 0);
        			int b = findConfigAttrib(aEgl, aDisplay, config, EGL10.EGL_BLUE_SIZE, 0);
        			int a = findConfigAttrib(aEgl, aDisplay, config, EGL10.EGL_ALPHA_SIZE, 0);
        			if ((r == mRedSize) && (g == mGreenSize) && (b == mBlueSize) && (a == mAlphaSize)) 
        			{
        				validConfigs[validConfigCount++] = config;
        			}
        		}
        	}
        	if (validConfigCount == 0) 
        	{
        		return null;
        	}
        	else {
        		{	                
        			// Falls back to the first valid config when no coverage sampling matches
        			EGLConfig smallestMissConfig = validConfigs[0];
        			int smallestMiss = Integer.MAX_VALUE;
	                  	        			
        			for (int i = 0 ; i < validConfigCount ; i++) 
        			{
        				int n = 0;
        				EGLConfig config = validConfigs[i];	                
        				if (aHasCoverageSampleNV) 
        				{
        					int coverageBuffers =findConfigAttrib(aEgl, aDisplay, config,EGL_COVERAGE_BUFFERS_NV, 0);
        					int coverageSamples =findConfigAttrib(aEgl, aDisplay, config,EGL_COVERAGE_SAMPLES_NV, 0);
        					n = coverageBuffers * coverageSamples;
        				}
        				if (mCSAA == n) 
        				{
        					return config;
        				}
        				int distance = 0;
        				// Configs with a zero product are never candidates for the closest match;
        				// they are only returned through the exact-match test.
        				if (n > 0) {
        					distance = Math.abs(n - mCSAA);
        					if (distance < smallestMiss) 
        					{
        						smallestMiss = distance;
        						smallestMissConfig = config;
        					}
        				}
        			}
                    return smallestMissConfig;
        		}
        	}       		
        }
        
        /**
         * Returns the queried value, or defaultValue when the query fails; the result is read from
         * the shared mValue buffer.
         */
        private int findConfigAttrib(EGL10 egl, EGLDisplay display, EGLConfig config, int attribute, int defaultValue) 
        {            
        	if (egl.eglGetConfigAttrib(display, config, attribute, mValue)) 
        	{
        		return mValue[0];
        	}
        	return defaultValue;
        }    	
    	
        private void printConfigs(EGL10 aEgl, EGLDisplay aDisplay, EGLConfig[] aConfigs) 
        {
            int numConfigs = aConfigs.length;
            Log.w(TAG, String.format("%d configurations\n", numConfigs));
            for (int i = 0; i < numConfigs; i++) 
            {
                Log.w(TAG, String.format("Configuration %d:\n", i));
                printConfig(aEgl, aDisplay, aConfigs[i]);
            }
        }
        
        /**
         * Logs each attribute by its name from s_names. A failed query drains the EGL error queue
         * so the error is not blamed on a later checkEglError call.
         */
        private void printConfig(EGL10 aEgl, EGLDisplay aDisplay, EGLConfig aConfig)
        {
            int[] value = new int[1];
            for (int i = 0; i < s_configAttributes.length; i++) 
            {
                int attribute = s_configAttributes[i];
                String name = s_names[i];
                if (aEgl.eglGetConfigAttrib(aDisplay, aConfig, attribute, value)) 
                {
                    Log.w(TAG, String.format("  %s: %d\n", name, value[0]));
                } 
                else {
                    while (aEgl.eglGetError() != EGL10.EGL_SUCCESS);
                }
            }
        }    
    }
}

/*
 * Bridges the Java side of the game and its native engine. Native methods carry GL setup, frame
 * steps, input, sound and lifecycle events into the engine, while the static Java methods open
 * screens, read resources, store trophies and control the player's music. Nearly every Java method
 * reaches the app through GL2JNIActivity.s_activity, so that activity must be set before they run.
 * setupPaths and createView prepare the folders and a layout holding the GL view and, on newer
 * releases, a static logo that removeStaticLogo later hides. s_currentLanguage is shared by the
 * GLive and IGP launchers, so a negative language reuses the last one given.
 */
package com.solsatra.android.GAND.GloftD3HP;

import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.util.Log;
import android.view.View;
import android.view.ViewParent;
import android.widget.AbsoluteLayout;
import android.widget.ImageView;

import cn.emagsoftware.gamebilling.api.GameInterface;

import com.solsatra.android.GAND.GloftD3HP.GLUtils.SUtils;
import com.solsatra.android.GAND.GloftD3HP.installer.GameInstaller;

import java.io.BufferedReader;
import java.io.DataInputStream;
import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStream;

public class GL2JNILib {
	/**
	 * Root layout built by createView; it holds the GL view and, on Gingerbread and later, the
	 * static logo image above it.
	 */
	public static AbsoluteLayout mViewGroup;	
    public static native void initGL();
    public static native void resize(int width, int height);

    
  //----------------------------------------------------------------------
    static boolean isLanguageChange = false;
    static String s_resourcePath;
    /**
     * Last language given to openGLLive, openGLLiveCreateAccount or openIGP; each of them falls
     * back to it when passed a negative value such as USE_CURRENT_LANG.
     */
    static int s_currentLanguage = 0;
    /**
     * Sent as the gginame extra by both GLiveMain launchers.
     */
    public static final String _GGI="51097";
    static int lastType = 0;
    static boolean isAddedView = false;
    static int l = 0;
    static int t = 0;
    static int r = 0;
    static int b = 0;
    static int device_width = 0;
    static int device_height = 0;
  //----------------------------------------------------------------------
    /**
     * Sets the resource path.
     *
     * @param path the new resource path
     */
    public static void setResourcePath(String path)
    {
    	s_resourcePath = path;
    }
    
    
    /**
     * Ensure path exists.
     *
     * @param path the path
     */
    private static void ensurePathExists(String path)
    {
    	try
    	{
	    	// mkdirs also creates missing parent folders; a failure is only printed, so callers
	    	// carry on with a path that may not exist.
	    	File newFile = new File(path);
	    	if (!newFile.exists())
	    		newFile.mkdirs();
    	}
    	catch (Exception e)
    	{
    		e.printStackTrace();
    	}
    }
    
    /**
     * Sets the paths.
     */
    public static void setupPaths()
    {    	
    	// The resource folder comes from the installer preference, while home and temp are the
    	// app's private files and cache folders.
    	String resourcePath = getSDFolder();
    	String homePath = GL2JNIActivity.s_activity.getFilesDir().getAbsolutePath();
    	String tempPath = GL2JNIActivity.s_activity.getCacheDir().getAbsolutePath();
    	
    	ensurePathExists(resourcePath);
    	ensurePathExists(homePath);
    	ensurePathExists(tempPath);
    	
    	Log.e( "===============DH3===========", "homePath = "+homePath);
    	Log.e( "===============DH3===========", "tempPath = "+tempPath);
    	
    	// Folders are created before the native call so they already exist when the engine
    	// receives the paths.
    	setPaths(resourcePath, homePath, tempPath);
    }
    
    
    public static String getSDFolder()
    {
    	// Resource root shared by setupPaths and the trophy file in notifyTrophy, read from the
    	// installer's preference store.
    	String result = SUtils.getPreferenceString("SDFolder", GameInstaller.mPreferencesName);
    	return (result != "") ? result : "/sdcard/gameloft/games/GloftD3HP";
    }
    /**
     * Sets the paths.
     *
     * @param resource the resource
     * @param home the home
     * @param temp the temp
     */
    public static native void setPaths(String resource, String home, String temp);

    /**
     * Creates the view.
     */
    public static void createView()
    {
    	 mViewGroup = new AbsoluteLayout(GL2JNIActivity.s_activity);
	    // The GL view is added first so that a view added later, such as the logo below, is drawn
	    // on top of it.
	    GL2JNIActivity.s_activity.m_view = new GL2JNIView(GL2JNIActivity.s_activity.getApplication(), false /*translucent*/);
	    mViewGroup.addView(GL2JNIActivity.s_activity.m_view);
	    // The logo exists only on Gingerbread and later; removeStaticLogo checks the same
	    // condition, so on older releases mImageView stays null and is never touched.
	    if( Build.VERSION.SDK_INT >= Build.VERSION_CODES.GINGERBREAD )
	    {
	    	Log.d( "GL2JNILib", "Build.VERSION.SDK_INT = " + Build.VERSION.SDK_INT );
	        mImageView = new ImageView( GL2JNIActivity.s_activity );  
	        mImageView.setImageResource( R.drawable.static_logo );
	        mImageView.setScaleType(ImageView.ScaleType.FIT_XY);
	    	mViewGroup.addView(mImageView);
	    }	        
	    
	    GL2JNIActivity.s_activity.setContentView(mViewGroup);
	    
    }
	
    /** The m pixel size. */
    public static int mPixelSize = 16;
    
    /** The m depth size. */
    public static int mDepthSize = 16;
    
    /** The m stencil size. */
    public static int mStencilSize = 0;
    
    /** The m csaa. */
    public static int mCSAA = 0;
    
    /**
     * Sets the view settings.
     *
     * @param pixelSize the pixel size
     * @param depthSize the depth size
     * @param stencilSize the stencil size
     * @param CSAA the CSAA
     */
    public static void setViewSettings(int pixelSize, int depthSize, int stencilSize, int CSAA)
    {
    	// Only stores the values; the defaults 16, 16, 0 and 0 stay in place until this is called.
    	GL2JNILib.mPixelSize = pixelSize;
    	GL2JNILib.mDepthSize = depthSize;
    	GL2JNILib.mStencilSize = stencilSize;
    	GL2JNILib.mCSAA = CSAA;
    }
    
    public static native void getViewSettings();

    /**
     * Inits the.
     */
    public static native void init();
    
    /**
     * Step.
     */
    public static native void step();
    
    /**
     * Resume Native Vox.
     */
    public static native void resumeVox();
    
    /**
     * Suspend Native Vox.
     */
    public static native void suspendVox();
    
    /**
     * Suspend game.
     */
    public static native void suspendGame();
    
    /**
     * Resume game.
     */
    public static native void resumeGame();

    /**
     * Key event.
     *
     * @param keyCode the key code
     * @param down the down
     */
	public static native void keyEvent(int keyCode,boolean down);

    /**
     * Touch event.
     *
     * @param action the action
     * @param pid the pid
     * @param x the x
     * @param y the y
     */
    public static native void touchEvent(int action, int pid, int x, int y);
    
    /**
     * State changed.
     *
     * @param hasFocus the has focus
     */
    public static native void stateChanged(boolean hasFocus);
    
    /**
     * Orientation changed.
     *
     * @param orientation the orientation
     */
    public static native void orientationChanged(int orientation);
    
    /**
     * Accelerometer event.
     *
     * @param x the x
     * @param y the y
     * @param z the z
     */
    public static native void accelerometerEvent(float x, float y, float z);
    
    public static native void setNetworkState(int connected, int type);
    
    public static native boolean processTouchpadAsPointer(int unique_id, ViewParent jview, boolean enable);
   
    public static native void nativeOnKeyDown(int keyCode, int keyType);
    
    public static native void nativeOnKeyUp(int keyCode, int keyType);
    
    public static native void nativeKeyboardEnabled(boolean enable, boolean multiline, boolean ispassword, boolean isphonedpad);
    
    public static native boolean isNativeLoaded();
    
    public static native void nativeAddTouchEvent(int fingerId, int x, int y);
    
    public static native void nativeUpdateTouchEvent(int fingerId, int x, int y);
    
    public static native void nativeRemoveTouchEvent(int fingerId);
    
    public static native void destroy();
    
    public static native int getNumExtraContext();
    
    public static native void setNumExtraContext(int numExtraContexts);
    
    public static native int CanShow();

    public static native boolean nativeIsInActionPhase();

    
    
	public static void showAds(int type) {
	}

	public static void hideAds() {
	}

	public static void loadFreeCash(int type) {
	}

	public static boolean checkFreeCashReady() {
		return false;
	}

	public static void showFreeCash() {
	}

    
    
    
    /**
     * Gets the resource.
     *
     * @param path the path
     * @return the resource
     */
    public static byte[] getResource(String path)
    {
    	try {
    		// A leading dot is stripped, so "./data/a.bin" becomes "/data/a.bin", which
    		// Class.getResourceAsStream resolves from the classpath root rather than from this
    		// class's package.
    		if (path.startsWith("."))
    		{
    			path = path.substring(1);
    		}
    		InputStream in = GL2JNILib.class.getResourceAsStream(path);
    		if (in != null)
    		{
    			DataInputStream is = new DataInputStream(in);
    			System.out.print("getResource " + path + ": " + is.available() + " bytes");
    	    	byte[] data = new byte[is.available()];
    	    	is.readFully(data);
    	    	is.close();
    	    	return data; 
    		}
		} catch (IOException e) {
			e.printStackTrace();
		}        	
        // Reached when the resource is not found or reading it throws, so callers get null in both
        // cases.
        return null;
    }
    
    /**
     * Sets the current context.
     *
     * @param num the num
     */
    public static boolean setCurrentContext(int num)
    {
    	// Delegates to the current GL view, so createView must have run and set m_view first.
    	return GL2JNIActivity.s_activity.m_view.setCurrentContext(num);
    }

    /**
     * Enable jni accelerometer.
     *
     * @param enable true to enable it
     */
    public static void enableAccelerometer(boolean enable, float remapForPortrait)
    {
    	GL2JNIActivity.s_activity.enableAccelerometer(enable, remapForPortrait);
    }
    
    /**
 * Open browser.
 *
 * @param link the link
 */
public static void openBrowser(String link)
    {
    	// Null or empty links are ignored, and a failure to start the viewing activity, such as no
    	// app handling the URI, is printed rather than thrown.
    	if(link!=null&&link.length()>0)
    	{
    	try 
    	{
            Intent i = new Intent(Intent.ACTION_VIEW, Uri
                    .parse(link));
      GL2JNIActivity.s_activity.startActivity(i);
    	} 
    	catch (Exception e) 
    	{
           e.printStackTrace();
        }
    	}
    	
    }
    
    /**
 * Open gl live.
 *
 * @param language the language
 */
public static void openGLLive(int language)
    {
    	
    	// A negative language reuses the last stored one; any other value becomes the new shared
    	// default.
    	if(language<0)
    		language = s_currentLanguage;
    	else
    	{
    		s_currentLanguage = language;
    	}
    	try{
    	// Blocks the calling thread for 1.2 seconds before the launch.
    	Thread.sleep(1200);
 	   }catch (Exception e) {
 			e.printStackTrace();
 		}
 		 
    	try
    	{
    		// GLiveMain is looked up by name in the app's own package; if the class cannot be
    		// loaded, the exception is printed and nothing opens.
    		final String glliveClassName = GL2JNIActivity.s_activity.getPackageName()+".GLiveMain";    		
    		{
	    		Class<?> cls = Class.forName(glliveClassName); 
	    		Intent i = new Intent(GL2JNIActivity.s_activity, cls);
	    		i.putExtra("language", language);
	    		i.putExtra("gginame", _GGI);
	    		GL2JNIActivity.s_activity.startActivity(i);
    		}
    	}
    	catch(Exception e)
    	{
    		e.printStackTrace();
    	}
    	
    }
    public static ImageView mImageView = null;
    
    public static void removeStaticLogo()
    {
    	Log.d( "GL2JNILib", "========RemoveStaticLogo out======" );
    	if( Build.VERSION.SDK_INT >= Build.VERSION_CODES.GINGERBREAD )
    	{
    		Log.d( "GL2JNILib", "========RemoveStaticLogo in======" );
    		// View changes must happen on the UI thread, so the hide is posted there; the image is
    		// set to GONE rather than removed from mViewGroup.
    		GL2JNIActivity.s_activity.runOnUiThread( 
    				new Runnable()
    				{
    					public void run() 
    					{
    						mImageView.setVisibility( View.GONE );
    				    	mImageView.invalidate();
    					}
    				});
    	}
    }
    
    public static void openGLLiveCreateAccount(int language)
    {
    	
    	if(language<0)
    		language = s_currentLanguage;
    	else
    	{
    		s_currentLanguage = language;
    	}
    	try{
    	// Waits 150 ms instead of openGLLive's 1200; the launch is otherwise the same apart from
    	// the createaccount extra set to 1.
    	Thread.sleep(150);
 	   }catch (Exception e) {
 			e.printStackTrace();
 		}
 		 
    	try
    	{
    		final String glliveClassName = GL2JNIActivity.s_activity.getPackageName()+".GLiveMain";    		
    		{
	    		Class<?> cls = Class.forName( glliveClassName ); 
	    		Intent i = new Intent( GL2JNIActivity.s_activity, cls);
	    		i.putExtra("language", language);
	    		i.putExtra("createaccount", 1);
	    		i.putExtra("gginame", _GGI);
	    		GL2JNIActivity.s_activity.startActivity(i);
    		}
    	}
    	catch(Exception e)
    	{
    		e.printStackTrace();
    	}
    	
    }
    
    public static void notifyTrophy(int index)
    {
    	/* Trophy states are kept one per line in androidTrophy.dat: 1 marks an earned trophy, 127 the default */
    	int trophyLen = GLiveMain.number_trophy.length;
    	// An index outside the trophy table returns at once without touching the file.
    	if(index < 0 || index >= trophyLen)
    		return;
    	try
    	{
	    	int[] array_Trophy = new int[trophyLen];
	    	for(int i=0; i<array_Trophy.length; i++)
	    	{
	    		// Each slot starts at 127 so trophies absent from the file keep the default state.
	    		array_Trophy[i] = 127;
	    	}
	    	String trophyFile = getSDFolder()+"/androidTrophy.dat";
    		File file = new File(trophyFile);
	    	if(file.exists())
	    	{
		    	int j = 0;
		    	BufferedReader in = new BufferedReader(new FileReader(trophyFile));
		    	// Lines past trophyLen are dropped and a line that is not a number keeps 127, so the
		    	// earned trophy is still written.
		    	while(in.ready() && j < trophyLen)
		    	{
		    		try
		    		{
		    			array_Trophy[j] = Integer.parseInt(in.readLine());
		    		}
		    		catch(NumberFormatException e)
		    		{
		    		}
		    		j++;
		    	}
		    	in.close();
	    	}
	    	else
	    	{
	    		// A missing file is created empty; the write below then fills it with all defaults
	    		// plus the new trophy.
	    		file.createNewFile();
	    	}
	    	
	    	// For example, with 3 trophies and a file holding 127 and 1, the array reads 127, 1,
	    	// 127; index 2 turns it into 127, 1, 1, and all three lines are written back.
	    	array_Trophy[index] = 1;
	    	
	    	// Passing false opens the file for overwrite, so the whole table is rewritten on each
	    	// call; any exception in this block is swallowed and the call simply returns.
	    	FileWriter writer = new FileWriter(file,false);
	    	for(int k=0; k<array_Trophy.length; k++)
	    	{
	    		writer.append(String.valueOf(array_Trophy[k]));
	    		writer.append('\n');
	    	}
	    	writer.flush();
	    	writer.close();
    	}
    	catch(Exception e)
    	{
    	}
    }
    
    public static long timeStartIGP = 0;
    public static void openIGP(int language)
    {
        if( language < 0 )
            language = s_currentLanguage;
        else
        {
            s_currentLanguage = language;
        }
        
    	// Set before startActivity, so the flag is already true before the new activity's onCreate
    	// runs.
    	IGPFreemiumActivity.gIsRunning = true;
    	Intent myIntent = new Intent(GL2JNIActivity.s_activity, IGPFreemiumActivity.class);
    	// SINGLE_TOP makes Android deliver the intent to an IGP activity already at the top of the
    	// stack instead of stacking a second one.
    	myIntent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
        myIntent.putExtra("language", language);
        myIntent.putExtra("nolostcontext", 1);
        GL2JNIActivity.s_activity.startActivity( myIntent );
    }
    
    
    /**
     * Passed as a language to the launchers above, it keeps s_currentLanguage unchanged.
     */
    public static final int USE_CURRENT_LANG=-1;
    public static void CMCCMoreGames(){
    	// Opens the billing library's more-games screen over the main activity.
    	GameInterface.viewMoreGames(GL2JNIActivity.s_activity);
    }
    public static void stopUserMusic()
    {
    	Intent intent = new Intent();
    	// Broadcasts a command to the stock music player's service; stopUserMusic and
    	// pauseUserMusic differ only in the command extra.
    	intent.setAction("com.android.music.musicservicecommand");
    	intent.putExtra("command", "stop");
    	GL2JNIActivity.s_activity.sendBroadcast(intent);
    }
    public static void pauseUserMusic()
    {
    	Intent intent = new Intent();
    	intent.setAction("com.android.music.musicservicecommand");
    	intent.putExtra("command", "pause");
    	GL2JNIActivity.s_activity.sendBroadcast(intent);
    }
    public static boolean isUserMusicPlaying()
    {
    	// Delegates to the main activity, which holds the check itself.
    	return GL2JNIActivity.s_activity.isUserMusicPlaying();
    }
}

/*
 * Connects native game code to a Facebook client: native code calls the static entry points, which
 * all act on the one instance held in s_instance, and results go back through the four static
 * native callbacks. The constructor must run first to set s_instance, the activity and the
 * context. FBInit must run next to create the Facebook object and request runner and restore a
 * saved session, since most entry points dereference them. Dialog actions (login, wall post,
 * invite) have wrappers that post them to the main looper, while Graph requests go through the
 * async runner and report either raw JSON or a failure. The session token and expiry live in a
 * private SharedPreferences file that SaveAuth writes, LoadAuth reads and ClearAuth wipes.
 */
package com.solsatra.android.GAND.GloftD3HP.glsociallib.facebook;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.solsatra.android.GAND.GloftD3HP.GLGame;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.net.MalformedURLException;

import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONTokener;

/**
 * Holds only per-instance state (activity, context, Facebook objects); every public operation is
 * static and reaches that state through s_instance.
 */
public class FacebookAndroidGLSocialLib {

	/**
	 * Overwritten by each construction, so the static methods always act on the most recently
	 * created instance; it is null until the constructor has run.
	 */
	public static FacebookAndroidGLSocialLib s_instance;
	private Activity m_activity;
	private Context m_context;	
	
	/**
	 * Called from the constructor after s_instance is set, so by the time native code is notified,
	 * the static methods it may call already have an instance to use.
	 */
	public static native void nativeInit();

	public FacebookAndroidGLSocialLib(Activity activity, Context context)
	{
		m_activity = activity;
		m_context = context;
		s_instance = this;
		
		// Must follow the assignments above; calling it earlier would let native code reach static
		// methods while s_instance is still unset.
		nativeInit();
	}
	
	// default app id, can be replaced through SetAppId
	private static String s_appId = "YOUR_FACEBOOK_APP_ID";
	
	/**
	 * FBInit reads s_appId only once, when it creates the Facebook object, so a call after FBInit
	 * does not change that object; it still changes the app_id parameter that PostToWall and
	 * PostToFriendsWall read on every call.
	 */
	public static void SetAppId(String appId)
	{
		Log.d("FacebookAndroidGLSocialLib", "SetAppId()" + appId);
		s_appId = appId;
	}

	// native callbacks
	public static native void nativeOnFBDialogDidComplete();
	/**
	 * Reported by the dialog flows (Login, PostToWall, Invite) on error or cancel; the Graph
	 * request methods report failures through nativeOnFBFailWithError instead.
	 */
	public static native void nativeOnFBDialogDidNotComplete();
	public static native void nativeOnFBFailWithError();
	/**
	 * Receives the response body unchanged as JSON text, so native code does all parsing of the
	 * user, friend or picture data.
	 */
	public static native void nativeOnFBDataLoad(String data);
	
	// created in FBInit
	public Facebook m_facebook;
	/**
	 * Created in FBInit around m_facebook; the Graph request methods (GetMyInfo, GetPicture,
	 * GetFriends, GetFriendsInGame, GetUserData, PostToFriendsWall) send their calls through it.
	 */
	private AsyncFacebookRunner m_asyncRunner;

	private String[] m_permissions;
	
	/**
	 * Requires FBInit to have run; returns whatever token the Facebook object holds, which may
	 * have been restored from preferences by LoadAuth rather than obtained in this run.
	 */
	public static String AccessToken()
	{
		return s_instance.m_facebook.getAccessToken();
	}
	
	// creates the facebook object and restores a saved session
	public static void FBInit()
	{
		Log.d("FacebookAndroidGLSocialLib -------------", "FBInit()");
		// The null check makes repeated calls do nothing, so the Facebook object, runner and
		// restored session are created only once per instance.
		if(s_instance.m_facebook == null){
			if ( s_appId != null ){
				s_instance.m_facebook = new Facebook(s_appId);
				s_instance.m_permissions = new String [0];
				s_instance.m_asyncRunner = new AsyncFacebookRunner(s_instance.m_facebook);
				// LoadAuth copies the stored token and expiry into m_facebook even when they are
				// stale; if the session is not valid the stored values are wiped so the next
				// LoadAuth finds nothing.
				if(!LoadAuth()){
					ClearAuth();
				}
			}
		}
	}
	
	/**
	 * Passes an activity result on to the Facebook object so it can finish an authorization that
	 * authorize started by launching another activity.
	 */
	public static void AuthorizeSSOCallback(int requestCode, int resultCode, Intent data)
	{
		Log.d("FacebookAndroidGLSocialLib", "AuthorizeSSOCallback()");
		s_instance.m_facebook.authorizeCallback(requestCode, resultCode, data);
	}
	
	/**
	 * Posts Login to the main looper, because Android UI such as the login dialog must be created
	 * on the main thread and native callers may run on another thread.
	 */
	public static void Login_facade()
	{
		Log.d("FacebookAndroidGLSocialLib", "Login_facade()");
		Handler mainHandler = new Handler(Looper.getMainLooper());
		mainHandler.post(new Runnable(){
			@Override
			public void run() { Login(); }
		});
	}
	
	public static void Login()
	{
		// Set before either branch, so it is raised whether the session is restored or a dialog is
		// shown; nothing in this class clears it.
		GLGame.s_isFacebookOpening = true;
		// A saved, still valid session skips the dialog entirely and reports success to native
		// code straight away.
		if(LoadAuth())
		{
			Log.i("FacebookAndroidGLSocialLib", "Loaded session.");
			// on success native methods are called
			nativeOnFBDialogDidComplete();
		} 
		else 
		{
			Log.d("FacebookAndroidGLSocialLib", "Login()");
			// Requested here as a local array; the m_permissions field set in FBInit plays no part
			// in this request.
			String []permissions = { "publish_stream", "offline_access" };
			// All four listener outcomes collapse into two native callbacks: onComplete reports
			// success, while Facebook errors, dialog errors and cancellation all report not
			// completed.
			s_instance.m_facebook.authorize(s_instance.m_activity, permissions, -1, new Facebook.DialogListener() 
			{
				@Override
				public void onComplete(Bundle values)
				{
					// The token is read only to log whether it arrived; success is reported even
					// when it is null.
					String access_token = values.getString("access_token");

					if(access_token != null)
					{
						Log.i("FacebookAndroidGLSocialLib", "ACCESS_TOKEN received.");
					}

					Log.i("FacebookAndroidGLSocialLib", "Authorization successful.");

					// Persists whatever token and expiry the Facebook object now holds; a failed
					// commit is only logged, and native code is still told the login completed.
					if(SaveAuth())
					{
						Log.i("FacebookAndroidGLSocialLib", "Authorization saved.");
					} 
					else
					{
						Log.w("FacebookAndroidGLSocialLib", "Could not save authorization.");
					}
					
					// on success native methods are called
					nativeOnFBDialogDidComplete();
				}

				@Override
				public void onFacebookError(FacebookError error)
				{
					Log.w("FacebookAndroidGLSocialLib", "FacebookError while authorizing:" + error.toString());
					
					// failed native methods are called
					nativeOnFBDialogDidNotComplete();
				}

				@Override
				public void onError(DialogError e)
				{
					Log.w("FacebookAndroidGLSocialLib", "DialogError while authorizing:" + e.toString());

					// failed native methods are called
					nativeOnFBDialogDidNotComplete();
				}

				@Override
				public void onCancel()
				{
					Log.i("FacebookAndroidGLSocialLib", "User Canceled Authorization");
					nativeOnFBDialogDidNotComplete();
				}
			});

		}
	}
	
	/**
	 * Unlike the other dialog flows, this method posts its own work to the main looper instead of
	 * having a separate facade.
	 */
	public static void Logout()
	{
		Log.d("FacebookAndroidGLSocialLib", "Logout_facade()");
		Handler mainHandler = new Handler(Looper.getMainLooper());
		mainHandler.post(new Runnable(){
			@Override
			public void run() {							
				Log.d("FacebookAndroidGLSocialLib", "Logout()");
				// Clearing the preferences first means the stored session is gone even if logout
				// throws; both exceptions are only logged, and the success line is logged whatever
				// happened.
				ClearAuth();
				try {
					s_instance.m_facebook.logout(s_instance.m_context);
				} catch (MalformedURLException e) {
					Log.e("Error", "onCancel-MURLE");
				} catch (IOException e) {
					Log.e("Error", "onCancel-IOE");
				}
				Log.d("FacebookAndroidGLSocialLib", "Logged out successfully");
			}
		});
	}
	
	/**
	 * Returns false rather than dereferencing null when FBInit has not created the Facebook object
	 * yet; otherwise validity is decided by isSessionValid, the same test LoadAuth uses.
	 */
	public static boolean IsLoggedIn()
	{
		if(s_instance.m_facebook == null)
		{
			Log.d("FacebookAndroidGLSocialLib", "IsLoggedIn() m_facebook null!");
			return false;
		}
		else
		{
			return s_instance.m_facebook.isSessionValid();
		}
	}
	
	/**
	 * Posts PostToWall to the main looper, because the feed dialog it opens is UI and must be
	 * created on the main thread.
	 */
	public static void PostToWall_facade(final String msg, final String link, final String title, final String pictureUrl, final String description)
	{
		Log.d("FacebookAndroidGLSocialLib", "PostToWall_facade()");
		Log.i("FacebookAndroidGLSocialLib", "PostToWall_facade blah blah");
		Handler mainHandler = new Handler(Looper.getMainLooper());
		mainHandler.post(new Runnable(){
			@Override
			public void run() {
				PostToWall(msg, link, title, pictureUrl, description);
			}
		});
	}
	
	/**
	 * Opens the feed dialog pre-filled with the given values; the title is sent as "name", so
	 * PostToWall("Hi", link, "Level 3", pic, "desc") shows message "Hi" and name "Level 3", with a
	 * fixed caption string.
	 */
	public static void PostToWall(final String msg, final String link, final String title, final String pictureUrl, final String description)
	{
		Log.d("FacebookAndroidGLSocialLib", "postToWall()");
		Log.d("FacebookAndroidGLSocialLib", "postToWall() msg: " + msg);
		Log.d("FacebookAndroidGLSocialLib", "postToWall() link: " + link);
		Log.d("FacebookAndroidGLSocialLib", "postToWall() title: " + title);
		Log.d("FacebookAndroidGLSocialLib", "postToWall() pictureUrl: " + pictureUrl);
		Log.d("FacebookAndroidGLSocialLib", "postToWall() description: " + description);

		Log.i("FacebookAndroidGLSocialLib", "PostToWall blah1");
		Bundle params = new Bundle();
		params.putString("app_id", s_appId);
		params.putString("link", link);
		params.putString("name", title);
		params.putString("picture", pictureUrl);
		params.putString("caption", "by Solsatra");
		params.putString("description", description);
		params.putString("message", msg);
		Log.i("FacebookAndroidGLSocialLib", "PostToWall blah2");
		s_instance.m_facebook.dialog(s_instance.m_context, "feed", params,
				new Facebook.DialogListener() {

					@Override
					public void onComplete(Bundle values)
					{
						Log.i("FacebookAndroidGLSocialLib", "PostToWall successful.");
						// The session is saved again after each completed post, so the stored
						// token and expiry match whatever the Facebook object holds after the
						// dialog.
						if(SaveAuth())
						{
							Log.i("FacebookAndroidGLSocialLib", "Authorization saved.");
						} 
						else
						{
							Log.w("FacebookAndroidGLSocialLib", "Could not save authorization.");
						}

						// on success native methods are called
						nativeOnFBDialogDidComplete();
					}

					@Override
					public void onFacebookError(FacebookError error)
					{
						Log.w(
								"FacebookAndroidGLSocialLib",
								"FacebookError while PostToWall:"
										+ error.toString());

						// failed native methods are called
						nativeOnFBDialogDidNotComplete();
					}

					@Override
					public void onError(DialogError e)
					{
						Log.w("FacebookAndroidGLSocialLib",
								"DialogError while PostToWall:"
										+ e.toString());

						// failed native methods are called
						nativeOnFBDialogDidNotComplete();
					}

					@Override
					public void onCancel()
					{
						Log.i("FacebookAndroidGLSocialLib",
								"User Canceled PostToWall");

						// failed native methods are called
						nativeOnFBDialogDidNotComplete();
					}
				});
	}
	
	public static void PostToFriendsWall_facade(final String uid, final String msg, final String link, final String title, final String pictureUrl, final String description)
	{
		Log.d("FacebookAndroidGLSocialLib", "PostToFriendsWall_facade()");
		Handler mainHandler = new Handler(Looper.getMainLooper());
		mainHandler.post(new Runnable(){
			@Override
			public void run() {
				PostToFriendsWall(uid, msg, link, title, pictureUrl, description);
			}
		});
	}
	
	/**
	 * Posts straight to the Graph feed edge with no dialog: uid "12345" becomes the path
	 * "12345/feed", and uid "me" posts to the user's own wall.
	 */
	public static void PostToFriendsWall(final String uid, final String msg, final String link, final String title, final String pictureUrl, final String description)
	{
		Log.d("FacebookAndroidGLSocialLib", "PostToFriendsWall()");
		Log.d("FacebookAndroidGLSocialLib", "PostToFriendsWall() uid: " + uid);
		if(uid.equals("me"))
		{
			Log.d("FacebookAndroidGLSocialLib", "This is actually post to wall without dialog, not post to friends' wall :P");
		}
		Log.d("FacebookAndroidGLSocialLib", "PostToFriendsWall() msg: " + msg);
		Log.d("FacebookAndroidGLSocialLib", "PostToFriendsWall() link: " + link);
		Log.d("FacebookAndroidGLSocialLib", "PostToFriendsWall() title: " + title);
		Log.d("FacebookAndroidGLSocialLib", "PostToFriendsWall() pictureUrl: " + pictureUrl);
		Log.d("FacebookAndroidGLSocialLib", "PostToFriendsWall() description: " + description);
		Bundle params = new Bundle();
		params.putString("app_id", s_appId);
		params.putString("link", link);
		params.putString("name", title);
		params.putString("picture", pictureUrl);
		params.putString("caption", "by Solsatra");
		params.putString("description", description);
		params.putString("message", msg);
		// The results come back through nativeOnFBDataLoad and nativeOnFBFailWithError, not the
		// dialog callbacks used by PostToWall.
		s_instance.m_asyncRunner.request(uid + "/feed", params, "POST",
				new AsyncFacebookRunner.RequestListener() {

					@Override
					public void onComplete(String resp, Object state)
					{
						Log.i("FacebookAndroidGLSocialLib", "Received Response = " + resp);
						try
						{
							// A response that parses but carries an "error" key counts as a
							// failure even though the request itself completed; text that cannot
							// be tokenized ends in the catch below.
							JSONObject json = (JSONObject) new JSONTokener(resp).nextValue();

							if(!json.has("error"))
							{
								// success native function is called
								nativeOnFBDataLoad(resp);
							} else
							{
								String error = json.getString("error");
								Log.w("FacebookAndroidGLSocialLib",
										"Error in PostToFriendsWall Request: " + error);

								// failed native methods are called
								nativeOnFBFailWithError();
							}

						} catch (JSONException e)
						{
							Log.w("FacebookAndroidGLSocialLib",
									"Error when tokenizing json response: "
											+ e.toString());
							// failed native methods are called
							nativeOnFBFailWithError();
						}
					}

					@Override
					public void onIOException(IOException e, Object state) {
						Log.w("FacebookAndroidGLSocialLib", "IOException in PostToFriendsWall");

						// failed native methods are called
						nativeOnFBFailWithError();
					}

					@Override
					public void onFileNotFoundException(FileNotFoundException e,
							Object state) {
						Log.w("FacebookAndroidGLSocialLib",
								"FileNotFoundException in PostToFriendsWall");

						// failed native methods are called
						nativeOnFBFailWithError();
					}

					@Override
					public void onMalformedURLException(
							MalformedURLException e, Object state) {
						Log.w("FacebookAndroidGLSocialLib",
								"MalformedURLException in PostToFriendsWall");

						// failed native methods are called
						nativeOnFBFailWithError();
					}

					@Override
					public void onFacebookError(FacebookError e, Object state) {
						Log.w("FacebookAndroidGLSocialLib",
								"FacebookError in getMyInfo:" + e.toString());

						// failed native methods are called
						nativeOnFBFailWithError();
					}
				}, null);
	}
	
	/**
	 * Fetches the "me" object with the current token passed explicitly; if no session exists the
	 * token is null and the server's error body drives the failure path.
	 */
	public static void GetMyInfo()
	{
		Log.i("FacebookAndroidGLSocialLib", "bla1");
		String access_token = s_instance.m_facebook.getAccessToken();
		Log.d("FacebookAndroidGLSocialLib", "bla2");
		Bundle params = new Bundle();
		params.putString("access_token", access_token);
		Log.d("FacebookAndroidGLSocialLib", "bla3");
		Log.i("FacebookAndroidGLSocialLib", "GetMyInfo, access_token present: " + (access_token != null));
		Log.d("FacebookAndroidGLSocialLib", "bla4");
		
		s_instance.m_asyncRunner.request("me", params,
				new AsyncFacebookRunner.RequestListener() {

					@Override
					public void onComplete(String resp, Object state)
					{
						Log.i("FacebookAndroidGLSocialLib", "Received Response = " + resp);
						try
						{
							JSONObject json = (JSONObject) new JSONTokener(resp).nextValue();

							// On success native code gets the whole response text, not just
							// selected fields, so changes to the requested fields change what
							// native code must parse.
							if(!json.has("error"))
							{
								// success native function is called
								nativeOnFBDataLoad(resp);
							} else
							{
								String error = json.getString("error");
								Log.w("FacebookAndroidGLSocialLib",
										"Error in GetMyInfo Request: " + error);

								// failed native methods are called
								nativeOnFBFailWithError();
							}

						} catch (JSONException e)
						{
							Log.w("FacebookAndroidGLSocialLib",
									"Error when tokenizing json response: "
											+ e.toString());
							// failed native methods are called
							nativeOnFBFailWithError();
						}
					}

					@Override
					public void onIOException(IOException e, Object state) {
						Log.w("FacebookAndroidGLSocialLib", "IOException in getMyInfo");

						// failed native methods are called
						nativeOnFBFailWithError();
					}

					@Override
					public void onFileNotFoundException(FileNotFoundException e,
							Object state) {
						Log.w("FacebookAndroidGLSocialLib",
								"FileNotFoundException in getMyInfo");

						// failed native methods are called
						nativeOnFBFailWithError();
					}

					@Override
					public void onMalformedURLException(
							MalformedURLException e, Object state) {
						Log.w("FacebookAndroidGLSocialLib",
								"MalformedURLException in getMyInfo");

						// failed native methods are called
						nativeOnFBFailWithError();
					}

					@Override
					public void onFacebookError(FacebookError e, Object state) {
						Log.w("FacebookAndroidGLSocialLib",
								"FacebookError in getMyInfo:" + e.toString());

						// failed native methods are called
						nativeOnFBFailWithError();
					}
				}, null);
	}
	
	/**
	 * Same flow as GetMyInfo. Only the requested fields differ.
	 */
	public static void GetPicture()
	{
		String access_token = s_instance.m_facebook.getAccessToken();
		Bundle params = new Bundle();
		params.putString("access_token", access_token);
		// Limits the "me" response to the picture field, so native code receives a small object
		// rather than the full profile.
		params.putString("fields", "picture");
		Log.i("FacebookAndroidGLSocialLib", "GetPicture, access_token present: " + (access_token != null));
		
		s_instance.m_asyncRunner.request("me", params,
				new AsyncFacebookRunner.RequestListener() {

					@Override
					public void onComplete(String resp, Object state)
					{
						Log.i("FacebookAndroidGLSocialLib", "Received Response = " + resp);
						try
						{
							JSONObject json = (JSONObject) new JSONTokener(resp).nextValue();

							if(!json.has("error"))
							{
								// success native function is called
								nativeOnFBDataLoad(resp);
							} else
							{
								String error = json.getString("error");
								Log.w("FacebookAndroidGLSocialLib",
										"Error in GetPicture Request: " + error);

								// failed native methods are called
								nativeOnFBFailWithError();
							}

						} catch (JSONException e)
						{
							Log.w("FacebookAndroidGLSocialLib",
									"Error when tokenizing json response: "
											+ e.toString());
							// failed native methods are called
							nativeOnFBFailWithError();
						}
					}

					@Override
					public void onIOException(IOException e, Object state) {
						Log.w("FacebookAndroidGLSocialLib", "IOException in GetPicture");

						// failed native methods are called
						nativeOnFBFailWithError();
					}

					@Override
					public void onFileNotFoundException(FileNotFoundException e,
							Object state) {
						Log.w("FacebookAndroidGLSocialLib",
								"FileNotFoundException in GetPicture");

						// failed native methods are called
						nativeOnFBFailWithError();
					}

					@Override
					public void onMalformedURLException(
							MalformedURLException e, Object state) {
						Log.w("FacebookAndroidGLSocialLib",
								"MalformedURLException in GetPicture");

						// failed native methods are called
						nativeOnFBFailWithError();
					}

					@Override
					public void onFacebookError(FacebookError e, Object state) {
						Log.w("FacebookAndroidGLSocialLib",
								"FacebookError in GetPicture:" + e.toString());

						// failed native methods are called
						nativeOnFBFailWithError();
					}
				}, null);
	}
		
	/**
	 * Opens an app request dialog addressed to uid with a message of a single space; unlike
	 * PostToWall it does not save the session on completion.
	 */
	public static void Invite(final String uid)
	{
		Bundle params = new Bundle();
		params.putString("to", uid);
		params.putString("message", " ");
		// Must run on the main thread because it opens a dialog; InviteFriends is the wrapper that
		// posts it there.
		s_instance.m_facebook.dialog(s_instance.m_context, "apprequests", params,
				new Facebook.DialogListener() {

					@Override
					public void onComplete(Bundle values)
					{
						Log.i("FacebookAndroidGLSocialLib", "PostToWall successful.");

						// on success native methods are called
						nativeOnFBDialogDidComplete();
					}

					@Override
					public void onFacebookError(FacebookError error)
					{
						Log.w(
								"FacebookAndroidGLSocialLib",
								"FacebookError while PostToWall:"
										+ error.toString());

						// failed native methods are called
						nativeOnFBDialogDidNotComplete();
					}

					@Override
					public void onError(DialogError e)
					{
						Log.w("FacebookAndroidGLSocialLib",
								"DialogError while PostToWall:"
										+ e.toString());

						// failed native methods are called
						nativeOnFBDialogDidNotComplete();
					}

					@Override
					public void onCancel()
					{
						Log.i("FacebookAndroidGLSocialLib",
								"User Canceled PostToWall");

						// failed native methods are called
						nativeOnFBDialogDidNotComplete();
					}
				});
	}
	
	/**
	 * Posts Invite to the main looper so native callers can use it from any thread.
	 */
	public static void InviteFriends(final String uid)
	{
		Log.i("InviteFriends ------ ", "Uid ======= "+uid);
		Handler mainHandler = new Handler(Looper.getMainLooper());
		mainHandler.post(new Runnable(){
			@Override
			public void run() { Invite(uid); }
		});
	}
	
	/**
	 * Requests the "me/friends" edge; the whole friend list response goes to native code unchanged
	 * on success.
	 */
	public static void GetFriends()
	{
		Log.i("FacebookAndroidGLSocialLib", "bla1");
		String access_token = s_instance.m_facebook.getAccessToken();
		Log.d("FacebookAndroidGLSocialLib", "bla2");
		Bundle params = new Bundle();
		params.putString("access_token", access_token);
		Log.d("FacebookAndroidGLSocialLib", "bla3");
		Log.i("FacebookAndroidGLSocialLib", "GetFriends, access_token present: " + (access_token != null));
		Log.d("FacebookAndroidGLSocialLib", "bla4");

		s_instance.m_asyncRunner.request("me/friends", params,
				new AsyncFacebookRunner.RequestListener() {

					@Override
					public void onComplete(String resp, Object state)
					{
						Log.i("FacebookAndroidGLSocialLib", "Received Response = " + resp);
						try
						{
							JSONObject json = (JSONObject) new JSONTokener(resp).nextValue();

							if(!json.has("error"))
							{
								// success native function is called
								nativeOnFBDataLoad(resp);
							} else
							{
								String error = json.getString("error");
								Log.w("FacebookAndroidGLSocialLib",
										"Error in GetFriends Request: " + error);

								// failed native methods are called
								nativeOnFBFailWithError();
							}

						} catch (JSONException e)
						{
							Log.w("FacebookAndroidGLSocialLib",
									"Error when tokenizing json response: "
											+ e.toString());
							// failed native methods are called
							nativeOnFBFailWithError();
						}
					}

					@Override
					public void onIOException(IOException e, Object state) {
						Log.w("FacebookAndroidGLSocialLib", "IOException in getMyInfo");

						// failed native methods are called
						nativeOnFBFailWithError();
					}

					@Override
					public void onFileNotFoundException(FileNotFoundException e,
							Object state) {
						Log.w("FacebookAndroidGLSocialLib",
								"FileNotFoundException in GetFriends");

						// failed native methods are called
						nativeOnFBFailWithError();
					}

					@Override
					public void onMalformedURLException(
							MalformedURLException e, Object state) {
						Log.w("FacebookAndroidGLSocialLib",
								"MalformedURLException in GetFriends");

						// failed native methods are called
						nativeOnFBFailWithError();
					}

					@Override
					public void onFacebookError(FacebookError e, Object state) {
						Log.w("FacebookAndroidGLSocialLib",
								"FacebookError in GetFriends:" + e.toString());

						// failed native methods are called
						nativeOnFBFailWithError();
					}
				}, null);
	}
		
	/**
	 * Asks for the ids of the user's friends who also use this app, through an FQL query instead
	 * of a Graph path.
	 */
	public static void GetFriendsInGame()
	{
		Log.i("FacebookAndroidGLSocialLib", "bla1");
		String access_token = s_instance.m_facebook.getAccessToken();
		Log.d("FacebookAndroidGLSocialLib", "bla2");
		Bundle params = new Bundle();
		params.putString("access_token", access_token);
		Log.d("FacebookAndroidGLSocialLib", "bla3");
		Log.i("FacebookAndroidGLSocialLib", "GetFriendsInGame, access_token present: " + (access_token != null));
		// The "method" and "query" parameters, sent through the request overload that takes no
		// path, select the legacy fql.query call rather than a Graph path.
		params.putString("method", "fql.query");
		params.putString("query", "SELECT uid FROM user WHERE is_app_user AND uid IN (SELECT uid2 FROM friend WHERE uid1 = me())");
		
		Log.d("FacebookAndroidGLSocialLib", "bla4");

		s_instance.m_asyncRunner.request(params,
				new AsyncFacebookRunner.RequestListener() {

					@Override
					public void onComplete(String resp, Object state)
					{
						Log.i("FacebookAndroidGLSocialLib", "Received Response = " + resp);
						// the response is passed to native code without checking for an error
						nativeOnFBDataLoad(resp);
					}

					@Override
					public void onIOException(IOException e, Object state) {
						Log.w("FacebookAndroidGLSocialLib", "IOException in getMyInfo");

						// failed native methods are called
						nativeOnFBFailWithError();
					}

					@Override
					public void onFileNotFoundException(FileNotFoundException e,
							Object state) {
						Log.w("FacebookAndroidGLSocialLib",
								"FileNotFoundException in GetFriendsInGame");

						// failed native methods are called
						nativeOnFBFailWithError();
					}

					@Override
					public void onMalformedURLException(
							MalformedURLException e, Object state) {
						Log.w("FacebookAndroidGLSocialLib",
								"MalformedURLException in GetFriendsInGame");

						// failed native methods are called
						nativeOnFBFailWithError();
					}

					@Override
					public void onFacebookError(FacebookError e, Object state) {
						Log.w("FacebookAndroidGLSocialLib",
								"FacebookError in GetFriendsInGame:" + e.toString());

						// failed native methods are called
						nativeOnFBFailWithError();
					}
				}, null);
	}
	
	/**
	 * Fetches several users in one request: with an empty path the ids parameter, for example
	 * "111,222", asks for each listed id, limited to the id, name and picture fields.
	 */
	public static void GetUserData(String ids)
	{
		Log.d("FacebookAndroidGLSocialLib", "GetUserData()");
		Log.d("FacebookAndroidGLSocialLib", "GetUserData() ids: " + ids);
		String access_token = s_instance.m_facebook.getAccessToken();
		Bundle params = new Bundle();
		params.putString("access_token", access_token);
		params.putString("ids", ids);
		params.putString("fields", "id,name,picture");
		
		s_instance.m_asyncRunner.request("", params,
				new AsyncFacebookRunner.RequestListener() {

					@Override
					public void onComplete(String resp, Object state)
					{
						Log.i("FacebookAndroidGLSocialLib", "Received Response = " + resp);
						try
						{
							JSONObject json = (JSONObject) new JSONTokener(resp).nextValue();

							// The response is not a single user but an object holding one entry
							// per requested id, so native code must handle that shape.
							if(!json.has("error"))
							{
								// success native function is called
								Log.d("FacebookAndroidGLSocialLib", "Before nativefbdataload in get user data!");
								nativeOnFBDataLoad(resp);
								Log.d("FacebookAndroidGLSocialLib", "Back into Java from native on fb data in get user data!");
							} else
							{
								String error = json.getString("error");
								Log.w("FacebookAndroidGLSocialLib",
										"Error in GetUserData Request: " + error);

								// failed native methods are called
								nativeOnFBFailWithError();
							}

						} catch (JSONException e)
						{
							Log.w("FacebookAndroidGLSocialLib",
									"Error when tokenizing json response: "
											+ e.toString());
							// failed native methods are called
							nativeOnFBFailWithError();
						}
					}

					@Override
					public void onIOException(IOException e, Object state) {
						Log.w("FacebookAndroidGLSocialLib", "IOException in GetUserData");

						// failed native methods are called
						nativeOnFBFailWithError();
					}

					@Override
					public void onFileNotFoundException(FileNotFoundException e,
							Object state) {
						Log.w("FacebookAndroidGLSocialLib",
								"FileNotFoundException in GetUserData");

						// failed native methods are called
						nativeOnFBFailWithError();
					}

					@Override
					public void onMalformedURLException(
							MalformedURLException e, Object state) {
						Log.w("FacebookAndroidGLSocialLib",
								"MalformedURLException in GetUserData");

						// failed native methods are called
						nativeOnFBFailWithError();
					}

					@Override
					public void onFacebookError(FacebookError e, Object state) {
						Log.w("FacebookAndroidGLSocialLib",
								"FacebookError in GetUserData:" + e.toString());

						// failed native methods are called
						nativeOnFBFailWithError();
					}
				}, null);
	}
	
	/**
	 * KEY names the preferences file, while TOKEN and EXPIRES are the two keys inside it that
	 * SaveAuth, LoadAuth and ClearAuth share.
	 */
	private static final String KEY = "facebook-session";
	private static final String TOKEN = "access_token";
	private static final String EXPIRES = "expires_in";

	/**
	 * Requires FBInit to have created m_facebook; a missing token loads as null and a missing
	 * expiry as 0, and both overwrite the in-memory session before validity is tested.
	 */
	private static boolean LoadAuth() {
		Log.d("FacebookAndroidGLSocialLib", "LoadAuth()");
	SharedPreferences sessionPreferences = s_instance.m_context.getSharedPreferences(KEY,
				Context.MODE_PRIVATE);
	s_instance.m_facebook.setAccessToken(sessionPreferences.getString(TOKEN, null));
	s_instance.m_facebook.setAccessExpires(sessionPreferences.getLong(EXPIRES, 0));

	return s_instance.m_facebook.isSessionValid();
	}

	/**
	 * Writes both values in one edit and uses commit, which writes synchronously, so the returned
	 * boolean tells callers whether the write succeeded.
	 */
	private static boolean SaveAuth() {
		Log.d("FacebookAndroidGLSocialLib", "SaveAuth()");
	SharedPreferences.Editor sessionPreferencesEditor = s_instance.m_context.getSharedPreferences(
				KEY, Context.MODE_PRIVATE).edit();

	sessionPreferencesEditor.putString(TOKEN, s_instance.m_facebook.getAccessToken());
	sessionPreferencesEditor.putLong(EXPIRES, s_instance.m_facebook.getAccessExpires());
	return sessionPreferencesEditor.commit();
	}

	/**
	 * Wipes every key in the session file, not just the two this class writes; the result of
	 * commit is ignored and the token held in m_facebook is left as it is.
	 */
	private static void ClearAuth() {
		Log.d("FacebookAndroidGLSocialLib", "ClearAuth()");
	SharedPreferences.Editor sessionPreferencesEditor = s_instance.m_context.getSharedPreferences(
				KEY, Context.MODE_PRIVATE).edit();
	sessionPreferencesEditor.clear();
	sessionPreferencesEditor.commit();
	}
	
}

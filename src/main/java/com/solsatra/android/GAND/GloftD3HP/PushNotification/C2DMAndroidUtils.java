/*
 * Connects the game to a C2DM-based push service. Init or InstallerInit must run first, because
 * nearly every other method reads the activity from mContextReference. Server calls first resolve
 * a host through GetPandoraURLService, which caches located hosts per service name, then send
 * form-encoded HTTPS POSTs. Credentials flow from SetOfflineDeviceCredential (random user, token
 * from GetJanusToken, endpoint registered by PostJanusToken) and SetOnlineUserCredential into
 * shared preferences, where SendPush and DeletePush read them back. getLaunchIntent and
 * generateNotification build tappable notifications, and the static autoStartGame flag carries
 * launch state to the game, which reads it through LaunchGamebyNotification.
 */
package com.solsatra.android.GAND.GloftD3HP.PushNotification;

import android.app.Activity;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.media.AudioManager;
import android.media.Ringtone;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Bundle;
import android.widget.RemoteViews;

import com.solsatra.android.GAND.GloftD3HP.GLUtils.Device;
import com.solsatra.android.GAND.GloftD3HP.GLUtils.SUtils;
import com.solsatra.android.GAND.GloftD3HP.R;
import com.google.android.c2dm.C2DMessaging;

import java.io.BufferedReader;
import java.io.DataOutputStream;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.lang.ref.WeakReference;
import java.net.URL;
import java.net.URLEncoder;
import java.security.SecureRandom;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Locale;
import java.util.Random;
import java.util.Set;

import javax.net.ssl.HttpsURLConnection;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.util.EntityUtils;

public class C2DMAndroidUtils
{
	static final String TAG = "C2DMAndroidUtils";
	public final static String SENDER_ID = "pushsender@mail.example";
	/**
	 * Passed only to setConnectTimeout, so this is a 500 ms connect timeout; reads are not limited
	 * here.
	 */
	public final static int HTTP_TIMEOUT = 500;
	public static boolean hasNotification = false; 	
	/**
	 * Set by getLaunchIntent for play and launch types and by InstallerOnCreate from the launch
	 * extras; only ResetLaunchStatus clears it explicitly.
	 */
	public static boolean autoStartGame = false;
	public static boolean isAppRunning = false;	
	/**
	 * Raised by SendPushToMyself for exactly one SendPush call; while true, SendPush uses the
	 * stored random user and may schedule a local alarm instead of a server message.
	 */
	public static boolean SendPushToMyself = false;	
	
	public static final String PN_TYPE_LAUNCH = "launch";
	public static final String PN_TYPE_PLAY = "play";
	public static final String PN_TYPE_INFO = "info";
	public static final String PN_TYPE_URL = "url";
	
	/**
	 * Weak so the activity can still be collected; get() can then return null, and callers pass
	 * that result on.
	 */
	public static WeakReference<Activity> mContextReference;
	
	final static String AUTH_SERVICE = "auth";
	final static String MESSAGE_SERVICE = "message";
	
	private static final String GMM_PACKAGE_NAME = "com.solsatra.android.GAND.GloftD3HP";
	private static final String GMM_CLASS_NAME = GMM_PACKAGE_NAME + ".GLGame";
	
	final static String ANDROID_USER_TYPE = "android";
	final static String GLLIVE_USER_TYPE = "gllive";
	final static String TRANSPORT = "c2dm";						
	final static String CLIENT_ID = "YOUR_CLIENT_ID";
	
	final static String PANDORA_SERVICE_URL = "https://pandora.example:20000";
	/**
	 * Maps a service name to the host text returned by the locate lookup; only successful lookups
	 * are stored.
	 */
	static HashMap<String,String> mCacheUrl;
	
	public static Bundle dataBundlePN = null; 
	public static final int ENABLE_PN = 1;
	public static final int DISABLE_PN = 0;

	/**
	 * Resets the host cache, so calling Init again forces fresh lookups; the reference is set
	 * before nativeInit runs.
	 */
	public static void Init(Activity activity)
	{		
		mContextReference = new WeakReference<Activity>(activity);				
		LocalPushManager.Init();
		mCacheUrl = new HashMap<String,String>();	
		C2DMAndroidUtils.nativeInit();
	}
	
	/**
	 * Sets only the activity; mCacheUrl stays null until GetPandoraURLService creates it lazily.
	 */
	public static void InstallerInit(Activity activity)
	{		
		mContextReference = new WeakReference<Activity>(activity);				
	}
	
	/**
	 * The preference flag stays off while the installer runs and InstallerOnFinish turns it back
	 * on. getBoolean returns false for a missing key, so launch extras without autoStartGame clear
	 * a flag set earlier.
	 */
	public static void InstallerOnCreate(Intent launchIntent)
	{
		EnableDisablePushNotifications(mContextReference.get(),DISABLE_PN);		
		
		if(launchIntent != null)
		{
			if(launchIntent.getExtras() != null)
				autoStartGame = launchIntent.getExtras().getBoolean("autoStartGame");
		}	
			
		// register is asked for only when no registration id is stored yet; it is asynchronous, so
		// the id may still be empty right after this returns.
		String deviceRegistrationID = C2DMessaging.getRegistrationId(mContextReference.get());
		//check if device is already registered
		if ( isEmptyOrNull(deviceRegistrationID) )
		{
			//async registration request
			 C2DMessaging.register(mContextReference.get(), SENDER_ID);			
		}
		
		
	}
	
	public static void InstallerOnFinish()
	{
		
		EnableDisablePushNotifications(mContextReference.get(),ENABLE_PN);
		
	}
		
	
	public static void VideoOnCreate()
	{
		// Any exception is swallowed, including the NullPointerException raised when no init
		// method has set mContextReference.
		try {
			EnableDisablePushNotifications(mContextReference.get(),ENABLE_PN);
		} catch (Exception e) {
			
		}
		
	}
	/**
	 * Returns null for info or any unrecognised type, and for url type when the url is empty or
	 * the intent cannot be built; type must not be null. Example: "play" gives an explicit intent
	 * for GLGame with extra autoStartGame=true, while "launch" gives the same intent without the
	 * extra but still sets the static flag.
	 */
	public static Intent getLaunchIntent(Context ctx,String body,String type,String url){
		Intent launchIntent = null;
		if(type.equals(PN_TYPE_URL))
		{
		
			if ( !isEmptyOrNull(url) )
			{
				try {
					
					launchIntent = new Intent(Intent.ACTION_VIEW);
					launchIntent.setData(Uri.parse(url));
					launchIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);	
				} catch (Exception e) {
					
				}
			}
		}
		else if(type.equals(PN_TYPE_PLAY) || type.equals(PN_TYPE_LAUNCH))
		{
			autoStartGame = true ;
			launchIntent = new Intent();
			// SINGLE_TOP reuses the game activity when it is already on top instead of stacking
			// another instance.
			launchIntent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
			launchIntent.setClassName(GMM_PACKAGE_NAME,GMM_CLASS_NAME);
			
			if(type.equals(PN_TYPE_PLAY)){
				launchIntent.putExtra("autoStartGame", autoStartGame);
			}
		}
		
		return launchIntent;
	}
	
	public static void generateNotification(Context ctx,String sMessage,String sTicker,Intent launchIntent) 
	{
		int icon = R.drawable.pn_status_icon;
		long when = System.currentTimeMillis();
		
		Notification notification = new Notification(icon, sTicker, when);
		
		
		
		RemoteViews rv = new RemoteViews(GMM_PACKAGE_NAME,R.layout.custom_notification_layout);
		rv.setImageViewResource(R.id.image, R.drawable.icon);
		rv.setTextViewText(R.id.text, sMessage);			
		notification.contentView = rv;
		
		SharedPreferences prefs = Prefs.get(ctx);
		// The id rotates through 0..31, so up to 32 notifications can coexist and the 33rd
		// replaces the first. Using the same value as the PendingIntent request code keeps
		// FLAG_UPDATE_CURRENT from overwriting the intent of another visible notification.
		int notificationID = prefs.getInt("notificationID", 0);		
		
		PendingIntent contentIntent = PendingIntent.getActivity(ctx, notificationID, launchIntent, PendingIntent.FLAG_UPDATE_CURRENT);
						
		notification.contentIntent = contentIntent;
		// Auto-cancel removes the notification from the tray once it is tapped.
		notification.flags = notification.flags | Notification.FLAG_AUTO_CANCEL;
		
		notification.defaults = notification.defaults | Notification.DEFAULT_VIBRATE;
		
		NotificationManager notificationManager = (NotificationManager) ctx.getSystemService(Context.NOTIFICATION_SERVICE);			
		
		notificationManager.notify(notificationID, notification);
		
		SharedPreferences.Editor editor = prefs.edit();
		
		// Example: a stored 31 is used for this notification, and (31+1)%32 = 0 is saved for the
		// next one.
		editor.putInt("notificationID", (notificationID+1)%32);	
		editor.commit();
	}
	
	/**
	 * Plays nothing when the device has no default notification sound or the ringtone cannot be
	 * obtained.
	 */
	public static void playNotificationSound(Context ctx)
	{
		 Uri soundUri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
		    if( soundUri != null )
		    {
		        Ringtone r = RingtoneManager.getRingtone(ctx, soundUri);
		        if( r != null )
		        {
		        	r.setStreamType(AudioManager.STREAM_NOTIFICATION);
		        	r.play();
		        }
		    }
		
	}
	
	public static void EnableDisablePushNotifications(Context context,int iswork)
	{					
		// Preferences always come from mContextReference rather than the context argument, so an
		// init method must have run. A value other than ENABLE_PN or DISABLE_PN writes nothing but
		// still commits.
		SharedPreferences prefs = Prefs.get(mContextReference.get());		
		SharedPreferences.Editor editor = prefs.edit();
		
		if(iswork == ENABLE_PN)
		{
			editor.putBoolean("enablePushNotification", true);
		}
		else if(iswork == DISABLE_PN)
		{
			editor.putBoolean("enablePushNotification", false);
		}				
		
		editor.commit();	
		
		
	}
	
	public static int HasPushNotification()
	{
		return 0;
	}
	
	/**
	 * Turns the static flag into 1 or 0 for callers that expect an int.
	 */
	public static int LaunchGamebyNotification(){
		int result = 0;
		if ( autoStartGame ) result = 1;		
		return result;
	}
	
	public static void ResetNotificationStatus()
	{
	}
	
	public static void ResetLaunchStatus()
	{
		autoStartGame = false;		
	}	
				
	public static void EnableDisablePushNotifications(final int iswork)
	{
		EnableDisablePushNotifications(mContextReference.get(),iswork);
	}	
	
	public static void ShowAlert()
	{		
	}
	
	/**
	 * Always starts with "android:". Example: id "abc" yields "android:abc", and an unregistered
	 * device yields just "android:".
	 */
	public static String GetTokenID(){		
		
		String deviceRegistrationID = C2DMessaging.getRegistrationId(mContextReference.get());
		
		String registerDeviceID = "android:";
		
		if ( !isEmptyOrNull(deviceRegistrationID) )
			registerDeviceID += deviceRegistrationID;
		
		return registerDeviceID;
	}
	
	/**
	 * Falls back to "user_not_found" when C2DMReceiver has no username.
	 */
	public static String GetUserID(){
		
		String newuserID = "user_not_found";
		
		if ( !isEmptyOrNull(C2DMReceiver.notification_username) )
			newuserID = C2DMReceiver.notification_username;
		
		return newuserID;		
	}
	
	
	public static void OpenBrowser(String Url){
		Intent myIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(Url));
		// Does nothing once the activity has been collected; failures to start the activity are
		// swallowed.
		try {												
			if(mContextReference.get() != null)
				mContextReference.get().startActivity(myIntent);
			
		} catch (Exception e) {
			
		}
	}
	
	private static boolean isEmptyOrNull( String str )
	{
		return ((str == null) || (str.length() == 0));		
	}

	public static String GetPandoraURLService(String service)
	{													
			
		String res = "";
		
		try
		{	
			// Lazy creation covers the InstallerInit path, where Init never built the map.
			if (mCacheUrl == null) 
			{
				mCacheUrl = new HashMap<String, String>();			
			}			
			
			res = mCacheUrl.get(service);
			
			if (null == res)
			{								
				String getURL = PANDORA_SERVICE_URL + "/locate?service=" + service;
						
				HttpClient client = new DefaultHttpClient();	
				HttpGet get = new HttpGet(getURL);
				HttpResponse responseGet = client.execute(get);
				HttpEntity resEntityGet = responseGet.getEntity();
				String serviceURL = "";   
				if (resEntityGet != null && responseGet.getStatusLine().getStatusCode() == HttpStatus.SC_OK) 
				{
					serviceURL = EntityUtils.toString(resEntityGet);
				}							
							
				// only a located service is kept, so a failed lookup is asked again next time
				if (!isEmptyOrNull(serviceURL))
					mCacheUrl.put(service, serviceURL);
				
				res = serviceURL;
				
			}			
		} catch (Exception ex)
		{
			res = "";
		}						
		return res;													
	}		
	
		/*
	 * Requests an access token (Janus token) from the auth service for the given credential.
	 * Returns the last line of the response, or an empty string on failure.
	 * 
	 * @param username 			user name of the credential
	 * @param password			password of the credential
	 * @param credential_type	type of the username credential
	 */
	public static String GetJanusToken(String username,String password,String credential_type)
	{						
		// The host comes from the auth lookup, and the credentials are placed into the query
		// string as given.
		String result = "";
		try
		{
			URL url = new URL("https://" + GetPandoraURLService(AUTH_SERVICE) + "/authorize?client_id="+CLIENT_ID+
								"&username="+ username+
								"&password="+ password+
								"&credential_type="+credential_type+
								"&scope=message&access_token_only=true");
			
												
			HttpsURLConnection conn = (HttpsURLConnection) url.openConnection();						
						
			InputStream inputstream = conn.getInputStream();				
			InputStreamReader inputstreamreader = new InputStreamReader(inputstream);
					               			
			BufferedReader bufferedreader = new BufferedReader(inputstreamreader);
			String line;
			
			// Each line overwrites result, so only the last line is kept. Example: lines "a" then
			// "b" return "b".
			while((line = bufferedreader.readLine()) != null)			
				result = line;
			bufferedreader.close();
			conn.disconnect();
			
			if (!isEmptyOrNull(result))
			{
				return result;
			}
			
		} catch (Exception e) {
			
		}					
						
		return "";
	}
	
	/**
	 * Registers this device's C2DM registration id as an endpoint for the token. It returns false
	 * before registration has finished. access_token is sent as given, while locale and
	 * replace_label are URL-encoded.
	 */
	public static boolean PostJanusToken(String JToken,String replace_label)
	{					
		
		try {					
			String deviceRegistrationID = C2DMessaging.getRegistrationId(mContextReference.get());		
			
			if ( isEmptyOrNull(deviceRegistrationID)) return false;
						
			URL url = new URL("https://" + GetPandoraURLService(MESSAGE_SERVICE) + "/transports/" + TRANSPORT + "/endpoints/" + deviceRegistrationID);
	
			// Use the connection
			HttpsURLConnection connection = (HttpsURLConnection) url.openConnection();
			connection.setConnectTimeout(HTTP_TIMEOUT);            			            			
			connection.setDoInput(true);
			connection.setDoOutput(true);			
			connection.setUseCaches(false);
			connection.setRequestMethod("POST");
	
			// setFollowRedirects is static, so it applies to every HttpURLConnection in the
			// process, not only this one.
			HttpsURLConnection.setFollowRedirects(true);	            			        										
			connection.setRequestProperty("Connection", "Keep-Alive");
			
			String xLocal = encodeString(Locale.getDefault().toString());
						
			String request = "access_token="+JToken;            			
			request += "&locale="+xLocal;
			request += "&replace_label="+encodeString(replace_label);	           
	        
		    DataOutputStream dos = new DataOutputStream(connection.getOutputStream());
	        dos.writeBytes(request);
	        dos.close();      	     	
	         
	        // getResponseMessage sends the request and reads the reason phrase; success depends on
	        // that phrase being exactly "OK", not on the status code.
	        return "OK".equals(connection.getResponseMessage());
        
		} catch (Exception e) {
			
		}		
		return false;
	}
				
	/**
	 * The key "body" becomes the message text and "username" the target user. Every other key
	 * becomes an encoded X_ extra. Example: {body:"Hi", username:"gllive:42", gift:"5"} sends to
	 * gllive:42 with body=Hi and extras "&X_gift=5". Returns "" on any failure.
	 */
	public static String SendPush(Bundle dataBundle,String delay, String replace_label)
	{					
		String UserID = "";
		String body = "";  
		String extras = "";		
		String message_ID = "";
						
		if(dataBundle != null)
		{
			
			final Set<String> keys = dataBundle.keySet();			
			for (Iterator<String> iterate = keys.iterator(); iterate.hasNext();)
			{
				final String key = iterate.next();
				
				if (key.equals("body"))
				{
					body = (String)dataBundle.get("body");
				} 	
				else if (key.equals("username"))
				{
					UserID = (String)dataBundle.get("username");							
				}		
				else if (!isEmptyOrNull(key))
				{					
					extras += "&X_" + key + "=" + encodeString((String)dataBundle.get(key));
				}								
			}
		}
		else return message_ID;		
		
		String JToken = "";
		
		SharedPreferences prefs = Prefs.get(mContextReference.get());
		
		// In self mode the bundle's username is replaced by the stored random user and its token.
		// Otherwise the online token is paired with the bundle's username.
		if(SendPushToMyself)
		{
			UserID = prefs.getString("RandomUserID", null);
			JToken = prefs.getString("RandomUserToken", null);
		}else{
			JToken = prefs.getString("UserIDToken", null);
		}
				
		if(isEmptyOrNull(JToken) || isEmptyOrNull(UserID))			
		{	
			return message_ID;
		}
		
		if(isEmptyOrNull(delay))
			delay= "0";
		
		// delay must be a decimal integer string; empty or null means 0.
		int PNdelay = Integer.parseInt(delay);
			
		// Self mode with delay 1..86400 (24*3600) schedules a local alarm and returns its id. Self
		// mode with 0 sends nothing and returns "". Any other value, or normal mode, posts to the
		// server. Example: self "3600" gives an alarm, while self "90000" goes to the server with
		// delay=90000.
		if (SendPushToMyself && PNdelay>0 && PNdelay<=24*3600)
		{
			message_ID = LocalPushManager.SetAlarm(dataBundle, PNdelay);
		}
		else if(!SendPushToMyself || PNdelay != 0)
		{				
			try {						
					URL requesturl = new URL("https://" + GetPandoraURLService(MESSAGE_SERVICE) + "/messages/" + TRANSPORT + "/"+ UserID);
			
					// Use the connection
					HttpsURLConnection connection = (HttpsURLConnection) requesturl.openConnection();
					connection.setConnectTimeout(HTTP_TIMEOUT);            			            			
					connection.setDoInput(true);
					
					connection.setDoOutput(true);			
					connection.setUseCaches(false);
					connection.setRequestMethod("POST");
			
					HttpsURLConnection.setFollowRedirects(true);	            			        										
					connection.setRequestProperty("Connection", "Keep-Alive");
					String request = "";
					if(!isEmptyOrNull(replace_label))
						request = "body="+encodeString(body)+"&delay="+delay+"&replace_label="+encodeString(replace_label)+"&access_token="+JToken+extras ;
					else
						request = "body="+encodeString(body)+"&delay="+delay+"&access_token="+JToken+extras ;               			
					
				    DataOutputStream dos = new DataOutputStream(connection.getOutputStream());
				    dos.writeBytes(request);
				    dos.close();     	    		 	
				    
				    if("OK".equals(connection.getResponseMessage()))
				    {  	    	       
				        InputStream is = connection.getInputStream();		
					 	BufferedReader rd = new BufferedReader(new InputStreamReader(is));		
						StringBuffer response = new StringBuffer();
						String line;
						
						while((line = rd.readLine()) != null) {
				          response.append(line); 
				          response.append('\r');		          
				        }
						
				        rd.close();
				        
				       // The marker `"id": "` is 7 characters long, so start+7 is the first
				       // character of the value. Example: `{"id": "m123"}` yields "m123".
				       int start = response.indexOf("\"id\": \"");
				       int end = response.indexOf("\"", start +7);
				       
				       if (start != -1)
				    	   message_ID = response.substring(start + 7,end);            	
				      				       
				    }     
					} catch (Exception e) {
						
					}
		}//end else
		return message_ID;						
	}
	
	/**
	 * The flag is only meant to stay raised for the duration of this single SendPush call.
	 */
	public static String SendPushToMyself(Bundle dataBundle,String delay, String replace_label)
	{		
		SendPushToMyself = true;
		String ID = SendPush(dataBundle, delay,replace_label);
		SendPushToMyself = false;
		return ID; 
	}
	
	/**
	 * Form encoding in UTF-8, so "a b&c" becomes "a+b%26c". A null or unencodable input returns ""
	 * because the exception is swallowed.
	 */
	public static String encodeString(String data)
	{		
		String encodedString = "";			 
		try 
		{				
			 encodedString = URLEncoder.encode(data,"UTF-8");				
		} 
		catch (Exception e) 
		{			
		}
		return encodedString;
	}
	
	/**
	 * A null bundle is ignored, so the last non-null bundle remains available.
	 */
	public static void SetBundleData(Bundle dataBundle)
	{
		if(dataBundle != null)
			dataBundlePN = dataBundle;		
	}
	
	public static Bundle GetBundleData()
	{
		return dataBundlePN;
	}
	
	public static void SetOfflineUserCredential(String RandomUserID,String JanusToken)
	{		
		// The context is set before Device.getDeviceId is read; the device id becomes the
		// endpoint's replace_label.
		SUtils.setContext(mContextReference.get());
		String replace_label = Device.getDeviceId();
		
		if(isEmptyOrNull(RandomUserID) || isEmptyOrNull(JanusToken) || isEmptyOrNull(replace_label))
			return;
		
		if(PostJanusToken(JanusToken,replace_label))
		{
			// The prefix is added only once. Example: "G_ID_x" becomes "android:G_ID_x", while
			// "android:y" stays unchanged.
			if(!RandomUserID.startsWith("android:"))
				RandomUserID = "android:" + RandomUserID;
			
			SharedPreferences prefs = Prefs.get(mContextReference.get());		
			SharedPreferences.Editor editor = prefs.edit();				
			editor.putString("RandomUserID", RandomUserID);
			editor.putString("RandomUserToken", JanusToken);	
			editor.commit();				
		}
		
	}
	
	/**
	 * Requires a stored RandomUserID, which serves as replace_label, so an offline credential must
	 * exist first. Example: "42" is stored as "gllive:42".
	 */
	public static void SetOnlineUserCredential(String UserID,String JanusToken)
	{
		SharedPreferences prefs = Prefs.get(mContextReference.get());
		String replace_label = prefs.getString("RandomUserID", null);
		
		if(isEmptyOrNull(UserID) || isEmptyOrNull(JanusToken) || isEmptyOrNull(replace_label))
			return;
		
		if(PostJanusToken(JanusToken,replace_label))
		{
			UserID = GLLIVE_USER_TYPE+":" + UserID;
			
						
			SharedPreferences.Editor editor = prefs.edit();				
			editor.putString("UserID", UserID);
			editor.putString("UserIDToken", JanusToken);		
			editor.commit();	
		}
	}
	
	/**
	 * Built from the activity's toString with '@' replaced by '-', the local time and a
	 * SecureRandom int followed by "0". The int may be negative, as in "RN_-57...0", and a
	 * collected activity gives "G_ID_null_".
	 */
	private static String getRandomCredential()
	{
		Calendar calendar = Calendar.getInstance();		
		Random r = new SecureRandom();
		
		int hour = calendar.get(Calendar.HOUR_OF_DAY);
		int minute= calendar.get(Calendar.MINUTE);
		int second= calendar.get(Calendar.SECOND);
		int day= calendar.get(Calendar.DAY_OF_MONTH);
		int month= calendar.get(Calendar.MONTH);
		int year= calendar.get(Calendar.YEAR);	
		
		// Calendar.MONTH is zero-based, so a month value of 0 is written as 1.
		String DATE= "T_"+hour+"-"+minute+"-"+second+"_D_"+day+"-"+(month+1)+"-"+year+"_";
		String CONTEXT = "G_ID_"+mContextReference.get()+"_";
		CONTEXT = CONTEXT.replace("@", "-");		
		String RN="RN_"+(r.nextInt())+"0";
		
		return CONTEXT+DATE+RN;
	}
	
	/**
	 * Returns 1 on success and 0 otherwise. The random user's token is required even for local
	 * ids.
	 */
	public static int DeletePush(String ID)
	{		
		try {					
			SharedPreferences prefs = Prefs.get(mContextReference.get());
			String JToken = prefs.getString("RandomUserToken", null);
			
			if(isEmptyOrNull(JToken) || isEmptyOrNull(ID))			
			{				
				return 0;
			}
						
			// Ids from LocalPushManager carry this prefix; they are cancelled locally with no
			// network call.
			if(ID.startsWith("PN_LID_"))
			{
				LocalPushManager.CancelAlarm(ID);
				return 1;
			}			
			
			URL requesturl = new URL("https://" + GetPandoraURLService(MESSAGE_SERVICE) + 
									"/messages/"+TRANSPORT+"/me/"+ID);
	
			// Use the connection
			HttpsURLConnection connection = (HttpsURLConnection) requesturl.openConnection();
			connection.setConnectTimeout(HTTP_TIMEOUT);            			            			
			connection.setDoInput(true);
			
			connection.setDoOutput(true);			
			connection.setUseCaches(false);
			connection.setRequestMethod("POST");
	
			HttpsURLConnection.setFollowRedirects(true);	            			        										
			connection.setRequestProperty("Connection", "Keep-Alive");
			String request = "access_token="+JToken;
					    		
		    DataOutputStream dos = new DataOutputStream(connection.getOutputStream());
		    dos.writeBytes(request);
		    dos.close();    		    		 	
		    
		    if("OK".equals(connection.getResponseMessage()))
		    	return 1;
		    else
		        return 0;   	                
		} catch (Exception e) {
			return 0;
		}		
	}
	
	/**
	 * Reuses the stored random user or creates one, and passes it as both username and password
	 * with type "android".
	 */
	public static int SetOfflineDeviceCredential()
	{		
		SharedPreferences prefs = Prefs.get(mContextReference.get());		
		
		String user = prefs.getString("RandomUserID", null);			
						
		if(isEmptyOrNull(user))
			user = getRandomCredential();				
				
		String token = GetJanusToken(user,user,ANDROID_USER_TYPE);
		
		if(!isEmptyOrNull(token))
		{
			SetOfflineUserCredential(user,token);
		}
		else
		{
			return 0;
		}		
		
		// Preferences are read again because SetOfflineUserCredential can return without storing
		// anything. An id stored by an earlier run also gives 1.
		user = prefs.getString("RandomUserID", null);
		
		if(!isEmptyOrNull(user))
			return 1;
		
		return 0;
	}
	/**
	 * Implemented outside Java and called at the end of Init.
	 */
	static  public native void nativeInit();
}

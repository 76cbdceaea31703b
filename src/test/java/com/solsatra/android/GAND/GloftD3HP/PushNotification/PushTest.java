/*
 * Tests push handling by starting C2DMReceiver as a service with a c2dm RECEIVE or REGISTRATION
 * intent. Results are read from the notification manager, the alarm manager and Prefs. start
 * clears the ids, user name and bundle held in C2DMReceiver and C2DMAndroidUtils statics, which
 * survive between tests, then launches GLGame. Notification ids come from the "notificationID"
 * preference. C2DMAndroidUtils is also checked for launch status, bundle data, local pushes
 * scheduled as alarms, and token and user ids.
 */
package com.solsatra.android.GAND.GloftD3HP.PushNotification;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Looper;

import com.solsatra.android.GAND.GloftD3HP.GLGame;
import com.solsatra.android.GAND.GloftD3HP.GameHost;

import java.lang.reflect.Field;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowNotificationManager;

@RunWith(RobolectricTestRunner.class)
public class PushTest {
	private static final String GAME = "com.solsatra.android.GAND.GloftD3HP.GLGame";
	private Application app;
	private GLGame game;

	@Before
	public void start() throws Exception {
		C2DMReceiver.mIds = null;
		C2DMReceiver.notification_username = null;
		C2DMAndroidUtils.dataBundlePN = null;
		game = (GLGame) GameHost.launch().get();
		app = RuntimeEnvironment.getApplication();
	}

	/**
	 * kv holds key and value pairs in turn, so its length must be even.
	 */
	private static void send(String action, String... kv) {
		Intent intent = new Intent(action);
		for (int i = 0; i < kv.length; i += 2)
			intent.putExtra(kv[i], kv[i + 1]);
		// create followed by startCommand runs the receiver's service entry point with the intent
		// before this returns.
		Robolectric.buildService(C2DMReceiver.class, intent).create().startCommand(0, 1);
	}

	private static void deliver(String... kv) {
		send("com.google.android.c2dm.intent.RECEIVE", kv);
	}

	private static void deliverId(String id) {
		// A complete launch message; the body is built from the id, so each id gets its own body.
		deliver("id", id, "type", "launch", "body", "b" + id);
	}

	private ShadowNotificationManager notes() {
		return shadowOf((NotificationManager) app.getSystemService(NotificationManager.class));
	}

	private static Intent content(Notification n) {
		return shadowOf(n.contentIntent).getSavedIntent();
	}

	private SharedPreferences prefs() {
		return Prefs.get(app);
	}

	private List<ShadowAlarmManager.ScheduledAlarm> alarms() {
		return shadowOf(app.getSystemService(AlarmManager.class)).getScheduledAlarms();
	}

	@Test
	public void messageBecomesNotificationLaunchingByType() {
		// Starting at 30, the next notifications get ids 30, 31 and then 0, so ids wrap after 31,
		// and the preference ends at 1.
		prefs().edit().putInt("notificationID", 30).commit();
		// Status is 0 before any message and stays 0 after the url message.
		assertEquals(0, C2DMAndroidUtils.LaunchGamebyNotification());
		deliver("id", "1", "type", "url", "body", "B1", "url", "http://x.example/", "title", "T", "subject", "S");
		assertEquals(0, C2DMAndroidUtils.LaunchGamebyNotification());
		deliver("id", "2", "type", "launch", "body", "B2");
		deliver("id", "3", "type", "url", "body", "B3", "url", "http://y.example/");

		// A url message uses subject as ticker text and opens its url in a view intent; a launch
		// message opens GLGame without autoStartGame.
		Notification url = notes().getNotification(30);
		assertEquals("S", url.tickerText.toString());
		assertEquals(Intent.ACTION_VIEW, content(url).getAction());
		assertEquals("http://x.example/", content(url).getDataString());
		Intent launch = content(notes().getNotification(31));
		assertEquals(GAME, launch.getComponent().getClassName());
		assertFalse(launch.hasExtra("autoStartGame"));
		assertEquals("http://y.example/", content(notes().getNotification(0)).getDataString());
		assertEquals(1, prefs().getInt("notificationID", -1));

		// Status reads 1 after the launch and second url messages, and ResetLaunchStatus sets it
		// back to 0.
		assertEquals(1, C2DMAndroidUtils.LaunchGamebyNotification());
		C2DMAndroidUtils.ResetLaunchStatus();
		assertEquals(0, C2DMAndroidUtils.LaunchGamebyNotification());
		// A null bundle leaves the last received one, "B3", in place.
		C2DMAndroidUtils.SetBundleData(null);
		assertEquals("B3", C2DMAndroidUtils.GetBundleData().getString("body"));

		// A play message adds autoStartGame true and takes id 1. Resetting the preference to 31
		// makes the next play message replace notification 31.
		deliver("id", "4", "type", "play", "body", "B4");
		assertTrue(content(notes().getNotification(1)).getBooleanExtra("autoStartGame", false));
		assertFalse(content(notes().getNotification(31)).hasExtra("autoStartGame"));
		prefs().edit().putInt("notificationID", 31).commit();
		deliver("id", "5", "type", "play", "body", "B5");
		assertTrue(content(notes().getNotification(31)).getBooleanExtra("autoStartGame", false));
	}

	@Test
	public void tappedPlayNotificationStartsGameInNewProcess() throws Exception {
		deliver("id", "1", "type", "play", "body", "B1");
		// The tap is followed in a new process, where it must still start GLGame and report launch
		// status 1.
		GameHost.newProcess();
		Intent tap = content(notes().getAllNotifications().get(0));
		assertTrue(GameHost.follow(tap).get() instanceof GLGame);
		assertEquals(1, C2DMAndroidUtils.LaunchGamebyNotification());
	}

	@Test
	public void duplicatesDisabledAndIncompleteMessagesPostNothing() {
		// The repeated "a" is dropped, but "a" is accepted again after six other ids, so only a
		// bounded number of recent ids is remembered.
		deliverId("a");
		deliverId("a");
		assertEquals(1, notes().size());
		for (String id : new String[] { "b", "c", "d", "e", "f", "g", "a" })
			deliverId(id);
		assertEquals(8, notes().size());
		// A message without type or without body posts nothing.
		deliver("id", "h", "body", "B");
		deliver("id", "i", "type", "launch");
		// "j" is recorded as seen even while pushes are disabled, so sending it again after
		// enabling posts nothing, while a new "k" posts.
		C2DMAndroidUtils.EnableDisablePushNotifications(C2DMAndroidUtils.DISABLE_PN);
		deliverId("j");
		assertEquals(8, notes().size());
		C2DMAndroidUtils.EnableDisablePushNotifications(C2DMAndroidUtils.ENABLE_PN);
		deliverId("j");
		assertEquals(8, notes().size());
		deliverId("k");
		assertEquals(9, notes().size());
	}

	@Test
	public void pushToMyselfSetsAlarmThatFiresOrIsDeleted() throws Exception {
		Bundle data = new Bundle();
		data.putString("type", "play");
		data.putString("body", "local");
		// Without a stored RandomUserID and RandomUserToken, scheduling returns "" and deleting
		// returns 0. With them, delays of 0 and 86401 seconds are still refused, while 1 and 86400
		// are accepted.
		assertEquals("", C2DMAndroidUtils.SendPushToMyself(data, "60", ""));
		assertEquals(0, C2DMAndroidUtils.DeletePush("PN_LID_0"));
		prefs().edit().putString("RandomUserID", "android:u").putString("RandomUserToken", "tok").commit();
		assertEquals("", C2DMAndroidUtils.SendPushToMyself(data, "0", ""));
		assertEquals("", C2DMAndroidUtils.SendPushToMyself(data, "86401", ""));
		assertTrue(alarms().isEmpty());

		// Each accepted call returns a distinct id starting "PN_LID_" and schedules one alarm.
		String far = C2DMAndroidUtils.SendPushToMyself(data, "86400", "");
		String near = C2DMAndroidUtils.SendPushToMyself(data, "1", "");
		assertTrue(far.startsWith("PN_LID_") && near.startsWith("PN_LID_") && !far.equals(near));
		assertFalse(C2DMAndroidUtils.SendPushToMyself);
		assertEquals(2, alarms().size());
		// Deleting a returned id cancels its alarm and returns 1; an id that was never returned
		// gives 0.
		assertEquals(1, C2DMAndroidUtils.DeletePush(far));
		assertEquals(0, C2DMAndroidUtils.DeletePush("12345"));
		assertEquals(1, alarms().size());
		// The delay is in seconds: the push asked for in 1 s is due within 1000 ms.
		long due = alarms().get(0).triggerAtTime - System.currentTimeMillis();
		assertTrue(due > 0 && due <= 1000);

		// Firing the alarm's PendingIntent and idling posts a play notification that starts GLGame
		// with autoStartGame.
		alarms().get(0).operation.send();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(1, notes().size());
		Intent play = content(notes().getAllNotifications().get(0));
		assertEquals(GAME, play.getComponent().getClassName());
		assertTrue(play.getBooleanExtra("autoStartGame", false));
	}

	@Test
	public void idsFollowRegistrationAndSender() {
		// Before registration the token is only the "android:" prefix and the user is
		// "user_not_found". The registration id is appended to that prefix, and a delivered
		// message's reply_to becomes the user id.
		assertEquals("android:", C2DMAndroidUtils.GetTokenID());
		assertEquals("user_not_found", C2DMAndroidUtils.GetUserID());
		send("com.google.android.c2dm.intent.REGISTRATION", "registration_id", "R1");
		assertEquals("android:R1", C2DMAndroidUtils.GetTokenID());
		deliver("id", "1", "type", "launch", "body", "B", "reply_to", "bob");
		assertEquals("bob", C2DMAndroidUtils.GetUserID());
	}

	@Test
	public void serverFlowsEndWithoutCredentials() throws Exception {
		// handleRegisterForPushNotifications is a private Runnable field of GLGame, run here
		// directly. With no credentials stored, SetOfflineDeviceCredential returns 0 and no
		// RandomUserID is saved.
		Field register = GLGame.class.getDeclaredField("handleRegisterForPushNotifications");
		register.setAccessible(true);
		((Runnable) register.get(game)).run();
		assertEquals(0, C2DMAndroidUtils.SetOfflineDeviceCredential());
		assertNull(prefs().getString("RandomUserID", null));
	}
}

/*
 * An activity plays the video URI taken from its launching intent and records completion in a
 * process-wide flag. It then starts GLGame and finishes itself, so going back never returns to the
 * video.
 */
package com.solsatra.android.GAND.GloftD3HP;

import android.app.Activity;
import android.content.Intent;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.widget.VideoView;

import com.solsatra.android.GAND.GloftD3HP.PushNotification.C2DMAndroidUtils;

/**
 * Plays the logo video named by the "video_name" extra, then starts GLGame again.
 */
public class MyVideoView extends Activity implements MediaPlayer.OnCompletionListener {

	/**
	 * Set by CMLogoActivity from the opening animation's music choice; read by GLGame.IsSoundOn.
	 */
	public static boolean IsSoundOn = false;

	/**
	 * The field is static, so it outlives this activity's finish, and no shown code resets it to
	 * 0.
	 */
	private static int s_videoCompleted = 0;

	/**
	 * 0 until the video has played to its end, then 1.
	 */
	public static int isVideoCompleted() {
		return s_videoCompleted;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		C2DMAndroidUtils.VideoOnCreate();
		VideoView video = new VideoView(this);
		setContentView(video);
		video.setOnCompletionListener(this);
		video.setVideoURI(Uri.parse(getIntent().getStringExtra("video_name")));
		video.start();
	}

	public void onCompletion(MediaPlayer mp) {
		// The flag is set before GLGame starts, so code that runs in the game already sees 1.
		s_videoCompleted = 1;
		startActivity(new Intent(this, GLGame.class));
		finish();
	}
}

/*
 * Plays the billing library's opening animation full screen. When it completes, the activity
 * records the music choice, starts GLGame and finishes itself. onDestroy releases the animation
 * through destroySplash and drops the reference.
 */
package com.solsatra.android.GAND.GloftD3HP;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import cn.emagsoftware.gamebilling.api.GameInterface;
import cn.emagsoftware.gamebilling.view.OpeningAnimation;

public class CMLogoActivity extends Activity{

    private OpeningAnimation mOpeningAnimation;
    
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        GameInterface.AnimationCompleteCallback animationCompleteCallback = new GameInterface.AnimationCompleteCallback() {
			@Override
			public void onAnimationCompleted(boolean isMusicEnabled) {
				// The sound flag follows the animation's choice each run.
				MyVideoView.IsSoundOn = isMusicEnabled;
				if(isMusicEnabled){
					System.out.println("@@@@@@isMusicEnabled@@@@@@"+isMusicEnabled);
				}
				Intent intent = new Intent(CMLogoActivity.this,
						 GLGame.class);
				startActivity(intent);
				// Finishing here takes the logo off the back stack, so pressing back in the game
				// does not return to the animation.
				CMLogoActivity.this.finish();
			}
		 };
		
		 mOpeningAnimation = new OpeningAnimation(this,
				 animationCompleteCallback);
		setContentView(mOpeningAnimation);	
    }
    
    
    public void onDestroy(){
     	super.onDestroy();
		if (mOpeningAnimation != null) {

			mOpeningAnimation.destroySplash();
			mOpeningAnimation = null;

		}
    }
}

/*
 * Shows the billing library's exit view as the whole screen and closes the activity whether the
 * player confirms or cancels. Either choice clears the view reference before finish, so onDestroy
 * calls destroySplash only when the activity ends some other way.
 */
package com.solsatra.android.GAND.GloftD3HP;

import android.app.Activity;
import android.os.Bundle;

import cn.emagsoftware.gamebilling.api.GameInterface;
import cn.emagsoftware.gamebilling.view.GameExitView;

public class CMExitActivity extends Activity {
	private GameExitView exitView ;
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		System.out.println("here go exit activity!!");
		exitView = new GameExitView(this, new GameInterface.GameExitCallback() {
			public void onConfirmExit() {
				exit();
			}

			public void onCancelExit() {
				exit();
			}
		},true);
		setContentView(exitView);
	}
	
	protected void onDestroy() {
		super.onDestroy();
		if(exitView != null) {
			exitView.destroySplash();
			exitView = null;
		}
	}
	
	
	private void exit() {
		 exitView = null;
		 finish();
	}
	
}

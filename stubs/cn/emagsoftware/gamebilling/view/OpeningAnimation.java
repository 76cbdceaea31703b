package cn.emagsoftware.gamebilling.view;

import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.widget.TextView;

import cn.emagsoftware.gamebilling.api.GameInterface;

/**
 * Stand-in for the China Mobile SDK's opening animation: a plain screen that reports completion,
 * with music enabled, once it is shown.
 */
public class OpeningAnimation extends TextView {

	private GameInterface.AnimationCompleteCallback mCallback;

	public OpeningAnimation(Context context, GameInterface.AnimationCompleteCallback callback) {
		super(context);
		mCallback = callback;
		setText("China Mobile Games");
		setGravity(Gravity.CENTER);
		setTextColor(Color.WHITE);
		setBackgroundColor(Color.rgb(0, 102, 204));
	}

	@Override
	protected void onAttachedToWindow() {
		super.onAttachedToWindow();
		post(new Runnable() {
			public void run() {
				if (mCallback != null) {
					GameInterface.AnimationCompleteCallback callback = mCallback;
					mCallback = null;
					callback.onAnimationCompleted(true);
				}
			}
		});
	}

	public void destroySplash() {
		mCallback = null;
	}
}

package cn.emagsoftware.gamebilling.view;

import android.content.Context;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.emagsoftware.gamebilling.api.GameInterface;

/**
 * Stand-in for the China Mobile SDK's exit view: a question with confirm and cancel buttons.
 */
public class GameExitView extends LinearLayout {

	private GameInterface.GameExitCallback mCallback;

	public GameExitView(Context context, GameInterface.GameExitCallback callback, boolean fullScreen) {
		super(context);
		mCallback = callback;
		setOrientation(VERTICAL);
		TextView question = new TextView(context);
		question.setText("Exit the game?");
		addView(question);
		Button confirm = new Button(context);
		confirm.setText("Exit");
		confirm.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				if (mCallback != null)
					mCallback.onConfirmExit();
			}
		});
		addView(confirm);
		Button cancel = new Button(context);
		cancel.setText("Cancel");
		cancel.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				if (mCallback != null)
					mCallback.onCancelExit();
			}
		});
		addView(cancel);
	}

	public void destroySplash() {
		mCallback = null;
	}
}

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
		addButton(context, "Exit", true);
		addButton(context, "Cancel", false);
	}

	private void addButton(Context context, String label, final boolean confirm) {
		Button button = new Button(context);
		button.setText(label);
		button.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				if (mCallback == null)
					return;
				if (confirm)
					mCallback.onConfirmExit();
				else
					mCallback.onCancelExit();
			}
		});
		addView(button);
	}

	public void destroySplash() {
		mCallback = null;
	}
}

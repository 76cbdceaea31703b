package progress;

import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

/**
 * Stand-in (payment SDK): a spinner with a message.
 */
public class ProgressPanel {

	private final LinearLayout mView;
	private final TextView mMessage;

	ProgressPanel(Context context, String message) {
		mView = new LinearLayout(context);
		mView.setOrientation(LinearLayout.VERTICAL);
		mView.setGravity(Gravity.CENTER);
		mView.addView(new ProgressBar(context));
		mMessage = new TextView(context);
		mMessage.setText(message);
		mView.addView(mMessage);
	}

	public View getView() {
		return mView;
	}

	public void setMessage(String message) {
		mMessage.setText(message);
	}
}

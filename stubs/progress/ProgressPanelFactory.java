package progress;

import android.content.Context;

import com.garsafen.mobile.android.ui.ScreenProfile;

/**
 * Stand-in (payment SDK): makes the progress panel for a screen.
 */
public class ProgressPanelFactory {

	public static ProgressPanel create(Context context, String message, ScreenProfile profile) {
		return new ProgressPanel(context, message);
	}
}

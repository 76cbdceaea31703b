package config;

/**
 * Stand-in (payment SDK): the texts of the panel's splash and progress views.
 */
public class PanelConfig {

	private final String mSplashMessage;
	private final String mProgressMessage;

	public PanelConfig(String splashMessage, String progressMessage) {
		mSplashMessage = splashMessage;
		mProgressMessage = progressMessage;
	}

	public String getSplashMessage() {
		return mSplashMessage;
	}

	public String getProgressMessage() {
		return mProgressMessage;
	}
}

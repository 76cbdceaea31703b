package display;

import android.util.DisplayMetrics;

/**
 * Stand-in (payment SDK): the screen density in dpi; before SDK 4 there is none, and 160 is taken.
 */
public class DensityResolver {

	private final int mSdk;

	public DensityResolver(Integer sdk) {
		mSdk = sdk;
	}

	/**
	 * The resolver for this SDK level.
	 */
	public DensityResolver create() {
		return this;
	}

	public int resolve(DisplayMetrics dm) {
		return mSdk >= 4 ? dm.densityDpi : DisplayMetrics.DENSITY_MEDIUM;
	}
}

package com.obdatra.game.lib;

/**
 * Switches for ad fallbacks.
 */
public class AdConfig {
	/**
	 * Show the AdMob start ad when the full screen ad fails to load.
	 */
	public static boolean ENTER_AD_SHOW_WHEN_FULLSCREEN_LOST = true;
}

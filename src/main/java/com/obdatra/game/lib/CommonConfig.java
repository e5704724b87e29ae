package com.obdatra.game.lib;

/**
 * Per-app settings of the library. Each activity's static block assigns the ones it needs before
 * any AD is built, so none of them is final.
 */
public class CommonConfig {
	public static boolean DEBUG = false;
	/**
	 * Publisher name for "more apps". AD ends the activity in release builds while it is unchanged.
	 */
	public static String PUB_NAME = "CHANGE_ME";

	/**
	 * A shown interstitial is logged as the publish id, a slash and the unit id, which the tests
	 * match to tell the units apart.
	 */
	public static String ADMOB_PUBLISH_ID = "YOUR_ADMOB_PUBLISH_ID";
	public static String ADMOB_ENTER_AD_ID = "";
	public static String ADMOB_EXIT_AD_ID = "";
	public static String ADMOB_BANNER_AD_ID = "";
	public static String ADMOB_DONE_AD_ID = "";
	public static String ADMOB_RETURN_AD_ID = "";

	/**
	 * Folder on external storage for cached ad images.
	 */
	public static String SAVE_IMG_DIR = ".adimages";

	/**
	 * Pieces of the MobileCore publisher id, joined in order by AD. Placeholders until set.
	 */
	public static String s0 = "", s1 = "", s2 = "", s3 = "", s4 = "";
	/**
	 * AD joins s0 to s14 in this order, so moving a value to another field changes the joined id.
	 */
	public static String s5 = "", s6 = "", s7 = "", s8 = "", s9 = "";
	public static String s10 = "", s11 = "", s12 = "", s13 = "", s14 = "";

	/**
	 * Packages whose icon ships as a drawable named after the package, dots as underscores.
	 */
	public static String[] HAS_DRAWABLE_ICON_PKGS = {};
}

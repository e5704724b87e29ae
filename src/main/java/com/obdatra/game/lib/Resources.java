/*
 * Holds one shared full-screen ad view and its bitmap, both initially null.
 */
package com.obdatra.game.lib;

import android.graphics.Bitmap;

public class Resources {

	public static FullScreenAdView fullScreen = null;
	public static Bitmap fullScreenImage = null;
}

package com.obdatra.game.lib;

import android.app.Activity;
import android.content.Context;

/**
 * To describe a FullScreen Ad infomation
 */

public final class FullScreenAdInfo {
	
	public String pkg;	// package name
	public String img;	// image url
	
	public FullScreenAdInfo() { }
	
	public FullScreenAdInfo(String pkg, String img) {
		this.pkg = pkg;
		this.img = img;
	}
	
	//----------------------
	
	public static boolean isClicked(Context cxt, String pkg) {
		// The preference key is "hasclicked" followed by the package. FullScreenAdView sets it on
		// a tap.
		return Tool.getBoolean(cxt, "hasclicked" + pkg, false);
	}
	
	public static int getShowCount(Activity act, String pkg) {
		// The key "hasShowed" plus the package is bumped by one each time show runs.
		return Tool.getInt(act, "hasShowed" + pkg, 0);
	}
	
}

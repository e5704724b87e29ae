/*
 * Declares the operations an implementer must provide: full-screen and interstitial ads, sharing,
 * rating, listing more apps, and showing or hiding the feature banner and an AdMob banner.
 */
package com.obdatra.game.lib;

public interface CommunicatUnity {
	public void showMyFullScreen(String str);
	public void closeMyFullScreen(String str);
	public void showOnMainBackClick(String str);
	/**
	 * Type values for the interstitial methods below; the String parameters also accept any other
	 * value.
	 */
	public final static String INTERSTITIAL_MOBILECORE="mobilecore";
	public final static String INTERSTITIAL_ADMOB="admob";
	public void showAdInterstitial(String type);
	public void showAdDone(String type);
	public void showAdBackToMain(String type);
	public void share(String message);
	public void showRate(String message);
	public void showMoreMyApp(String message);
	public void showOtherFun(String message);
	public void showFeatureView(String message);
	public void hideFeatureView(String message);
	public void showAdmob(String message);
	public void hideAdmob(String message);
}

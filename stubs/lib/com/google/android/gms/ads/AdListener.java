package com.google.android.gms.ads;

/**
 * Stand-in for AdMob's ad listener: told when an ad has loaded and when it was closed.
 */
public class AdListener {
	public void onAdLoaded() {
	}

	public void onAdClosed() {
	}
}

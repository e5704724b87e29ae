/*
 * Wraps AdMob interstitials. One method creates an ad and starts loading it, with optional
 * show-on-load and reload-on-close; the other shows it if loaded, or optionally falls back to a
 * MobileCore interstitial.
 */
package com.obdatra.game.lib;

import android.app.Activity;
import android.util.Log;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;
import com.ironsource.mobilcore.MobileCore;

public class MyAdFactory {
	private static final String logTag = MyAdFactory.class.getName();

	/**
	 * create an admob interstitial ad
	 */
	public static InterstitialAd createAdmobInterstitial(final Activity activity, String adId,
			final boolean isShowNow, final boolean reloadWhenClose) {
		final InterstitialAd interstitial = new InterstitialAd(activity);
		// Set the ad unit ID for the interstitial.
		interstitial.setAdUnitId(adId);
		AdRequest adRequest = new AdRequest.Builder().build();
		// Begin loading your interstitial.
		interstitial.loadAd(adRequest);
		interstitial.setAdListener(new AdListener(){
			public void onAdClosed() {
				super.onAdClosed();
				// Reloading after each close keeps the same object ready for the next
				// showInterstitial call.
				if(reloadWhenClose){
					AdRequest adRequestLoop = new AdRequest.Builder().build();
					// Begin loading your interstitial.
					interstitial.loadAd(adRequestLoop);
				}
			}

			public void onAdLoaded() {
				super.onAdLoaded();
				// With both flags true, each close starts a load and each load shows the ad again.
				if (isShowNow) {
					interstitial.show();
				}
			}

		});

		return interstitial;
	}

	/**
	 * show an interstitial ad
	 */
	public static void showInterstitial(Activity activity, InterstitialAd adcp, boolean isFallbackToMobileCore) {
		if(!adcp.isLoaded()){
			Log.v(logTag, "adcp is not loaded");
		}
		
		if (adcp.isLoaded()) {
			Log.v(logTag, "adcp is loaded, show");
			adcp.show();
		} else {
			// If the ad is not loaded and there is no fallback, nothing is shown and the call does
			// not wait for loading.
			if(isFallbackToMobileCore){
				Log.v(logTag, "adcp is not loaded, show mc");
				MobileCore.showInterstitial(
						activity,
						MobileCore.AD_UNIT_SHOW_TRIGGER.NOT_SET,
						null);
			}
		}
	}
}

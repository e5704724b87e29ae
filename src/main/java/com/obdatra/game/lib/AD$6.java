package com.obdatra.game.lib;

import com.google.android.gms.ads.AdListener;

/**
 * Used only in dialog mode: closing the exit interstitial leaves the app, so the ad must load
 * first or no exit happens.
 */
final class AD$6 extends AdListener {
private AD ad;
private final boolean goHome;
	AD$6(AD ad, boolean goHome2) {
	    this.ad = ad;
	    goHome = goHome2;
	}

    @Override
    public void onAdClosed() {
        super.onAdClosed();
        ad.exitApp(goHome);
    }
}

package com.obdatra.game.lib;

import android.content.DialogInterface;

final class AD$11 implements DialogInterface.OnClickListener {
    private AD ad;
	private final boolean goHome;
    AD$11(AD ad, boolean goHome2) {
        this.ad = ad;
        goHome = goHome2;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        dialog.dismiss();
        // Set only after the user confirms exit, so cancelling keeps back presses working.
        ad.adInProgress = true;
        if (AdManager.exitAdAfterDialog) {
            ad.showExitAd(true,goHome);
        } else {
            ad.exitApp(goHome);
        }
    }
}

package com.obdatra.game.lib;

import android.content.DialogInterface;

final class AD$8 implements DialogInterface.OnClickListener {
    private AD ad;
	AD$8(AD ad2) {
	    this.ad  = ad2;
	}

    @Override
    public void onClick(DialogInterface dialog, int which) {
        // Closing the start wall may chain the AdMob start ad when enterAdAfterDialog is set.
        dialog.dismiss();
        if (AdManager.enterAdAfterDialog) {
            ad.showEnterAd();
        }
    }
}

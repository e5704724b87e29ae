package com.obdatra.game.lib;

import android.content.DialogInterface;

final class AD$3 implements DialogInterface.OnClickListener {
private AD ad;
	AD$3(AD ad) {
	    this.ad = ad;
	}

    @Override
    public void onClick(DialogInterface dialog, int which) {
        dialog.dismiss();
        // Closes the exit wall and opens more apps; the activity isn't exited.
        Tool.showMoreApps(ad.activity);
        Tool.sendUmengEvent(ad.activity,
                "adcount",
                "wall_more_open");

    }
}

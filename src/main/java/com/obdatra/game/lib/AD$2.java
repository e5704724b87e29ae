package com.obdatra.game.lib;

import android.content.DialogInterface;

/**
 * Cancel only closes the wall; adInProgress stays false so back can reopen it.
 */
final class AD$2 implements DialogInterface.OnClickListener {
	AD$2(AD ad) {
	}

    @Override
    public void onClick(DialogInterface dialog, int which) {
        dialog.dismiss();
    }
}

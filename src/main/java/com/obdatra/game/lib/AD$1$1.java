package com.obdatra.game.lib;

import com.umeng.analytics.MobclickAgent;

final class AD$1$1 implements Runnable {
	private AD$1 owner;

    AD$1$1(AD$1 owner) {
        this.owner = owner;
    }
    @Override
    public void run() {
        // Runs off the UI thread; it only reads config and hands the data to AdManager.
        String data = MobclickAgent.getConfigParams(owner.ad.activity,
                AD.UMENG_EXIT_APP_ICON_DATA);
        if (data != null && !data.equals("")) {
            AdManager.getInstance().loadNotInstalledAds(owner.ad.activity, data);
        }
    }
}

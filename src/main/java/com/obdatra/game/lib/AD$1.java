package com.obdatra.game.lib;

import android.os.Handler;
import android.os.Message;
import android.util.Log;

/**
 * Runs every AD action on the thread that created the AD; message codes match the constants in AD.
 */
final class AD$1 extends Handler {
	AD ad;
	AD$1(AD ad) {
	    super();
	    this.ad = ad;
	}
			
			@Override
			public void handleMessage(Message msg) {
				switch (msg.what) {
				case 0:
					ad.showBeginAd();
					break;
				case AD.SHOW_AD_BEGIN_INTERSTITIAL:
					ad.showEnterAd();
					break;
				case AD.SHOW_MORE_APPS:
				    Tool.showMoreApps(ad.activity);
					break;
				case AD.SHOW_AD_EXIT: {
					// arg1 == 1 means go to the home screen instead of finishing.
					boolean goHome = msg.arg1 == 1 ? true : false;
					ad.handleExit(goHome);
					break;
				}
				// 显示退出广告（不带对话框）
				case 9: {
					boolean goHome = msg.arg1 == 1 ? true : false;
					ad.showExitAd(false,goHome);
					break;
				}
				case AD.SHOW_AD_BEGIN_DIALOG:
				    ad.showBeginDialog(true);
					break;
				case AD.SHOW_AD_BEGIN_APPWALL:
					ad.showBeginAppwall();
					break;
				case AD.ON_ENTER_FEATURED_LIST_LOADED:
					Log.v("AD", "OK!!Featured List loaded; size = "
							+ AdManager.loadedAds.size());

					// Once the featured list is loaded, try the begin ad (code 0) and then load
					// the exit wall list in the background.
					sendEmptyMessage(0);
					this.sendEmptyMessage(AD.LOAD_EXIT_LIST_AD);

					break;
				case AD.SHOW_FULLSCREEN:
					ad.showFullScreen();
					break;
				case AD.CLOSE_FULLSCREEN:
					ad.closeFullScreen();
					break;
				case AD.LOAD_EXIT_LIST_AD: {
					// A new thread for each message; sending this message again starts another
					// load.
					Thread t = new Thread(new AD$1$1(this));
					t.start();
					break;
				}

				}
			}

		}

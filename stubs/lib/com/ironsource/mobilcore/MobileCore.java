package com.ironsource.mobilcore;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

/**
 * Stand-in for the MobileCore ad network: no network. A shown interstitial is logged and its
 * callback, if any, is answered as closed on the main looper.
 */
public class MobileCore {
	public enum LOG_TYPE {
		PRODUCTION
	}

	public enum AD_UNITS {
		INTERSTITIAL
	}

	public enum AD_UNIT_SHOW_TRIGGER {
		APP_EXIT, BUTTON_CLICK, NOT_SET
	}

	public static void init(Activity activity, String publisherId, LOG_TYPE logType, AD_UNITS... units) {
		Log.d("MobileCore", "init");
	}

	public static void showInterstitial(Activity activity, AD_UNIT_SHOW_TRIGGER trigger,
			final CallbackResponse callback) {
		Log.i("MobileCore", "interstitial shown: " + trigger);
		if (callback != null) {
			new Handler(Looper.getMainLooper()).post(new Runnable() {
				@Override
				public void run() {
					callback.onConfirmation(CallbackResponse.TYPE.INTERSTITIAL_CLOSED);
				}
			});
		}
	}
}

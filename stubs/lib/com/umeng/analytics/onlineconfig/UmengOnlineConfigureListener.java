package com.umeng.analytics.onlineconfig;

import org.json.JSONObject;

/**
 * Stand-in for Umeng's online config listener: gets the config object, or null when none came.
 */
public interface UmengOnlineConfigureListener {
	public void onDataReceived(JSONObject data);
}

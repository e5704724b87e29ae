package com.obdatra.game.lib;

import android.app.Activity;
import android.util.Log;

import com.umeng.analytics.MobclickAgent;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * All FsGameSource should extends this class.
 */

public abstract class FsGameSource {
	
	private Activity activity;
	public FsGameSource(Activity act) {
		this.activity = act;
	}
	
	public abstract FullScreenAdInfo getGame();
	
	/**
	 * Returns null when the online parameter is missing or is not valid JSON.
	 */
	protected final JSONObject fetchConfig() {
		JSONObject json = null;
		String data = MobclickAgent.getConfigParams(activity, "fs_v4");
		if (data != null) {
			try {
				json = new JSONObject(data);
			} catch (JSONException e) {
				e.printStackTrace();
				json = null;
			}
		} else {
			Log.e("GetFSGame", "get um fs config null");
		}
		return json;
	}
	
	/**
	 * find a game which should be show in full screen.
	 * 
	 * skips entries without pkg, installed apps, ones shown often enough and clicked ones.
	 * 
	 * @param fsJson full screen config
	 * @return the game to show, or null
	 */
	protected final FullScreenAdInfo parseGame(JSONObject fsJson) {
		FullScreenAdInfo info = null;
		if (fsJson != null) {
			try {
				JSONObject game = null;
				// Keys game0 through game9 are scanned in order. The first eligible entry is
				// chosen.
				for (int i = 0; i < 10; i++) {
					String str = "";
					if (fsJson.has("game" + i)) {
						str = fsJson.getJSONObject("game" + i).toString();
						JSONObject tmp = new JSONObject(str);
						
						if (tmp.has("pkg")) {
							Log.i("GetFSGame","Config - pkg = " + tmp.getString("pkg") + "; is installed = " + Tool.isAppInstalled(activity, tmp.getString("pkg")));
							Log.i("GetFSGame","Config - already show count = " + FullScreenAdInfo.getShowCount(activity, tmp.getString("pkg")) + "; need show count = " + tmp.getString("count"));
							Log.i("GetFSGame","Config - is pkg clicked = " + FullScreenAdInfo.isClicked(activity, tmp.getString("pkg")));
						}
						
						// An entry is skipped if pkg is missing, the app is installed, it has been
						// shown at least "count" times, or it was clicked. A missing "count"
						// throws, and the whole result is null.
						if (!tmp.has("pkg") || Tool.isAppInstalled(activity, tmp.getString("pkg")) 
								|| FullScreenAdInfo.getShowCount(activity, tmp.getString("pkg")) >= tmp.getInt("count")
								|| FullScreenAdInfo.isClicked(activity, tmp.getString("pkg"))) {
							// 配置不存在 或已安装 或已显示过不再显示 或已点击不在显示
						} else {
							game = tmp;
							break;
						}
					}
				}
				
				if (game != null) {
					// "img" is required. If it is missing, nothing is returned.
					info = new FullScreenAdInfo(game.getString("pkg"), game.getString("img"));
				}
			} catch (JSONException e) {
				e.printStackTrace();
				Log.e("GetFSGame","parse error:" + e.getMessage());
				info = null;
			}
		}
		
		return info;
	}
}

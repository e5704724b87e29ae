package com.umeng.analytics;

import android.content.Context;
import android.util.Log;

import com.umeng.analytics.onlineconfig.UmengOnlineConfigureListener;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.URL;
import java.util.Iterator;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.json.JSONObject;

/**
 * Stand-in for Umeng's analytics and online config. Events are logged. The online config is one
 * JSON object read from the URL in the setting umeng.onlineconfig.url on a background thread:
 * its members become the string params (none when no URL is set or it can't be read), and the
 * object, or null, goes to the listener, also when the listener is set after the data came.
 */
public class MobclickAgent {
	public static final String CONFIG_URL_SETTING = "umeng.onlineconfig.url";

	private static final Map<String, String> params = new ConcurrentHashMap<String, String>();
	private static UmengOnlineConfigureListener listener;
	private static boolean pending = false;
	private static JSONObject pendingData;

	/**
	 * The flag is ignored; Umeng's agent switches its debug logging with it.
	 */
	public static void setDebugMode(boolean debug) {
	}

	public static void updateOnlineConfig(Context context) {
		synchronized (MobclickAgent.class) {
			// the caller sets its own listener next
			listener = null;
			pending = false;
		}
		new Thread(new Runnable() {
			@Override
			public void run() {
				deliver(fetch(System.getProperty(CONFIG_URL_SETTING)));
			}
		}).start();
	}

	public static void setOnlineConfigureListener(UmengOnlineConfigureListener l) {
		final JSONObject data;
		synchronized (MobclickAgent.class) {
			listener = l;
			if (!pending || l == null) {
				return;
			}
			pending = false;
			data = pendingData;
		}
		new Thread(new Runnable() {
			@Override
			public void run() {
				deliver(data);
			}
		}).start();
	}

	private static void deliver(JSONObject data) {
		UmengOnlineConfigureListener l;
		synchronized (MobclickAgent.class) {
			l = listener;
			if (l == null) {
				pending = true;
				pendingData = data;
				return;
			}
		}
		l.onDataReceived(data);
	}

	private static JSONObject fetch(String url) {
		params.clear();
		if (url == null || url.equals("")) {
			return null;
		}
		try {
			InputStream in = new URL(url).openStream();
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			byte[] buffer = new byte[4096];
			int n;
			while ((n = in.read(buffer)) > 0) {
				out.write(buffer, 0, n);
			}
			in.close();
			JSONObject json = new JSONObject(out.toString("UTF-8"));
			Iterator<String> keys = json.keys();
			while (keys.hasNext()) {
				String key = keys.next();
				params.put(key, String.valueOf(json.get(key)));
			}
			return json;
		} catch (Exception e) {
			Log.w("MobclickAgent", "online config not read from " + url + ": " + e);
			return null;
		}
	}

	/**
	 * The param from the last config read, or null when it had none.
	 */
	public static String getConfigParams(Context context, String key) {
		return params.get(key);
	}

	public static void onEvent(Context context, String event, String label) {
		Log.i("MobclickAgent", "event " + event + ": " + label);
	}

	public static void onPause(Context context) {
		Log.d("MobclickAgent", "pause " + context.getClass().getName());
	}

	public static void onResume(Context context) {
		Log.d("MobclickAgent", "resume " + context.getClass().getName());
	}
}

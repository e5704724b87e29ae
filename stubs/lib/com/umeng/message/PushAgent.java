package com.umeng.message;

import android.content.Context;
import android.util.Log;

/**
 * Stand-in for Umeng's push agent. With no push server it registers nothing; it keeps the
 * service that messages would be handed to.
 */
public class PushAgent {
	private static PushAgent instance;
	private boolean enabled = false;
	private Class<? extends UmengBaseIntentService> serviceClass;

	public static synchronized PushAgent getInstance(Context context) {
		if (instance == null) {
			instance = new PushAgent();
		}
		return instance;
	}

	public void enable() {
		enabled = true;
	}

	public void setPushIntentServiceClass(Class<? extends UmengBaseIntentService> serviceClass) {
		this.serviceClass = serviceClass;
	}

	public void onAppStart() {
		Log.d("PushAgent", "app start, push " + (enabled ? "enabled" : "disabled") + ", service "
				+ (serviceClass == null ? "none" : serviceClass.getName()));
	}
}

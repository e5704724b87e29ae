package com.unity3d.player;

import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Color;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;

/**
 * Stand-in for the Unity engine's player view: a plain view of one solid colour where the game
 * would render. It runs no engine; the calls the activity makes are logged.
 */
public class UnityPlayer extends View {
	private final Bundle settings = new Bundle();

	public UnityPlayer(Context context) {
		super(context);
		setBackgroundColor(Color.rgb(0x20, 0x60, 0x30));
		setFocusableInTouchMode(true);
	}

	/**
	 * The player's settings; empty here, so callers get their defaults.
	 */
	public Bundle getSettings() {
		return settings;
	}

	public void pause() {
		Log.d("Unity", "pause");
	}

	public void resume() {
		Log.d("Unity", "resume");
	}

	public void quit() {
		Log.d("Unity", "quit");
	}

	public void configurationChanged(Configuration newConfig) {
	}

	public void windowFocusChanged(boolean hasFocus) {
	}

	/**
	 * The engine would take the event; with none, it is not handled.
	 */
	public boolean injectEvent(KeyEvent event) {
		return false;
	}

	public boolean injectEvent(MotionEvent event) {
		return false;
	}
}

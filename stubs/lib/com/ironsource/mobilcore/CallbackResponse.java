package com.ironsource.mobilcore;

/**
 * Stand-in for MobileCore's callback: told when an interstitial is done.
 */
public interface CallbackResponse {
	public enum TYPE {
		INTERSTITIAL_CLOSED
	}

	public void onConfirmation(TYPE type);
}

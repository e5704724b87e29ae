package com.google.android.gms.ads;

/**
 * Stand-in for AdMob's ad request. With no ad network, a request carries nothing.
 */
public class AdRequest {
	public static class Builder {
		/**
		 * Ignores the id; AdMob's builder registers it as a test device.
		 */
		public Builder addTestDevice(String deviceId) {
			return this;
		}

		public AdRequest build() {
			return new AdRequest();
		}
	}
}

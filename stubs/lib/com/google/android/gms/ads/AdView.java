package com.google.android.gms.ads;

import android.content.Context;
import android.graphics.Color;
import android.util.Log;
import android.view.View;

/**
 * Stand-in for AdMob's banner: a plain view of the banner's size in one colour, shown once a
 * load was asked for. No ad network.
 */
public class AdView extends View {
	private String adUnitId;
	private AdSize adSize = AdSize.BANNER;

	public AdView(Context context) {
		super(context);
		setBackgroundColor(Color.rgb(0xe0, 0xa0, 0x20));
	}

	public void setAdUnitId(String adUnitId) {
		this.adUnitId = adUnitId;
	}

	public void setAdSize(AdSize adSize) {
		this.adSize = adSize;
	}

	public void loadAd(AdRequest request) {
		Log.d("AdMob", "banner load: " + adUnitId);
	}

	public void pause() {
		Log.d("AdMob", "banner pause");
	}

	public void resume() {
		Log.d("AdMob", "banner resume");
	}

	public void destroy() {
		Log.d("AdMob", "banner destroy");
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		float density = getResources().getDisplayMetrics().density;
		setMeasuredDimension((int) (adSize.width * density), (int) (adSize.height * density));
	}
}

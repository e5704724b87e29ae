/*
 * Shows a rotating promotional banner that inflates its layout into itself, registers with
 * AdManager and fills an icon, title and description from the AdItem that AdManager hands out.
 * Tapping the banner opens that app's market page. A Handler keeps one delayed message pending.
 * Each firing past the interval plays an out-animation, binds the next ad when it ends, then plays
 * an in-animation. refresh binds the first ad, or hides the banner while there is no network, and
 * window visibility changes stop or restart the cycle.
 */
package com.obdatra.game.lib;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Handler;
import android.os.Message;
import android.os.SystemClock;
import android.util.AttributeSet;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.DecelerateInterpolator;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

public class FeatureView extends RelativeLayout {

	/**
	 * Shared by all instances: each constructor takes the current value as its instanceId and then
	 * increments it, so views get 0, 1, 2 in creation order.
	 */
	private static int instanceCount=0;
	AdItem currentAd=null;
	public int instanceId=0;
	/**
	 * Uptime in ms of the last accepted refresh message; starting at 0, the first message passes
	 * once uptime exceeds the interval.
	 */
	long lastRefreshTime=0;
	private Context context=null;
	private TextView descriptionView =null;
	private TextView titleView=null;
	ImageView iconView=null;
	private Intent marketIntent=null;
	RelativeLayout bannerLayout=null;
	int refreshSeconds=10;
	String layoutStyle=null;
	private String layoutName = null;
	// Set while refresh keeps a shown banner hidden for no network, so it comes back with the network
	private boolean hiddenForNoNetwork=false;


	public FeatureView(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.context = context;
		// Must be set before inflateBanner, which decides where the click listener goes from it;
		// "icon" makes the whole layout clickable.
		layoutStyle="icon";
		layoutName="ad_banner_layout_iconstyle";
		// Used both as the post delay and as the minimum gap between flips: 8 gives 8000 ms,
		// replacing the field's 10.
		refreshSeconds=8;
	    // Null if inflation threw; otherwise this view itself (see inflateBanner).
	    this.bannerLayout = inflateBanner(this.layoutName);
	    AdManager.getInstance().addFeatureView(this);
	    
	    instanceId = instanceCount;
	    instanceCount++;
	    
	}

	/**
	 * Returns null after printing the stack trace if any lookup, inflate or cast throws; an
	 * unknown layout name resolves to id 0, which inflate rejects by throwing.
	 */
	private RelativeLayout inflateBanner(String name) {
		RelativeLayout result;
		try {

			LayoutInflater inflater = (LayoutInflater) this.context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			String packageName = this.context.getPackageName();

			// inflate with this as root attaches the layout and returns the root, so bannerLayout
			// is this view, and its setVisibility calls go through the override below.
			this.bannerLayout = ((RelativeLayout) inflater.inflate(this.context.getResources().getIdentifier(name, "layout", packageName), this));
			int titleId = this.context.getResources().getIdentifier("banner_appname", "id", packageName);
			int descriptionId = this.context.getResources().getIdentifier("banner_description","id", packageName);
			int bannerId = this.context.getResources().getIdentifier("banner", "id", packageName);
			this.titleView = ((TextView) this.bannerLayout.findViewById(titleId));
			this.descriptionView = ((TextView) this.bannerLayout.findViewById(descriptionId));
			this.iconView = ((ImageView) this.bannerLayout.findViewById(this.context.getResources().getIdentifier("banner_image", "id", packageName)));

			// Opens the market page of the ad currently shown
			View.OnClickListener clickListener = new View.OnClickListener()	{
				public final void onClick(View view) {
					try {
						// A tap before any ad was successfully bound does nothing, because
						// marketIntent is still null.
						if ((FeatureView.this.marketIntent != null )
								&& (FeatureView.this.currentAd != null)) {
							FeatureView.this.context
									.startActivity(FeatureView.this.marketIntent);
						}

					} catch (Exception e) {
						// Any failure to start the market activity, such as no app handling
						// market: links, shows a centred long toast instead of propagating.
						Toast toast = Toast.makeText(
								FeatureView.this.context, "Market Not Work", Toast.LENGTH_LONG);
						toast.setGravity(Gravity.CENTER, 0, 0);
						toast.show();
					}
				}
			};
			
			// Non-null styles other than "default" make the whole layout clickable. Null or
			// "default" wires only the child with id banner, and if that child is missing the null
			// lookup throws and the method returns null.
			if (this.layoutStyle != null && !(this.layoutStyle.equals("default"))) {
				if (this.layoutStyle.equals("icon")) {
				  this.titleView = ((TextView) this.bannerLayout.findViewById(titleId)); 				
				  this.descriptionView = ((TextView) this.bannerLayout.findViewById(descriptionId));
				  this.bannerLayout.setOnClickListener(clickListener);
				} else if (this.layoutStyle.equals("admob")){
					this.titleView = ((TextView) this.bannerLayout.findViewById(titleId)); 				
					this.descriptionView = ((TextView) this.bannerLayout.findViewById(descriptionId));
					this.bannerLayout.setOnClickListener(clickListener);
				} else if (this.layoutStyle != null) {
					this.titleView = ((TextView) this.bannerLayout.findViewById(titleId));
					this.descriptionView = ((TextView) this.bannerLayout.findViewById(descriptionId));
					this.bannerLayout.setOnClickListener(clickListener);
				}
			} else {
				this.bannerLayout.findViewById(bannerId).setOnClickListener(clickListener);
			}
			result = this.bannerLayout;
		}
		catch (Exception e) {
			e.printStackTrace();
			result = null;
		}
		return result;
	}

	private boolean bindAd(AdItem ad) {
		try {
			if (ad != null) {
				if ((ad != null))
				{
					this.iconView.setImageBitmap(ad.image);
					this.titleView.setText(ad.title);
					this.descriptionView.setText(ad.description);
					this.marketIntent = new Intent(Intent.ACTION_VIEW);
					this.marketIntent.setData(Uri
							.parse("market://details?id=" + ad.packageName));

					return true;
				}

				return false;
			}

			return false;
		} catch (Exception e) {
			e.printStackTrace();
		}
		return false;
	}

	final void scheduleRefresh() {
		// Removing first keeps at most one refresh message pending, so repeated calls push the
		// next firing back instead of stacking.
		this.refreshHandler.removeMessages(this.refreshWhat);
		this.refreshHandler.sendEmptyMessageDelayed(this.refreshWhat, 1000L
				* this.refreshSeconds);
	}

	// Binds the next ad while the banner is on screen, then schedules the next refresh
	void showNextAd() {
		// isShown also needs every ancestor to be visible.
		if (this.bannerLayout.getVisibility() == View.VISIBLE && this.bannerLayout.isShown()) {
			this.currentAd = AdManager.getNextAd(this);
			if (this.currentAd != null && bindAd(this.currentAd)) {
				iconView.setVisibility(View.VISIBLE);
			}
		}
		// Rescheduled even when nothing was bound, so the cycle keeps running while the banner is
		// hidden.
		scheduleRefresh();
	}

	/**
	 * Cancels any pending refresh first. With no network the banner is hidden;
	 * otherwise the first ad is bound and shown at once, also when it was hidden for no network.
	 */
	public final void refresh() {

		try {
			// refresh posts no new message itself; the cycle resumes only when scheduleRefresh is
			// called again, as onLayout and onWindowVisibilityChanged do.
			this.refreshHandler.removeMessages(this.refreshWhat);
			if (!Tool.isNetworkConnected(this.context)) {
				// Computed before hiding because setVisibility clears the flag. A visible banner
				// that loses network gets true, and the flag stays true across further offline
				// refreshes; a banner already GONE gets false and stays hidden after reconnecting.
				boolean shown = this.hiddenForNoNetwork || this.bannerLayout.getVisibility() == View.VISIBLE;
				this.bannerLayout.setVisibility(View.GONE);
				this.hiddenForNoNetwork = shown;
			} else {
				AdItem firstAd = AdManager.getFirstAd(this);

				this.currentAd = firstAd;
				if ((firstAd != null) && (bindAd(firstAd))) {					
	                  // Shown only if it was visible or hidden for no network and the window is
	                  // visible; setVisibility(VISIBLE) also clears the flag. Otherwise the ad is
	                  // bound but visibility is left unchanged.
	                  if( (this.bannerLayout.getVisibility() ==View.VISIBLE || this.hiddenForNoNetwork) && this.getWindowVisibility()==View.VISIBLE )
	                  {
	                	 this.bannerLayout.setVisibility(View.VISIBLE);
	                 	 iconView.setVisibility(View.VISIBLE); 
	                  }
	                  
				}

			}

		}

		catch (Exception e) {
			e.printStackTrace();
		}

	}

	/**
	 * new Handler() binds to the Looper of the thread that constructs the view, so messages are
	 * handled on that thread.
	 */
	private Handler refreshHandler = new Handler() {
		public final void handleMessage(Message msg) {
			try {
				long now = SystemClock.uptimeMillis();
				// With 8 seconds, a message arriving 3000 ms after the last accepted one only
				// reschedules.
				if (now - FeatureView.this.lastRefreshTime > 1000 * FeatureView.this.refreshSeconds) {
					lastRefreshTime =now ;
					if (FeatureView.this.bannerLayout.getVisibility() == View.VISIBLE  ) {
						if (FeatureView.this.layoutStyle == null
								&& !FeatureView.this.layoutStyle.equals("admob")) {
							showNextAd();
						}
						float centerX = getWidth() / 2.0F;
						float centerY = getHeight() / 2.0F;
						// Runs 500 ms with fillAfter, so the view holds its end pose until the
						// in-animation started in onAnimationEnd replaces it; the ad swap happens
						// between the two halves.
						final Rotate3dAnimation flipOut = new Rotate3dAnimation(
								0.0F, -90.0F, centerX, centerY);
						flipOut.setDuration(500L);
						flipOut.setFillAfter(true);
						flipOut
								.setInterpolator(new DecelerateInterpolator());
						flipOut
								.setAnimationListener(new Animation.AnimationListener()
								{
									public void onAnimationEnd(
											Animation animation) {
										// showNextAd's scheduleRefresh replaces the message posted
										// at the end of handleMessage, so the next firing comes
										// 8000 ms after this point, about 8500 ms after the
										// handler ran, which passes the gap check.
										showNextAd();
										float centerX = getWidth() / 2.0F;
										float centerY = getHeight() / 2.0F;
										Rotate3dAnimation flipIn = new Rotate3dAnimation(
												90.0F, 0.0F, centerX, centerY);
										flipIn
												.setDuration(500L);
										flipIn
												.setFillAfter(true);
										flipIn
												.setInterpolator(new DecelerateInterpolator());
										startAnimation(flipIn);
									}

									public void onAnimationRepeat(
											Animation animation) {
									}

									public void onAnimationStart(
											Animation animation) {
									}
								});
						startAnimation(flipOut);
					}
				}
				scheduleRefresh();
				
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	};
	/**
	 * Message code for refresh messages; instance initialisers run before the constructor body, so
	 * it is set before any message is posted.
	 */
	private int refreshWhat = 10001;

	// Showing or hiding the banner from outside ends a hide for no network
	public void setVisibility(int visibility) {
		// refresh goes through here when hiding for no network, so it sets the flag only after
		// calling this.
		this.hiddenForNoNetwork = false;
		super.setVisibility(visibility);
	}

	protected void onLayout(boolean changed, int left, int top,
			int right, int bottom) {
		super.onLayout(changed, left, top, right, bottom);
		// Every layout pass while shown restarts the delay, so frequent relayouts postpone the
		// next flip by a full interval.
		if ((this.bannerLayout.getVisibility() == View.VISIBLE) && (isShown()))
			scheduleRefresh();
	}

	protected void onWindowVisibilityChanged(int visibility) {
		super.onWindowVisibilityChanged(visibility);

		// GONE: stop refreshing. VISIBLE: bind an ad at once. In both cases, the timer
		// restarts if the view is still shown.
		if (visibility == View.GONE)
			refreshHandler.removeMessages(this.refreshWhat);
		else if (visibility == View.VISIBLE) {
			refresh();
			// Prints the visibility constant followed by isShown, e.g. here:0true when VISIBLE and
			// shown.
			Log.i("onWindowVisibleChanged", "here:" + bannerLayout.getVisibility() + isShown());
		}if (isShown())
			scheduleRefresh();
	}
}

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

/**
 * Ad banner that rotates through ads from AdManager with a flip animation, refreshing every
 * refreshSeconds while it is visible and its window is shown.
 */
public class FeatureView extends RelativeLayout {

	/**
	 * Shared by all instances and counted up once per construction, so each view gets a distinct
	 * instanceId starting at 0.
	 */
	private static int instanceCount=0;
	AdItem currentAd=null;
	public int instanceId=0;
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


	public FeatureView(Context paramContext, AttributeSet paramAttributeSet) {
		super(paramContext, paramAttributeSet);
		this.context = paramContext;
		layoutStyle="icon";
		layoutName="ad_banner_layout_iconstyle";
		// Overrides the field default of 10, so the banner refreshes about every 8 seconds.
		refreshSeconds=8;
	    // The inflated layout must exist before registration, because AdManager may ask this view
	    // for ads straight away.
	    this.bannerLayout = inflateBanner(this.layoutName);
	    AdManager.getInstance().addFeatureView(this);
	    
	    instanceId = instanceCount;
	    instanceCount++;
	    
	}

	/**
	 * Inflates the named layout into this view and looks up the child views by resource name.
	 * Returns null on any failure, so bannerLayout may be null afterwards.
	 */
	private RelativeLayout inflateBanner(String paramString) {
		RelativeLayout result;
		try {

			LayoutInflater localLayoutInflater = (LayoutInflater) this.context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			String str = this.context.getPackageName();

			// Passing this as the root attaches the layout here, so the returned view is this
			// FeatureView, not the layout's own root.
			this.bannerLayout = ((RelativeLayout) localLayoutInflater.inflate(this.context.getResources().getIdentifier(paramString, "layout", str), this));
			int i = this.context.getResources().getIdentifier("banner_appname", "id", str);
			int j = this.context.getResources().getIdentifier("banner_description","id", str);
			int k = this.context.getResources().getIdentifier("banner", "id", str);
			this.titleView = ((TextView) this.bannerLayout.findViewById(i));
			this.descriptionView = ((TextView) this.bannerLayout.findViewById(j));
			this.iconView = ((ImageView) this.bannerLayout.findViewById(this.context.getResources().getIdentifier("banner_image", "id", str)));

			// Opens the market page of the ad currently shown
			View.OnClickListener clickListener = new View.OnClickListener()	{
				public final void onClick(View paramView) {
					try {
						if ((FeatureView.this.marketIntent != null )
								&& (FeatureView.this.currentAd != null)) {
							FeatureView.this.context
									.startActivity(FeatureView.this.marketIntent);
						}

					} catch (Exception localException) {
						Toast localToast = Toast.makeText(
								FeatureView.this.context, "Market Not Work", Toast.LENGTH_LONG);
						localToast.setGravity(Gravity.CENTER, 0, 0);
						localToast.show();
					}
				}
			};
			
			// Only the "default" style uses the inner view with id "banner" as the click target;
			// every other non-null style makes the whole layout clickable.
			if (this.layoutStyle != null && !(this.layoutStyle.equals("default"))) {
				if (this.layoutStyle.equals("icon")) {
				  this.titleView = ((TextView) this.bannerLayout.findViewById(i)); 				
				  this.descriptionView = ((TextView) this.bannerLayout.findViewById(j));
				  this.bannerLayout.setOnClickListener(clickListener);
				} else if (this.layoutStyle.equals("admob")){
					this.titleView = ((TextView) this.bannerLayout.findViewById(i)); 				
					this.descriptionView = ((TextView) this.bannerLayout.findViewById(j));
					this.bannerLayout.setOnClickListener(clickListener);
				} else if (this.layoutStyle != null) {
					this.titleView = ((TextView) this.bannerLayout.findViewById(i));
					this.descriptionView = ((TextView) this.bannerLayout.findViewById(j));
					this.bannerLayout.setOnClickListener(clickListener);
				}
			} else {
				((RelativeLayout) this.bannerLayout.findViewById(k)).setOnClickListener(clickListener);
			}
			result = this.bannerLayout;
		}
		catch (Exception localException1) {
			localException1.printStackTrace();
			result = null;
		}
		return result;
	}

	/**
	 * Fills the views from the ad and builds its market intent. Returns false on a null ad or when
	 * any view update throws.
	 */
	private boolean bindAd(AdItem paramAdItem) {
		try {
			if (paramAdItem != null) {
				if ((paramAdItem != null))
				{
					this.iconView.setImageBitmap(paramAdItem.image);
					this.titleView.setText(paramAdItem.title);
					this.descriptionView.setText(paramAdItem.description);
					this.marketIntent = new Intent(Intent.ACTION_VIEW);
					this.marketIntent.setData(Uri
							.parse("market://details?id=" + paramAdItem.packageName));

					String str = paramAdItem.packageName;

					return true;
				}

				return false;
			}

			return false;
		} catch (Exception localException) {
			localException.printStackTrace();
		}
		return false;
	}

	/**
	 * Removes any pending refresh before posting a new one, so only one timer runs per view. With
	 * 8 seconds the delay is 8000 ms.
	 */
	final void scheduleRefresh() {
		this.refreshHandler.removeMessages(this.refreshWhat);
		this.refreshHandler.sendEmptyMessageDelayed(this.refreshWhat, 1000L
				* this.refreshSeconds);
	}

	// Binds the next ad while the banner is on screen, then schedules the next refresh
	void showNextAd() {
		// isShown also needs every ancestor to be visible.
		if (this.bannerLayout.getVisibility() == View.VISIBLE && this.bannerLayout.isShown()) {
			AdManager localAdManager1 = AdManager.getInstance();
			this.currentAd = AdManager.getNextAd(this);
			if (this.currentAd != null && bindAd(this.currentAd)) {
				iconView.setVisibility(View.VISIBLE);
			}
		}
		// The next refresh is scheduled even when no ad was bound, so the rotation keeps going.
		scheduleRefresh();
	}

	/**
	 * Cancels any pending refresh first. With no network the banner is hidden;
	 * otherwise the first ad is bound and shown at once, also when it was hidden for no network.
	 */
	public final void refresh() {

		try {
			this.refreshHandler.removeMessages(this.refreshWhat);
			if (!Tool.isNetworkConnected(this.context)) {
				boolean shown = this.hiddenForNoNetwork || this.bannerLayout.getVisibility() == View.VISIBLE;
				this.bannerLayout.setVisibility(View.GONE);
				this.hiddenForNoNetwork = shown;
			} else {
				AdManager localAdManager = AdManager.getInstance();
				AdItem localAdItem = AdManager.getFirstAd(this);

				this.currentAd = localAdItem;
				if ((localAdItem != null) && (bindAd(localAdItem))) {					
	                  if( (this.bannerLayout.getVisibility() ==View.VISIBLE || this.hiddenForNoNetwork) && this.getWindowVisibility()==View.VISIBLE )
	                  {
	                	 this.bannerLayout.setVisibility(View.VISIBLE);
	                 	 iconView.setVisibility(View.VISIBLE); 
	                  }
	                  
				}

			}

		}

		catch (Exception localException) {
			localException.printStackTrace();
		}

	}

	private Handler refreshHandler = new Handler() {
		public final void handleMessage(Message paramMessage) {
			try {
				long l = SystemClock.uptimeMillis();
				// Throttles repeated messages: a flip runs only when more than refreshSeconds have
				// passed since the last one, for example more than 8000 ms of uptime.
				if (l - FeatureView.this.lastRefreshTime > 1000 * FeatureView.this.refreshSeconds) {
					lastRefreshTime =l ;
					if (FeatureView.this.bannerLayout.getVisibility() == View.VISIBLE  ) {
						if (FeatureView.this.layoutStyle == null
								&& !FeatureView.this.layoutStyle.equals("admob")) {
							showNextAd();
						}
						float f1 = getWidth() / 2.0F;
						float f2 = getHeight() / 2.0F;
						float f3 = getHeight();
						final Rotate3dAnimation localFlip3dAnimation = new Rotate3dAnimation(
								0.0F, -90.0F, f1, f2);
						localFlip3dAnimation.setDuration(500L);
						localFlip3dAnimation.setFillAfter(true);
						localFlip3dAnimation
								.setInterpolator(new DecelerateInterpolator());
						localFlip3dAnimation
								.setAnimationListener(new Animation.AnimationListener()
								{
									public void onAnimationEnd(
											Animation paramAnonymous2Animation) {
										// Swaps the ad at the halfway point, when the view is
										// edge-on at -90 degrees, so the change is hidden. The
										// second half turns from 90 back to 0.
										showNextAd();
										float f1 = getWidth() / 2.0F;
										float f2 = getHeight() / 2.0F;
										float f3 = getHeight();
										Rotate3dAnimation localFlip3dAnimation2 = new Rotate3dAnimation(
												90.0F, 0.0F, f1, f2);
										localFlip3dAnimation2
												.setDuration(500L);
										localFlip3dAnimation2
												.setFillAfter(true);
										localFlip3dAnimation2
												.setInterpolator(new DecelerateInterpolator());
										startAnimation(localFlip3dAnimation2);
									}

									public void onAnimationRepeat(
											Animation paramAnonymous2Animation) {
									}

									public void onAnimationStart(
											Animation paramAnonymous2Animation) {
									}
								});
						startAnimation(localFlip3dAnimation);
					}
				}
				scheduleRefresh();
				
			} catch (Exception localException) {
				localException.printStackTrace();
			}
		}
	};
	/**
	 * Message code that marks this view's refresh messages in refreshHandler.
	 */
	private int refreshWhat = 10001;

	// Showing or hiding the banner from outside ends a hide for no network
	public void setVisibility(int visibility) {
		this.hiddenForNoNetwork = false;
		super.setVisibility(visibility);
	}

	protected void onLayout(boolean paramBoolean, int paramInt1, int paramInt2,
			int paramInt3, int paramInt4) {
		super.onLayout(paramBoolean, paramInt1, paramInt2, paramInt3, paramInt4);
		// Layout passes run often; scheduleRefresh clears the earlier message, so this only pushes
		// the timer back and does not pile up messages.
		if ((this.bannerLayout.getVisibility() == View.VISIBLE) && (isShown()))
			scheduleRefresh();
	}

	protected void onWindowVisibilityChanged(int paramInt) {
		super.onWindowVisibilityChanged(paramInt);

		// GONE: stop refreshing. VISIBLE: bind an ad at once. In both cases, the timer
		// restarts if the view is still shown.
		if (paramInt == View.GONE)
			refreshHandler.removeMessages(this.refreshWhat);
		else if (paramInt == View.VISIBLE) {
			refresh();
			Log.i("onWindowVisibleChanged", "here:" + bannerLayout.getVisibility() + isShown());
		}if (isShown())
			scheduleRefresh();
	}
}

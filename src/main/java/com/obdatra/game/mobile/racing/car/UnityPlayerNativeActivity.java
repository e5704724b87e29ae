/*
 * Hosts the Unity player in a NativeActivity, stacks a hidden feature view and an AdMob banner
 * over it, and implements the CommunicatUnity callbacks through which the game asks for ads,
 * rating, sharing and full-screen promos. Lifecycle events go in turn to the Unity player, the
 * banner, the AD helper and Umeng analytics. Most callbacks switch to the UI thread with
 * runOnUiThread, then either toggle a view or send a message code to the AD helper's Handler,
 * which does the ad work. A static timestamp reset on each resume backs the two-minute rating
 * check.
 */
package com.obdatra.game.mobile.racing.car;

import android.app.Activity;
import android.app.NativeActivity;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.PixelFormat;
import android.os.Bundle;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.LinearLayout;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;
import com.ironsource.mobilcore.MobileCore;
import com.umeng.analytics.MobclickAgent;
import com.umeng.message.PushAgent;
import com.umeng.message.UmengRegistrar;
import com.unity3d.player.UnityPlayer;
import com.obdatra.game.lib.AD;
import com.obdatra.game.lib.CommonConfig;
import com.obdatra.game.lib.CommunicatUnity;
import com.obdatra.game.lib.FeatureView;
import com.obdatra.game.lib.MyAdFactory;
import com.obdatra.game.lib.MyPushIntentService;
import com.obdatra.game.lib.Resources;
import com.obdatra.game.lib.Tool;

/**
 * U3D Activities
 */
public class UnityPlayerNativeActivity extends NativeActivity implements CommunicatUnity
{
	/**
	 * Created in onCreate and used by every lifecycle and input override below, so those overrides
	 * rely on onCreate having run.
	 */
	protected UnityPlayer						mUnityPlayer;
	private final static String					TAG						= "UnityPlayerNativeActivity";

	/**
	 * Owns the Handler that receives the SHOW_ and CLOSE_ message codes sent by the Unity
	 * callbacks.
	 */
	private AD									ad;

	/**
	 * Runs once when the class loads, before any onCreate, so CommonConfig already holds these ad
	 * ids and flags when banners and interstitials are built from them.
	 */
	static
	{
		CommonConfig.SAVE_IMG_DIR = ".sysstudio";
		CommonConfig.ADMOB_BANNER_AD_ID = "YOUR_ADMOB_BANNER_AD_ID";
		CommonConfig.ADMOB_DONE_AD_ID = "YOUR_ADMOB_DONE_AD_ID";
		CommonConfig.ADMOB_ENTER_AD_ID = "YOUR_ADMOB_ENTER_AD_ID";
		CommonConfig.ADMOB_EXIT_AD_ID = "YOUR_ADMOB_EXIT_AD_ID";
		CommonConfig.ADMOB_RETURN_AD_ID = "YOUR_ADMOB_RETURN_AD_ID";
		CommonConfig.PUB_NAME = "Example Studio";
		CommonConfig.DEBUG = false;
	}

	/**
	 * Banner built in setupAdBanners; the lifecycle methods and showAdmob/hideAdmob null-check it.
	 */
	AdView										adView;
	InterstitialAd								interstitial_Return;

	/**
	 * Static so showRateTimeMatch can read it without an instance; while it is still 0, before any
	 * resume, the elapsed time is huge and the check returns true.
	 */
	private static long							mBeginPlayTime;

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		// Window features must be requested before any content is set, and NativeActivity's
		// onCreate sets up its own content, so this call has to come first.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(savedInstanceState);

		// 统计初始化， 执行app_laucher...
		Tool.app_launched(this);

		// Passing null keeps the window surface from being handed to NativeActivity's native
		// callbacks, leaving drawing to the UnityPlayer view added below.
		getWindow().takeSurface(null);
		setTheme(android.R.style.Theme_NoTitleBar_Fullscreen);
		// RGB_565 is a 16-bit format without alpha.
		getWindow().setFormat(PixelFormat.RGB_565);

		mUnityPlayer = new UnityPlayer(this);
		// The Unity setting defaults to true, so the status bar is hidden unless the setting is
		// explicitly false.
		if (mUnityPlayer.getSettings().getBoolean("hide_status_bar", true))
			getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);

		// The player becomes the base content; the containers added later with addContentView are
		// layered above it.
		setContentView(mUnityPlayer);
		mUnityPlayer.requestFocus();

		// ad must exist before the lifecycle methods run, because onPause, onResume and
		// onDestroy call it without a null check.
		ad = new AD(this, true, true);

		// The feature container is added before the banner container, so the banner layer draws on
		// top of it.
		setupFeatureAd(); // 推广线
		setupAdBanners();
		initUmengPush();
	}

	/**
	 * 初始化友盟推送
	 */
	private void initUmengPush()
	{
		// 开启推送并设置推送消息的处理服务
		PushAgent mPushAgent = PushAgent.getInstance(this);
		mPushAgent.enable();
		// Incoming push messages are routed to MyPushIntentService.
		mPushAgent.setPushIntentServiceClass(MyPushIntentService.class);
		PushAgent.getInstance(this).onAppStart();

		// The static block sets DEBUG to false, so the device token is logged only if something
		// else sets it to true.
		if (CommonConfig.DEBUG)
		{
			String device_token = UmengRegistrar.getRegistrationId(this);
			Log.v(TAG, "umtoken = " + device_token);
		}
	}

	/**
	 * Adds a full-width, wrap-height container pinned top-center and puts a FeatureView in it,
	 * kept GONE until Unity calls showFeatureView.
	 */
	private void setupFeatureAd()
	{
		LinearLayout adContainer = new LinearLayout(this);
		adContainer.setOrientation(LinearLayout.VERTICAL);
		adContainer.setGravity(Gravity.TOP | Gravity.CENTER_HORIZONTAL);
		// FILL_PARENT is the same constant as MATCH_PARENT used in setupAdBanners.
		LinearLayout.LayoutParams adLP = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
		adLP.gravity = Gravity.TOP | Gravity.CENTER_HORIZONTAL;
		addContentView(adContainer, adLP);

		// Kept in the field so showFeatureView and hideFeatureView can toggle it later.
		mFeatureView = new FeatureView(this, null);
		adContainer.addView(mFeatureView, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
		mFeatureView.setVisibility(View.GONE);
	}

	/**
	 * Adds a second, full-screen container with top-center gravity holding a standard-size AdMob
	 * banner and starts loading it at once; it stays visible until hideAdmob hides it.
	 */
	private void setupAdBanners()
	{
		LinearLayout adContainer = new LinearLayout(this);
		adContainer.setOrientation(LinearLayout.VERTICAL);
		adContainer.setGravity(Gravity.TOP | Gravity.CENTER_HORIZONTAL);
		LinearLayout.LayoutParams adLP = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
		adLP.gravity = Gravity.TOP | Gravity.CENTER_HORIZONTAL;
		addContentView(adContainer, adLP);

		adView = new AdView(this);
		// The unit id is the publisher id and the banner id joined with a slash, both read from
		// CommonConfig.
		adView.setAdUnitId(CommonConfig.ADMOB_PUBLISH_ID + "/" + CommonConfig.ADMOB_BANNER_AD_ID);
		adView.setAdSize(AdSize.BANNER);
		adContainer.addView(adView, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));

		// A request with no extra targeting.
		AdRequest adRequest = new AdRequest.Builder().build();
		adView.loadAd(adRequest);
	}

	/**
	 * Tears down in order: the banner, this activity's AD instance, AD.onDestroyAllOnce, then the
	 * Unity player, and only then the framework's own destroy.
	 */
	@Override
	protected void onDestroy()
	{
		if (adView != null)
		{
			adView.destroy();
		}

		ad.onDestroy();
		AD.onDestroyAllOnce();

		mUnityPlayer.quit();
		super.onDestroy();
	}

	// Pause Unity
	@Override
	protected void onPause()
	{
		// The framework pauses first, then the Unity player, banner, AD helper and Umeng session
		// tracking in that order.
		super.onPause();
		mUnityPlayer.pause();

		if (adView != null)
		{
			adView.pause();
		}

		ad.onPause();

		// Umeng counts session time from this call paired with MobclickAgent.onResume in onResume.
		MobclickAgent.onPause(this);
	}

	// Resume Unity
	@Override
	protected void onResume()
	{
		super.onResume();
		mUnityPlayer.resume();

		if (adView != null)
		{
			adView.resume();
		}

		ad.onResume();

		MobclickAgent.onResume(this);

		// Restarts the play timer on every resume, so time spent in the background is not counted
		// by showRateTimeMatch.
		recordPlayBegin(this);
	}

	public static void recordPlayBegin(Activity activity)
	{
		mBeginPlayTime = System.currentTimeMillis();
	}

	/**
	 * 统计玩游戏时长
	 * <p/>
	 * 
	 * 游戏时间超过 2 分钟 即可显示：如果你喜欢此游戏 请给好评支持一下吧;
	 */
	public static boolean showRateTimeMatch(Activity activity)
	{
		// Milliseconds since the last resume: resumed 150000 ms ago gives 150000, at least
		// 1000*60*2 = 120000, so true; 90000 gives false.
		long sumTime = System.currentTimeMillis() - mBeginPlayTime;

		Log.v(TAG, "sum time = " + sumTime);
		if (sumTime >= 1000 * 60 * 2)
		{
			return true;
		}
		return false;
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig)
	{
		super.onConfigurationChanged(newConfig);
		mUnityPlayer.configurationChanged(newConfig);
	}

	// Notify Unity of the focus change.
	@Override
	public void onWindowFocusChanged(boolean hasFocus)
	{
		super.onWindowFocusChanged(hasFocus);
		mUnityPlayer.windowFocusChanged(hasFocus);
	}

	// Force event injection of multiple key events by overriding dispatchKeyEvent().
	@Override
	public boolean dispatchKeyEvent(KeyEvent event)
	{
		// Only ACTION_MULTIPLE events go straight to Unity here; other key events follow normal
		// dispatch and reach onKeyDown/onKeyUp, which inject them too.
		if (event.getAction() == KeyEvent.ACTION_MULTIPLE)
			return mUnityPlayer.injectEvent(event);
		return super.dispatchKeyEvent(event);
	}

	// Pass any events not handled by (unfocused) views straight to UnityPlayer
	@Override
	public boolean onKeyUp(int keyCode, KeyEvent event)
	{
		// Every key is injected, and Unity's return value decides whether the event counts as
		// handled.
		return mUnityPlayer.injectEvent(event);
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event)
	{
		return mUnityPlayer.injectEvent(event);
	}

	@Override
	public boolean onTouchEvent(MotionEvent event)
	{
		return mUnityPlayer.injectEvent(event);
	}

	@Override
	public boolean onGenericMotionEvent(MotionEvent event)
	{
		return mUnityPlayer.injectEvent(event);
	}

	@Override
	public void showMoreMyApp(String param)
	{
		// Sends the message straight to the AD handler without runOnUiThread, since a Handler
		// message can be posted from any thread and runs on the Handler's own looper.
		ad.getHandler().sendEmptyMessage(AD.SHOW_MORE_APPS);
	}

	@Override
	public void showAdInterstitial(final String adType)
	{
		// The ad is created and shown inside runOnUiThread because ad views have to be handled on
		// the UI thread.
		runOnUiThread(new Runnable()
		{
			@Override
			public void run()
			{
				// Matching is exact and case-sensitive: "admob" and "mobilecore" pick a network,
				// while null or any other string, such as "AdMob", falls to the default AdMob done
				// interstitial.
				if (adType != null && adType.equals("admob"))
				{
					showInterstitialAdMob(CommonConfig.ADMOB_DONE_AD_ID);
				}
				else if (adType != null && adType.equals("mobilecore"))
				{
					// ---------- MobileCore 插屏 ----------
					MobileCore.showInterstitial(UnityPlayerNativeActivity.this, MobileCore.AD_UNIT_SHOW_TRIGGER.NOT_SET, null);
				}
				else
				// default
				{
					showInterstitialAdMob(CommonConfig.ADMOB_DONE_AD_ID);
				}

			}
		});

	}

	protected void showInterstitialAdMob(String adRes)
	{
		// A new interstitial is built on every call, with the unit id formed as publisher id + "/"
		// + adRes; the two flags go to MyAdFactory as they stand.
		InterstitialAd interstitial = MyAdFactory.createAdmobInterstitial(this, CommonConfig.ADMOB_PUBLISH_ID + "/" + adRes, true, false);
		MyAdFactory.showInterstitial(this, interstitial, false);
	}

	@Override
	public void showAdDone(String param)
	{
		runOnUiThread(new Runnable()
		{
			@Override
			public void run()
			{
				// Uses the same AdMob unit as the default branch of showAdInterstitial.
				showInterstitialAdMob(CommonConfig.ADMOB_DONE_AD_ID);
			}
		});

	}

	@Override
	public void showRate(String param)
	{
		runOnUiThread(new Runnable()
		{
			@Override
			public void run()
			{
				Tool.showRateDialogIfNecessaryNoExit(UnityPlayerNativeActivity.this);
			}
		});

	}

	@Override
	public void showAdBackToMain(String param)
	{
		runOnUiThread(new Runnable()
		{
			@Override
			public void run()
			{
				// Uses the return-to-main unit id instead of the done id.
				showInterstitialAdMob(CommonConfig.ADMOB_RETURN_AD_ID);
			}
		});

	}

	@Override
	public void showOnMainBackClick(String param)
	{
		runOnUiThread(new Runnable()
		{
			@Override
			public void run()
			{
				// If a full-screen ad is showing, Back closes it with CLOSE_FULLSCREEN; otherwise
				// SHOW_AD_EXIT is sent.
				if (Resources.fullScreen != null)
				{
					ad.getHandler().sendEmptyMessage(AD.CLOSE_FULLSCREEN);
				}
				else
				{
					ad.getHandler().sendEmptyMessage(AD.SHOW_AD_EXIT);
				}
			}
		});

	}

	@Override
	public void showAdmob(String param)
	{
		runOnUiThread(new Runnable()
		{
			@Override
			public void run()
			{
				// adView stays null until onCreate has run setupAdBanners.
				if (adView != null)
				{
					adView.setVisibility(View.VISIBLE);
				}
			}
		});
	}

	@Override
	public void hideAdmob(String param)
	{
		runOnUiThread(new Runnable()
		{
			@Override
			public void run()
			{
				// GONE rather than INVISIBLE, so the hidden banner takes no layout space.
				if (adView != null)
				{
					adView.setVisibility(View.GONE);
				}
			}
		});
	}

	@Override
	public void showOtherFun(String param)
	{
		runOnUiThread(new Runnable()
		{
			@Override
			public void run()
			{
			}
		});

	}

	@Override
	public void share(String param)
	{
		runOnUiThread(new Runnable()
		{
			@Override
			public void run()
			{
				// Builds a plain-text ACTION_SEND with the app title as subject and a store
				// listing URL built from Tool.APP_PNAME, then wraps it in a chooser so the user
				// picks the target app.
				Intent sharingIntent = new Intent(android.content.Intent.ACTION_SEND);
				sharingIntent.setType("text/plain");
				sharingIntent.putExtra(android.content.Intent.EXTRA_SUBJECT, Tool.APP_TITLE);
				sharingIntent.putExtra(android.content.Intent.EXTRA_TEXT, "Try this new funny [" + Tool.APP_TITLE + "] game [3D]!!!  - \n\nhttps://play.google.com/store/apps/details?id=" + Tool.APP_PNAME
						+ " \n\n");
				startActivity(Intent.createChooser(sharingIntent, "Share"));
			}
		});

	}

	/**
	 * Assigned in setupFeatureAd and null before onCreate, which is why the show and hide
	 * callbacks check it.
	 */
	FeatureView	mFeatureView;

	@Override
	public void showFeatureView(String param)
	{
		runOnUiThread(new Runnable()
		{
			@Override
			public void run()
			{
				if (mFeatureView != null)
				{
					mFeatureView.setVisibility(View.VISIBLE);
				}
			}
		});
	}

	@Override
	public void hideFeatureView(String param)
	{
		runOnUiThread(new Runnable()
		{
			@Override
			public void run()
			{
				if (mFeatureView != null)
				{
					mFeatureView.setVisibility(View.GONE);
				}
			}
		});

	}

	@Override
	public void showMyFullScreen(String param)
	{
		runOnUiThread(new Runnable()
		{
			@Override
			public void run()
			{
				// SHOW_FULLSCREEN and CLOSE_FULLSCREEN open and close the full-screen ad; CLOSE_FULLSCREEN
				// is the same message FullScreenTask posts for auto-close.
				ad.getHandler().sendEmptyMessage(AD.SHOW_FULLSCREEN);
			}
		});
	}

	/**
	 * Unlike showOnMainBackClick, this sends CLOSE_FULLSCREEN whether or not Resources.fullScreen
	 * is set.
	 */
	@Override
	public void closeMyFullScreen(String param)
	{
		runOnUiThread(new Runnable()
		{
			@Override
			public void run()
			{
				ad.getHandler().sendEmptyMessage(AD.CLOSE_FULLSCREEN);
			}
		});
	}
}

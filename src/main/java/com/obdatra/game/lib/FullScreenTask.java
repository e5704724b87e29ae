package com.obdatra.game.lib;

import android.app.Activity;
import android.content.res.Configuration;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.os.Handler;
import android.util.Log;

/**
 * Loads the full-screen ad config and image off the UI thread, then shows the ad view and posts
 * auto-close message CLOSE_FULLSCREEN on completion unless cancelTask was called.
 */
public final class FullScreenTask extends AsyncTask
{
	private Activity		activity				= null;
	private Handler			handler					= null;
	private boolean			cancelRequested			= false;					// 是否请求取消加载
	private FsGameSource	configSource;										// 全屏广告配置源

	public FullScreenTask(Activity activity, Handler handler)
	{
		this.activity = activity;
		this.handler = handler;
		configSource = new JsonConfigLoader(this.activity);
	}

	/**
	 * 获取当前全屏配置信息
	 * 
	 * @return 当前配置信息，图片加载失败时为 null
	 */
	private FullScreenAdInfo loadFullScreenConfig()
	{
		FullScreenAdInfo result = null;
		if (activity != null)
		{
			try
			{
				FullScreenAdInfo game = configSource.getGame();
				if (game != null)
				{
					byte[] imageData;
					ImageCache imageCache;

					// 横屏添加 '_l' 后缀
					Configuration configuration = activity.getResources().getConfiguration();
					if (configuration.orientation == Configuration.ORIENTATION_LANDSCAPE)
					{
						if (game.img.endsWith(".jpg"))
						{
							// Only the extension at the end of the URL takes the suffix.
							game.img = game.img.replaceAll("\\.jpg$", "_l.jpg");
						}
						if (game.img.endsWith(".png"))
						{
							game.img = game.img.replaceAll("\\.png$", "_l.png");
						}
					}

					// 判断缓存是否存在
					imageCache = ImageCache.getInstance(activity);
					// The cache key is the possibly suffixed URL, so landscape and portrait images
					// are cached separately.
					if (imageCache.hasImage(game.img))
					{
						Log.d("FullScreen", "Config - get Fs img from Cache");
						Resources.fullScreenImage = imageCache.loadBitmap(game.img);
					}
					else
					{
						Log.d("FullScreen", "Config - get Fs img from net");
						imageData = HttpImageDownloader.download(game.img);
						if (imageData != null)
						{
							imageCache.saveImage(game.img, imageData);
							Resources.fullScreenImage = BitmapFactory.decodeByteArray(imageData, 0, imageData.length);
						}
					}
					// Resources.fullScreenImage is static, so a bitmap left from an earlier run
					// also counts as a success here.
					if (Resources.fullScreenImage != null)
					{
						result = game;
					}
					else
					{
						Log.w("FullScreen", "Config - fs image load fail");
					}
				}
			}
			catch (NullPointerException e)
			{
				e.printStackTrace();
			}
		}
		return result;
	}

	/***
	 * 取消异步任务
	 */
	public final void cancelTask()
	{
		// The flag also covers a task that already finished, because cancel() cannot stop a task
		// in FINISHED state.
		cancelRequested = true;
		if (getStatus() != Status.FINISHED)
			cancel(false);
	}

	/**
	 * 后台异步加载配置信息
	 * */
	@Override
	protected final Object doInBackground(Object... params)
	{
		return loadFullScreenConfig();
	}

	/***
	 * 全屏广告已被请求取消
	 */
	@Override
	protected final void onCancelled()
	{
		// Clears the shared static ad view and recycles the shared bitmap, so nothing else may
		// keep using them after a cancel.
		Resources.fullScreen = null;
		if (Resources.fullScreenImage != null && !Resources.fullScreenImage.isRecycled())
		{
			Resources.fullScreenImage.recycle();
		}
		Resources.fullScreenImage = null;
		super.onCancelled();
	}

	/***
	 * 全屏广告加载完毕，执行结束动作。
	 */
	@Override
	protected final void onPostExecute(Object game)
	{
		FullScreenAdInfo fullScreenAdInfo = (FullScreenAdInfo) game;
		// Checked again here because cancel(false) does not stop a background load that has
		// already returned.
		if (!cancelRequested)
		{
			if (fullScreenAdInfo == null)
			{
				Log.v("FullScreen", "Config - full screen is null");
				// SHOW_AD_BEGIN_INTERSTITIAL is sent only when the config flag asks for a fallback ad
				// after a failed full-screen load.
				if (AdConfig.ENTER_AD_SHOW_WHEN_FULLSCREEN_LOST)
				{
					handler.sendEmptyMessage(AD.SHOW_AD_BEGIN_INTERSTITIAL);
				}
			}
			else
			{
				Resources.fullScreen = new FullScreenAdView(activity, handler, fullScreenAdInfo, Resources.fullScreenImage);
				Resources.fullScreen.layoutImage().show();

				// 推广统计
				Tool.sendUmengEvent(activity, "adcount", "fs_show_" + fullScreenAdInfo.pkg);

				// CLOSE_FULLSCREEN closes the full-screen ad after 20 seconds.
				handler.sendEmptyMessageDelayed(AD.CLOSE_FULLSCREEN, AD.DEFAULT_FULLSCREEN_LAST_TIME); // 超过20秒自动关闭
			}
		}
	}
}

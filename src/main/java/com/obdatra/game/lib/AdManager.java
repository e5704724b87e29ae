package com.obdatra.game.lib;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.util.Log;

import java.util.ArrayList;
import java.util.Iterator;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * AdManager holds all the ad information.
 * 
 * User interface shows the ads from this class;
 * 
 * FeatureView keeps the index of the ad it currently shows.
 */

public final class AdManager {
	
	/**
	 * Shared by every caller. Cleared and refilled by loadEnterAds, and copied into
	 * notInstalledAds at the start of loadNotInstalledAds, so enter ads must be loaded first for
	 * the exit list to include them.
	 */
	public static ArrayList<AdItem> loadedAds = new ArrayList<AdItem>();
	public static ArrayList<AdItem> notInstalledAds = new ArrayList<AdItem>();
	
	private static AdManager instance;
	public static boolean enterAdAfterDialog = false;
	public static boolean enterAdIfNone = false;
	public static boolean enterAdLoaded = false;
	
	public static boolean exitAdAfterDialog = false;
	public static boolean exitAdWithDialog = false;
	
	public static boolean mobileCoreDisabled = false;
	private ArrayList<FeatureView> featureViews = new ArrayList<FeatureView>();
	
	public static AdManager getInstance() {
		if (instance == null) {
			instance = new AdManager();
		}
		return instance;
	}
	
	/**
	 * Clears both ad lists and drops the singleton, so the next getInstance starts with no
	 * registered feature views. The flag fields other than enterAdLoaded keep their last
	 * values.
	 */
	public static void reset() {
		enterAdLoaded = false;
		loadedAds.clear();
		notInstalledAds.clear();
		instance = null;
	}
	
	/**
	 * Get the first ad from loaded ads and reset the view's index to it.
	 * 
	 * @return the first loaded ad,
	 * 		   null when not have any ad loaded.
	 */
	public static AdItem getFirstAd(FeatureView enterAdView) {
		if (loadedAds.size() <= 0) {
			return null;
		} else {
			// Rotation restarts at the first ad. Indices are stored per view, so views rotate
			// independently.
			enterAdView.instanceId = 0;
			return loadedAds.get(enterAdView.instanceId);
		}
	}
	
	/**
	 * @return the next loaded ad in rotation, null when not have any ad loaded.
	 */
	public static AdItem getNextAd(FeatureView enterAdView) {
		if (loadedAds.size() <= 0) {
			return null;
		} else {
			// Wraps around. With 3 ads, index 2 becomes 0. If the list shrank since the last call,
			// the modulo also pulls a stale index back into range.
			enterAdView.instanceId = (enterAdView.instanceId + 1) % loadedAds.size();
			return loadedAds.get(enterAdView.instanceId);
		}
	}
	
	/**
	 * 进入主页时拉取的广告
	 * @param activity activity
	 * @param config config timely from server
	 * @param mHandler handler notified when loading is done
	 */
	public final void loadEnterAds(Activity activity, String config, Handler mHandler) {
		// Without a network this returns before clearing anything, so the previous ads stay, and
		// neither the refresh nor ON_ENTER_FEATURED_LIST_LOADED is sent.
		if (!Tool.isNetworkConnected(activity)) {
			Log.w("AdAppsFactory", "no network");
			return;
		}
		loadedAds.clear();
		// An empty string or a lone ASCII or full-width semicolon means no ads. The list stays
		// cleared, but the views are still refreshed and the message is still sent.
		if (config == null || config.equals("") || config.equals(";") || config.equals("；")) {
			
		} else {
			
			ArrayList<AdItem> ads = new ArrayList<AdItem>();
			ImageCache imageCache = ImageCache.getInstance(activity);
			
			try {
				JSONObject json = new JSONObject(config);
				// Both flags are required keys. If either is missing, getInt throws, no ad is
				// parsed, and loadedAds ends up empty.
				if (json.getInt("adafterdialog") == 1) {
					enterAdAfterDialog = true;
				} else {
					enterAdAfterDialog = false;
				}
				if (json.getInt("showbeginadifnone") == 1) {
					enterAdIfNone = true;
				} else {
					enterAdIfNone = false;
				}
				
				if (CommonConfig.DEBUG) Log.d("AdAppsFactory", "Config - Dis EnterAD after dialog: " + enterAdAfterDialog + "; Dis EnterAD if none: " + enterAdIfNone);
				
				// Only keys data0 through data9 are read, so at most ten ads. Gaps in the
				// numbering are skipped.
				for (int i = 0; i < 10; i++) {
					if (json.has("data" + i)) {
						JSONObject tmp = (JSONObject) json.get("data" + i);
						String name = (String) tmp.get("name");
						String des = (String) tmp.get("des");
						String pkg = (String) tmp.get("pkg");
						String img = (String) tmp.get("img");
						
						String ok = (String) tmp.get("ok");
						String cancel = (String) tmp.get("cancel");
						
						if (CommonConfig.DEBUG) Log.d("AdAppsFactory", "Config - ---------load img----pkg = " + pkg);
						
						Bitmap bitmap = null;
						// try to load by resource
						for (String p : CommonConfig.HAS_DRAWABLE_ICON_PKGS) {
							// A bundled drawable wins over the cache and the network, which saves
							// a download for known packages.
							if (p.equals(pkg)) {
								// the drawable is named after the package
								String resName = p.replace(".", "_");
								int resourceId = activity.getResources().getIdentifier(resName, "drawable", activity.getPackageName());
								if (resourceId != 0) {
									Log.d("AdAppsFactory", "Config - decode from resource pkg = " + p);
									bitmap = BitmapFactory.decodeResource(activity.getResources(), resourceId);
								}
							}
						}
						// read from cache, else download
						if (bitmap == null) {
							if (imageCache.hasImage(img)) {
								if (CommonConfig.DEBUG) Log.d("AdAppsFactory", "Config - decode from cache");
								bitmap = imageCache.loadBitmap(img);
							} else {
								// Runs a blocking download on the calling thread, so this method
								// must not run on the UI thread.
								byte[] img_raw = HttpImageDownloader.download(img);
								if (img_raw == null || img_raw.length == 0) {
									if (CommonConfig.DEBUG) Log.d("AdAppsFactory", "Config - decode from net fail");
								} else {
									if (CommonConfig.DEBUG) Log.d("AdAppsFactory", "Config - decode from net success");
									bitmap = BitmapFactory.decodeByteArray(img_raw, 0, img_raw.length);
									// The raw bytes are cached even if decoding fails. A later run
									// will find them in the cache and decode them again.
									imageCache.saveImage(img, img_raw);
								}
							}
						}
						
						// Ads with no image, or whose app is already installed, are dropped.
						if (bitmap == null) {
							// 拉取图片失败广告也不显示
						} else {
							if (Tool.isAppInstalled(activity, pkg)) {
								// 该app已安装
								
							} else {
								boolean shouldAdd = true;
								// When the same pkg appears twice, the first entry wins.
								for (AdItem s : ads) {
									if (s.packageName.equals(pkg)) {
										shouldAdd = false;
									}
								}
								
								if (shouldAdd) {
									ads.add(new AdItem(des, name, pkg, bitmap, ok, cancel));
								}
							}
						}
					}
				}
				
			} catch (JSONException e) {
				// A bad entry aborts the rest of the loop, but the ads parsed before it are still
				// published below.
				Log.w("AdAppsFactory", "parse json error");
			}
			
			// Published in one step after parsing, so readers never see the half-built list.
			loadedAds.addAll(ads);
		}
		
		// 强制刷新一下featureView
		mHandler.post(new Runnable() {
			@Override
			public final void run() {
				Iterator<FeatureView> it = featureViews.iterator();
				while (it.hasNext()) {
					it.next().refresh();
				}
			}
		});
		
		// Set even when the config was empty or failed to parse. It means loading finished, not
		// that any ads exist.
		enterAdLoaded = true;
		mHandler.sendEmptyMessage(AD.ON_ENTER_FEATURED_LIST_LOADED);
	}
	
	/**
	 * Has no handler parameter: sends no message and refreshes no views. An early return on no
	 * network leaves the previous list in place.
	 */
	public final void loadNotInstalledAds(Activity activity, String config) {
		if (!Tool.isNetworkConnected(activity)) {
			Log.w("AdAppsFactory", "no network");
			return;
		}
		notInstalledAds.clear();
		if (config == null || config.equals("") || config.equals(";") || config.equals("；")) {
			
		} else {
			
			// starts with the enter ads, new ones are appended
			ArrayList<AdItem> ads = new ArrayList<AdItem>();
			// Enter ads come first, and the duplicate check below keeps any pkg already among
			// them.
			ads.addAll(loadedAds);
			ImageCache imageCache = ImageCache.getInstance(activity);
			
			try {
				JSONObject json = new JSONObject(config);
				if (json.getInt("adafterdialog") == 1) {
					exitAdAfterDialog = true;
				} else {
					exitAdAfterDialog = false;
				}
				if (json.getInt("showwithdialog") == 1) {
					exitAdWithDialog = true;
				} else {
					exitAdWithDialog = false;
				}
				
				// A value of 1 sets the disabled flag. All three keys are required, just like
				// adafterdialog above.
				if (json.getInt("mcore") == 1) {
					mobileCoreDisabled = true;
				} else {
					mobileCoreDisabled = false;
				}
				
				if (CommonConfig.DEBUG) Log.d("AdAppsFactory", "Config - Dis ExitAD after dialog: " + exitAdAfterDialog 
						+ "; Dis ExitAD with dialog: " + exitAdWithDialog + "; dis mobilecore: " + mobileCoreDisabled);
				
				for (int i = 0; i < 10; i++) {
					if (json.has("data" + i)) {
						JSONObject tmp = (JSONObject) json.get("data" + i);
						String name = (String) tmp.get("name");
						String des = (String) tmp.get("des");
						String pkg = (String) tmp.get("pkg");
						String img = (String) tmp.get("img");
						
						if (CommonConfig.DEBUG) Log.d("AdAppsFactory", "Config - ---------load img----pkg = " + pkg);
						
						Bitmap bitmap = null;
						// try to load by resource
						for (String p : CommonConfig.HAS_DRAWABLE_ICON_PKGS) {
							if (p.equals(pkg)) {
								// the drawable is named after the package
								String resName = p.replace(".", "_");
								int resourceId = activity.getResources().getIdentifier(resName, "drawable", activity.getPackageName());
								if (resourceId != 0) {
									if (CommonConfig.DEBUG) Log.d("AdAppsFactory", "Config - decode from resource pkg = " + p);
									bitmap = BitmapFactory.decodeResource(activity.getResources(), resourceId);
								}
							}
						}
						// read from cache, else download
						if (bitmap == null) {
							if (imageCache.hasImage(img)) {
								if (CommonConfig.DEBUG) Log.d("AdAppsFactory", "Config - decode from cache");
								bitmap = imageCache.loadBitmap(img);
							} else {
								byte[] img_raw = HttpImageDownloader.download(img);
								if (img_raw == null || img_raw.length == 0) {
									if (CommonConfig.DEBUG) Log.d("AdAppsFactory", "Config - decode from net fail");
								} else {
									if (CommonConfig.DEBUG) Log.d("AdAppsFactory", "Config - decode from net success");
									bitmap = BitmapFactory.decodeByteArray(img_raw, 0, img_raw.length);
									imageCache.saveImage(img, img_raw);
								}
							}
						}
						
						if (bitmap == null) {
							
						} else if (Tool.isAppInstalled(activity, pkg)) {
							// 该app已安装
							
						} else {
							boolean shouldAdd = true;
							for (AdItem s : ads) {
								if (s.packageName.equals(pkg)) {
									shouldAdd = false;
								}
							}
							
							if (shouldAdd) {
								// Exit ads carry empty button labels. They have no ok or cancel
								// text.
								ads.add(new AdItem(des, name, pkg, bitmap, "", ""));
								
							}
						}
					}
				}
				
			} catch (JSONException e) {
				Log.w("AdAppsFactory", "parse json error");
			}
			
			notInstalledAds.addAll(ads);
		}
	}
	
	/**
	 * Add a instance of feature view to get notice of ad change.
	 * 
	 * @param view view to refresh when the ads are loaded
	 */
	public final void addFeatureView(FeatureView view) {
		try {
			for (int i = 0; i < featureViews.size(); i++) {
				// Views are matched by id, so a re-created view replaces the old one with the same
				// id. Removing inside the forward loop skips the element that follows, which can
				// leave an earlier duplicate in place.
				if (featureViews.get(i).getId() == view.getId()) {
					featureViews.remove(i);
				}
			}
			featureViews.add(view);
		} catch (Exception e) {
			e.printStackTrace();
		}
		
	}
}

/*
 * Runs the start-up and exit advertising for one host activity. It uses AdMob and MobileCore
 * interstitials and in-house dialogs and app walls built from the lists that AdManager holds. The
 * constructor starts the interstitial loads and registers a Umeng online-config listener. That
 * listener hands the featured-list config to AdManager together with this object's handler. After
 * that, messages on the handler drive each step: ON_ENTER_FEATURED_LIST_LOADED queues the begin-ad
 * decision (code 0) and the exit-list load, and SHOW_AD_EXIT runs handleExit. The steps share
 * static AdManager flags and lists and the stored "umeng_updated" flag, which gates both the begin
 * and the exit paths.
 */
package com.obdatra.game.lib;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;
import com.ironsource.mobilcore.CallbackResponse;
import com.ironsource.mobilcore.MobileCore;
import com.umeng.analytics.MobclickAgent;
import com.umeng.analytics.onlineconfig.UmengOnlineConfigureListener;

import java.util.ArrayList;

import org.json.JSONObject;

/**
 * The handler is built with Handler's no-argument constructor, so it binds to the Looper of the
 * thread that constructs AD. Every message then runs on that thread, normally the activity's UI
 * thread.
 */
public class AD {
    /*
     * Umeng configuration
     */
    public static final String UMENG_VERSION = "version";
    /**
     * Umeng online-config key for the exit-list data that ExitListLoader reads on a background
     * thread.
     */
    public static final String UMENG_EXIT_APP_ICON_DATA = "exit_apps_list_v4";
    public static final String UMENG_ENTER_FEATURELIST = "fea_apps_v3";
    /**
     * Config string whose substrings choose the begin ads in showBeginAd: "admob", "mcore",
     * "myad_dialog", "myad_wall" and "myad_fs".
     */
    public static final String UMENG_ENTER_AD_CONFIG = "ad_enter_v4";
    public static final String UMENG_ENTER_FULLSCREEN_CONFIG = "fs_v4";

    /**
     * Message codes dispatched by AdHandler. The literal codes 0 (begin-ad decision) and 9 (exit
     * ad that does not exit the app) are also used, so new codes must avoid them.
     */
    public static final int SHOW_AD_EXIT = 3;
    public static final int SHOW_MORE_APPS = 5;
    public static final int SHOW_AD_BANNER = 6;
    public static final int HIDE_AD_BANNER = 7;

    public static final int SHOW_AD_BEGIN_INTERSTITIAL = 8;
    public static final int SHOW_AD_BEGIN_DIALOG = 101;
    public static final int SHOW_AD_BEGIN_APPWALL = 102;
    public static final int ON_ENTER_FEATURED_LIST_LOADED = 103;
    public static final int SHOW_FULLSCREEN = 104;
    public static final int CLOSE_FULLSCREEN = 105;
    public static final int LOAD_EXIT_LIST_AD = 106;
    public static final long DEFAULT_FULLSCREEN_LAST_TIME = 20 * 1000;

    Activity activity;
    /**
     * Set once the exit flow has started an ad or the exit wall's exit button was pressed. While
     * it is true, handleExit skips ads and exits at once. onResume clears it.
     */
    boolean adInProgress = false;
    FullScreenTask fullScreenTask = null;

    /**
     * Set by showEnterAd when the entry interstitial is not loaded yet, so that onAdLoaded shows
     * it as soon as it arrives.
     */
    public boolean mShowEnterAdWhenLoaded = false;
    /**
     * One-shot guard for the begin ads. It is cleared the first time they are attempted, either in
     * showBeginAd or in the null-config fallback, so they run at most once per AD instance.
     */
    public boolean mNeedToShowMyAdBegin = true;
    private InterstitialAd enterInterstitial;
    private InterstitialAd exitInterstitial;

    /**
     * Holds the begin dialog built last by showBeginDialog. Its button listeners dismiss it
     * through this field.
     */
    AlertDialog dialog = null;
    Handler handler = new AdHandler(this);

    /**
     * isNeedShowBeginAd loads the AdMob entry interstitial and arms the begin ads. adModuleNeeded
     * loads the AdMob exit interstitial; without it exitInterstitial stays null.
     */
    public AD(Activity activity, boolean isNeedShowBeginAd, boolean adModuleNeeded) {
        // In release builds, a publisher name still at its placeholder finishes the host activity.
        // Construction continues after that.
        if (!CommonConfig.DEBUG
                && CommonConfig.PUB_NAME.equals("CHANGE_ME")) {
            Log.e("AD", "need change publish name");
            activity.finish();
        }
        this.activity = activity;
        this.mNeedToShowMyAdBegin = isNeedShowBeginAd;
        if (isNeedShowBeginAd) {
            initEnterInterstitial();
            
        }

        // Admob退出广告
        if (adModuleNeeded) {
            // The exit interstitial is loaded here, at construction, so that it can already be
            // loaded when showExitAd checks isLoaded at exit time.
            exitInterstitial = new InterstitialAd(activity);
            exitInterstitial.setAdUnitId(CommonConfig.ADMOB_PUBLISH_ID + "/"
                    + CommonConfig.ADMOB_EXIT_AD_ID);
            // An empty ad id is only logged, and the load is still attempted.
            if (CommonConfig.ADMOB_EXIT_AD_ID.equals("")) {
                Log.e("AD", "ADMOB_EXIT_AD_ID is null");
            }

            // Criteria our desired audience.
            AdRequest adRequest;
            if (CommonConfig.DEBUG)
                adRequest = new AdRequest.Builder().addTestDevice(
                        "0A379A0D0610F40DFFC4B82A18BDB4CB").build();
            else {
                adRequest = new AdRequest.Builder().build();
            }
            if (CommonConfig.DEBUG) {
                Log.d("AD", "Config - ENTER_ADMOB ID = "
                        + CommonConfig.ADMOB_PUBLISH_ID + "/"
                        + CommonConfig.ADMOB_EXIT_AD_ID);
            }
            exitInterstitial.loadAd(adRequest);
        }

        /*
         * LOAD UMENG ONLINE CONFIG RECEIVER
         */
        MobclickAgent.setDebugMode(CommonConfig.DEBUG);
        MobclickAgent.updateOnlineConfig(activity);
        MobclickAgent.setOnlineConfigureListener(new UmengOnlineConfigureListener() {

            @Override
            public void onDataReceived(JSONObject json) {
                // A non-null payload stores "umeng_updated" = true, which showBeginAd and
                // handleExit both require. It also stores the current "version" parameter.
                if (json != null) {
                    Log.v("AD", "received!!");
                    Tool.setBoolean(activity, "umeng_updated", true);
                    String version = MobclickAgent.getConfigParams(activity,
                            UMENG_VERSION);
                    Tool.setString(activity, "version", version);
                } else {
                    Log.v("AD", "receive null!!");
                    // No payload, and config has never been received on this device: the begin ads
                    // fall back to the AdMob entry interstitial. The guard is cleared first so
                    // that this happens only once.
                    if (!Tool.getBoolean(activity, "umeng_updated", false)
                            && mNeedToShowMyAdBegin) {
                        mNeedToShowMyAdBegin = false;
                        // 网络不可用时则显示本地插屏广告
                        handler.sendEmptyMessage(AD.SHOW_AD_BEGIN_INTERSTITIAL);
                    }
                }
                // Runs for both branches, reading whatever featured-list config is available. An
                // empty or missing value skips the load, so no begin ads are decided.
                String data = MobclickAgent.getConfigParams(activity,
                        UMENG_ENTER_FEATURELIST);
                if (data != null && !data.equals("")) {
                    AdManager.getInstance().loadEnterAds(activity, data,
                            handler);
                }
            }
        });

        // This is the app's publishID that will be passed into the init
        // function
        String publishID = CommonConfig.s0 + CommonConfig.s1 + CommonConfig.s2
                + CommonConfig.s3 + CommonConfig.s4 + CommonConfig.s5
                + CommonConfig.s6 + CommonConfig.s7 + CommonConfig.s8
                + CommonConfig.s9 + CommonConfig.s10 + CommonConfig.s11
                + CommonConfig.s12 + CommonConfig.s13 + CommonConfig.s14;

        // init Mobile Core and enable it to serve Interstitial ads
        MobileCore.init(activity, publishID, MobileCore.LOG_TYPE.PRODUCTION,
                MobileCore.AD_UNITS.INTERSTITIAL);
    }

    /**
     * Callers post message codes here. For example, a back press posts SHOW_AD_EXIT with arg1 = 1
     * to go to the home screen instead of finishing.
     */
    public Handler getHandler() {
        return handler;
    }

    /**
     * Creates and starts loading the entry interstitial. It is called only from the constructor
     * when begin ads are wanted; otherwise enterInterstitial stays null and showEnterAd only logs.
     */
    public void initEnterInterstitial() {
        enterInterstitial = new InterstitialAd(activity);
        enterInterstitial.setAdUnitId(CommonConfig.ADMOB_PUBLISH_ID + "/"
                + CommonConfig.ADMOB_ENTER_AD_ID);
        if (CommonConfig.ADMOB_ENTER_AD_ID.equals("")) {
            Log.e("AD", "ADMOB_ENTER_AD_ID is null");
        }
        enterInterstitial.setAdListener(new AdListener() {
            @Override
            public void onAdClosed() {
                super.onAdClosed();
            }

            @Override
            public void onAdLoaded() {
                super.onAdLoaded();
                // Completes a showEnterAd call that arrived before the ad had loaded.
                if (mShowEnterAdWhenLoaded)
                    enterInterstitial.show();
            }
        });
        // Criteria our desired audience.
        AdRequest adRequest;
        if (CommonConfig.DEBUG)
            adRequest = new AdRequest.Builder().addTestDevice(
                    "0A379A0D0610F40DFFC4B82A18BDB4CB").build();
        else {
            adRequest = new AdRequest.Builder().build();
        }
        if (CommonConfig.DEBUG) {
            Log.d("AD", "Config - ENTER_ADMOB ID = "
                    + CommonConfig.ADMOB_PUBLISH_ID + "/"
                    + CommonConfig.ADMOB_ENTER_AD_ID);
        }
        enterInterstitial.loadAd(adRequest);
    }

    /**
     * Drops every queued message of each known code, including the literal 0 and 9, so that begin
     * ads or the 2500 ms delayed exit ad do not fire against a destroyed activity.
     */
    public void onDestroy() {
        // 0: show begin ad, 9: show exit ad without dialog
        int [] waitToRemove = {0,SHOW_AD_EXIT,SHOW_MORE_APPS,SHOW_AD_BANNER,HIDE_AD_BANNER,SHOW_AD_BEGIN_DIALOG,SHOW_AD_BEGIN_APPWALL,ON_ENTER_FEATURED_LIST_LOADED,SHOW_FULLSCREEN,CLOSE_FULLSCREEN,SHOW_AD_BEGIN_INTERSTITIAL,LOAD_EXIT_LIST_AD,9};
        for (int i = 0; i < waitToRemove.length; i++) {
            getHandler().removeMessages(waitToRemove[i]);
        }

    }
    /**
     * Static: shuts down the image downloader and resets AdManager's state, which is shared by
     * every AD instance. onDestroy, by contrast, only clears this instance's message queue.
     */
    public static void onDestroyAllOnce() {
        HttpImageDownloader.shutdown();
        AdManager.reset();
    }

    public void onPause() {

    }

    /**
     * Clearing the flag here lets the next back press start the exit flow again after the user
     * returns from an ad without leaving.
     */
    public void onResume() {
        adInProgress = false;
    }

    /**
     * Runs only when the featured list is loaded, online config has been received and the one-shot
     * guard is still set. The guard is cleared before the network check, so going offline at this
     * moment skips the begin ads for good. Example: "admob;myad_wall" shows the entry interstitial
     * and posts SHOW_AD_BEGIN_APPWALL. "myad_dialog;myad_wall" posts only the dialog, because the
     * wall is the else branch.
     */
    final synchronized void showBeginAd() {
        String adConfig = MobclickAgent.getConfigParams(activity,
                UMENG_ENTER_AD_CONFIG);
        if (CommonConfig.DEBUG)
            Log.d("AD", "Config - show ad_begin = " + adConfig);
        if (!AdManager.enterAdLoaded) {
            Log.i("AD", "featured list is not loaded!");
        }
        if (!Tool.getBoolean(activity, "umeng_updated", false)) {
            Log.i("AD", "online data didn't updated!");
        }
        if (AdManager.enterAdLoaded
                && Tool.getBoolean(activity, "umeng_updated", false)
                && mNeedToShowMyAdBegin) {
            mNeedToShowMyAdBegin = false;
            if (Tool.isNetworkConnected(activity)) {
                // Normalizes null and the lone ASCII or full-width semicolon to "", so every
                // contains test below is false and no begin ad is shown.
                if (adConfig == null || adConfig.equals("")
                        || adConfig.equals(";") || adConfig.equals("\uff1b")) {
                    adConfig = "";
                }
                if (adConfig.contains("admob")) {
                    showEnterAd();
                }
                if (adConfig.contains("mcore")) {
                    showMobilecoreAds();
                }
                if (adConfig.contains("myad_dialog")) {
                    getHandler().sendEmptyMessage(SHOW_AD_BEGIN_DIALOG);
                } else if (adConfig.contains("myad_wall")) {
                    getHandler().sendEmptyMessage(SHOW_AD_BEGIN_APPWALL);
                }
                if (adConfig.contains("myad_fs")) {
                    getHandler().sendEmptyMessage(SHOW_FULLSCREEN);
                }
            }
        }
    }

    /**
     * Offline, or with adInProgress set: exits at once. Config never received: shows the exit
     * interstitial, which exits when closed. Exit list non-empty: shows the exit wall, plus a 2500
     * ms delayed interstitial when exitAdWithDialog is set. Exit list empty: shows the exit
     * interstitial if either exit-ad flag is set, otherwise exits.
     */
    void handleExit(boolean goHome) {
        if (!adInProgress&&Tool.isNetworkConnected(activity)) {
            boolean updated = Tool.getBoolean(activity,
                    "umeng_updated", false);
            if (!updated) {
                adInProgress = true;
                showExitAd(true,goHome);
            } else {
                // 如果有广告条幅，则显示后退出
                if (AdManager.notInstalledAds != null && AdManager.notInstalledAds.size()>0) {
                    // 延时显示退出广告（消息 9）
                    if (AdManager.exitAdWithDialog) {
                        // arg1 carries goHome as 1 or 0, and case 9 decodes it the same way. That
                        // ad is shown with isDialog false, so closing it leaves the wall open.
                        if (goHome)
                            handler.sendMessageDelayed(
                                    handler.obtainMessage(
                                            9, 1, 0),
                                    2500);
                        else
                            handler.sendMessageDelayed(
                                    handler.obtainMessage(
                                            9, 0, 0),
                                    2500);
                    }

                    // Sends one analytics event per listed app, each named with that app's
                    // package.
                    for (int i = 0; i < AdManager.notInstalledAds.size(); i++) {
                        Tool.sendUmengEvent(activity,
                                "adcount",
                                "exitwall_show_"
                                        + AdManager.notInstalledAds.get(
                                                i).packageName);
                    }
                    // 显示广告
                    ArrayList<AdItem> list = AdManager.notInstalledAds;
                    
                    LayoutInflater lInflater = (LayoutInflater) activity
                            .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                    View view = lInflater.inflate(Tool
                            .getResLayoutID(activity, "ad_wall"), null);
                    AlertDialog.Builder builder = new AlertDialog.Builder(
                            activity);
                    builder.setView(view);
                    builder.setTitle(Tool.getResStringID(activity,
                            "ad_enter_appwall_title"));
                    // Exit goes to ExitWallExitListener. Cancel only dismisses, leaving
                    // adInProgress clear, so the next back press shows the wall again. The neutral
                    // button opens the more-apps page.
                    builder.setPositiveButton(Tool.getResStringID(
                            activity, "ad_exit_appwall_exit_btn"),
                            new ExitWallExitListener(this, goHome));
                    builder.setNegativeButton(Tool.getResStringID(
                            activity, "ad_exit_appwall_cancel_btn"),
                            new ExitWallCancelListener(this));
                    builder.setNeutralButton(Tool.getResStringID(
                            activity, "ad_exit_appwall_more_btn"),
                            new ExitWallMoreListener(this));

                    AdWallAdapter adapter = new AdWallAdapter(activity,
                            list, "exitwall");
                    ListView lv = (ListView) view.findViewById(Tool
                            .getResidID(activity, "ad_list"));
                    lv.setAdapter(adapter);
                    // Held in a local variable, not the dialog field, so the begin dialog's
                    // listeners keep their own reference.
                    AlertDialog dialog = builder.create();
                    dialog.show();
                } else {
                    adInProgress = true;

                    if (AdManager.exitAdAfterDialog
                            || AdManager.exitAdWithDialog) {
                        showExitAd(true,goHome);
                    } else {
                        exitApp(goHome);
                    }
                }
            }
        }else{
            exitApp(goHome);
        }
    }

    /**
     * Chooses by the size of the featured list. Empty gives the entry interstitial, only when
     * enterAdIfNone is set. Exactly one gives showBeginDialog(false), a single-app dialog. Two or
     * more give a scrollable wall.
     */
    void showBeginAppwall() {
        if (AdManager.loadedAds == null
                || AdManager.loadedAds.size() <= 0) {
            if (AdManager.enterAdIfNone) {
                Log.v("AD", "none featured");
                showEnterAd();
            }
        } else if (AdManager.loadedAds.size() == 1) {
            // false disables the already-shown filter in showBeginDialog and selects the
            // "enterwall_oneapp_" event names.
            showBeginDialog(false);
        } else {
            for (int i = 0; i < AdManager.loadedAds.size(); i++) {
                Tool.sendUmengEvent(activity, "adcount",
                        "enterwall_show_"
                                + AdManager.loadedAds.get(i).packageName);
            }
            // 显示广告
            ArrayList<AdItem> list = AdManager.loadedAds;
            Log.v("AD", "showBeginAd_Style_appwall, list size = "
                    + list.size());
            LayoutInflater lInflater = (LayoutInflater) activity
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            View view = lInflater.inflate(Tool.getResLayoutID(activity,
                    "ad_wall"), null);
            AlertDialog.Builder builder = new AlertDialog.Builder(
                    activity);
            builder.setView(view);
            builder.setTitle(Tool.getResStringID(activity,
                    "ad_enter_appwall_title"));
            // The close button may chain into the entry interstitial, depending on
            // AdManager.enterAdAfterDialog.
            builder.setPositiveButton(Tool.getResStringID(activity,
                    "ad_enter_appwall_exit_btn"), new StartWallCloseListener(this));
            AdWallAdapter adapter = new AdWallAdapter(activity, list,
                    "enterwall");
            ListView lv = (ListView) view.findViewById(Tool.getResidID(
                    activity, "ad_list"));
            lv.setAdapter(adapter);
            AlertDialog dialog = builder.create();

            dialog.show();
        }
    }

    /**
     * Does nothing when offline. The task receives the handler, and closing goes through
     * closeFullScreen.
     */
    void showFullScreen() {
        if (Tool.isNetworkConnected(activity)) {
            fullScreenTask = new FullScreenTask(activity, handler);
            fullScreenTask.execute();
        }
    }

    /**
     * Removes any queued CLOSE_FULLSCREEN so a pending close cannot run again after this one. It
     * then cancels the task, detaches the view from its parent, recycles the bitmap and clears the
     * shared references.
     */
    void closeFullScreen() {
        handler.removeMessages(CLOSE_FULLSCREEN);
        if (fullScreenTask != null) {
            fullScreenTask.cancelTask();
        }
        // invalidate & destroy
        if (Resources.fullScreen != null) {
            Resources.fullScreen.setVisibility(View.GONE);
            ((ViewManager) Resources.fullScreen.getParent())
                    .removeView(Resources.fullScreen);
            Resources.fullScreen = null;
        }
        // The isRecycled test keeps a second close from recycling the same bitmap twice. The
        // reference is cleared either way.
        if (Resources.fullScreenImage != null
                && !Resources.fullScreenImage.isRecycled())
            Resources.fullScreenImage.recycle();
        Resources.fullScreenImage = null;
        fullScreenTask = null;
        if (AdManager.enterAdAfterDialog) {
            handler.sendEmptyMessage(SHOW_AD_BEGIN_INTERSTITIAL);
        }
    }

    /**
     * isDialog true means closing the ad exits the app through exitApp(goHome). False means the ad
     * is only shown and the app keeps running. When AdManager.mobileCoreDisabled is true, the
     * MobileCore interstitial is used; otherwise the AdMob exit interstitial is tried first.
     */
    void showExitAd(boolean isDialog,boolean goHome) {
        if (AdManager.mobileCoreDisabled) {
            if(isDialog)
                showExitMobilecore(goHome);
            else
                showMobilecoreAds();
        } else {
            // With no exit interstitial (adModuleNeeded was false), nothing is shown and the app
            // does not exit, so the user must press back again.
            if (exitInterstitial != null) {
                if(isDialog)
                    exitInterstitial.setAdListener(new ExitAdCloseListener(this, goHome));
                else
                    exitInterstitial.setAdListener(null);
                if (exitInterstitial != null && exitInterstitial.isLoaded()) {
                        if (CommonConfig.DEBUG)
                            Log.d("AD",
                                    "Config - showExit admob cp, exitActivity when closed = "
                                            + isDialog);
                        exitInterstitial.show();
                } else {
                    if (CommonConfig.DEBUG)
                        Log.d("AD",
                                "Config - showExit admob cp, but ad doesn't loaded = "
                                        +isDialog);
                    // The MobileCore fallback is skipped when exitAdWithDialog is set. On the
                    // delayed code-9 path, an unloaded AdMob ad then shows nothing.
                    if (!AdManager.exitAdWithDialog) {
                        if(isDialog)
                            showExitMobilecore(goHome);
                        else
                            showMobilecoreAds();
                    }
                }
            } else
                Log.w("AD", "exit interstitial is null");
        }
    }

    /**
     * goHome sends a HOME intent, which leaves this activity alive in the background. Otherwise
     * the activity is finished.
     */
    void exitApp(boolean goHome) {
        if (goHome) {
            Intent i = new Intent(Intent.ACTION_MAIN);
            i.addCategory(Intent.CATEGORY_HOME);
            activity.startActivity(i);
        } else {
            activity.finish();
        }

    }

    /**
     * Shows the ad if it is loaded; otherwise it arms mShowEnterAdWhenLoaded so that onAdLoaded
     * shows it. If enterInterstitial is null, the flag is set but no load is pending, so nothing
     * appears.
     */
    void showEnterAd() {
        if (enterInterstitial == null) {
            Log.w("AD", "enter interstitial is null");
        }
        if (enterInterstitial != null && enterInterstitial.isLoaded()) {
            enterInterstitial.show();
            mShowEnterAdWhenLoaded = false;
            if (CommonConfig.DEBUG)
                Log.d("AD", "Config - showEnter admob cp");
        } else {
            mShowEnterAdWhenLoaded = true;
            if (CommonConfig.DEBUG)
                Log.d("AD",
                        "Config - showEnter admob cp, but ad doesnt loaded");
        }
    }

    /**
     * Picks the first loaded ad whose app is not installed. When singleAd is true, apps recorded
     * in "AlreadyShowedApp_Begin" are skipped as well. Example: list [A installed, B not
     * installed], history ";B", singleAd true: A fails as installed and B is filtered, so nothing
     * is picked and the entry interstitial is used if enterAdIfNone is set. The history test is a
     * substring match against the ";"-joined string.
     */
    void showBeginDialog(boolean singleAd) {
        boolean hadShowedFeaturedAds = singleAd;

        // 取出app列表并遍历
        AdItem adItem = null;
        String alreadyShowedApps = Tool.getString(activity,
                "AlreadyShowedApp_Begin", "");
        for (int i = 0; i < AdManager.loadedAds.size(); i++) {
            adItem = AdManager.loadedAds.get(i);
            if (!hadShowedFeaturedAds
                    || !alreadyShowedApps.contains(adItem.packageName)) {
                // 广告未安装
                if (!Tool.isAppInstalled(activity, adItem.packageName)) {
                    // break keeps adItem pointing at the chosen entry. Every other path nulls it,
                    // so null after the loop means no entry qualified.
                    break;
                }
            }
            // 此项不合格
            adItem = null;
        }
        if (adItem == null) {
            if (AdManager.enterAdIfNone) {
                Log.v("AD", "none featured");
                showEnterAd();
            }
        } else {
            if (hadShowedFeaturedAds) {
                Tool.sendUmengEvent(
                        activity,
                        "adcount",
                        "enter_dialog_show_" + adItem.packageName);
            } else {
                Tool.sendUmengEvent(
                        activity,
                        "adcount",
                        "enterwall_oneapp_show_" + adItem.packageName);
            }
            final boolean dialogStyle = hadShowedFeaturedAds;
            final AdItem item = adItem;
            // Re-reads the history and appends ";package", so the stored string grows by one entry
            // each time a dialog is shown.
            alreadyShowedApps = Tool.getString(activity,
                    "AlreadyShowedApp_Begin", "");
            Tool.setString(activity, "AlreadyShowedApp_Begin",
                    alreadyShowedApps + ";" + adItem.packageName);
            View view = LayoutInflater.from(activity).inflate(
                    Tool.getResLayoutID(activity, "ad_icondialog"), null);
            AlertDialog.Builder builder = new AlertDialog.Builder(activity);
            builder.setView(view);
            String description = adItem.description;
            TextView tv = (TextView) view.findViewById(Tool.getResidID(activity,
                    "ad_description"));
            tv.setText(description);
            ImageView iv = (ImageView) view.findViewById(Tool.getResidID(
                    activity, "ad_image"));
            iv.setImageBitmap(adItem.image);
            builder.setTitle(adItem.title);
            // The listeners dismiss through the dialog field, which is assigned below, before
            // show, so it is set by the time any click arrives.
            builder.setPositiveButton(adItem.positiveText, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialogInterface, int which) {
                    dialog.dismiss();
                    Tool.showApp(activity, item.packageName, false);
                    if (dialogStyle) {
                        Tool.sendUmengEvent(activity, "adcount",
                                "enter_dialog_open_" + item.packageName);
                    } else {
                        Tool.sendUmengEvent(
                                activity,
                                "adcount",
                                "enterwall_oneapp_open_"
                                        + item.packageName);
                    }
                    if (AdManager.enterAdAfterDialog) {
                        showEnterAd();
                    }
                }
            });
            builder.setNegativeButton(adItem.negativeText, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialogInterface, int which) {
                    dialog.dismiss();
                    if (dialogStyle) {
                        Tool.sendUmengEvent(activity, "adcount",
                                "enter_dialog_close_" + item.packageName);
                    } else {
                        Tool.sendUmengEvent(
                                activity,
                                "adcount",
                                "enterwall_oneapp_close_"
                                        + item.packageName);
                    }

                    if (AdManager.enterAdAfterDialog) {
                        showEnterAd();
                    }
                }
            });
            dialog = builder.create();
            dialog.show();
            // 修改按钮样式
            Button positive = dialog.getButton(DialogInterface.BUTTON_POSITIVE);
            // The tint is applied after show(), because AlertDialog creates its buttons during
            // show and getButton returns null before then.
            positive.getBackground().setColorFilter(Color.GREEN,
                    PorterDuff.Mode.MULTIPLY);
        }
    }

    /**
     * Exits through exitApp(goHome) on any confirmation type. If the call throws, the stack trace
     * is printed and the app stays open.
     */
    private void showExitMobilecore(final boolean goHome) {
        try {
            if (CommonConfig.DEBUG)
                Log.d("AD", "Config - showExit mobilecore");
            MobileCore.showInterstitial(activity,
                    MobileCore.AD_UNIT_SHOW_TRIGGER.APP_EXIT, new CallbackResponse() {

                        @Override
                        public void onConfirmation(CallbackResponse.TYPE type) {
                            exitApp(goHome);
                        }
                    });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Shows with no callback, so closing the ad leaves the app running. Exceptions are printed and
     * swallowed.
     */
    public void showMobilecoreAds() {
        try {
            if (CommonConfig.DEBUG)
                Log.d("AD", "Config - showEnter mobilecore");
            MobileCore.showInterstitial(activity,
                    MobileCore.AD_UNIT_SHOW_TRIGGER.BUTTON_CLICK, null);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Static nested class that reaches its AD only through the explicit reference passed in, then
     * dispatches each message code to the matching AD method on the handler's thread.
     */
    static final class AdHandler extends Handler {
        AD ad;
        AdHandler(AD ad) {
            super();
            this.ad = ad;
        }

        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
            // Code 0 is the begin-ad decision, queued once the featured list has loaded.
            case 0:
                ad.showBeginAd();
                break;
            case AD.SHOW_AD_BEGIN_INTERSTITIAL:
                ad.showEnterAd();
                break;
            case AD.SHOW_MORE_APPS:
                Tool.showMoreApps(ad.activity);
                break;
            case AD.SHOW_AD_EXIT: {
                boolean goHome = msg.arg1 == 1 ? true : false;
                ad.handleExit(goHome);
                break;
            }
            // 显示退出广告（不带对话框）
            case 9: {
                boolean goHome = msg.arg1 == 1 ? true : false;
                ad.showExitAd(false,goHome);
                break;
            }
            case AD.SHOW_AD_BEGIN_DIALOG:
                ad.showBeginDialog(true);
                break;
            case AD.SHOW_AD_BEGIN_APPWALL:
                ad.showBeginAppwall();
                break;
            // Queues the begin-ad decision and then the exit-list load, in that order. Both run
            // later on this handler's Looper.
            case AD.ON_ENTER_FEATURED_LIST_LOADED:
                Log.v("AD", "OK!!Featured List loaded; size = "
                        + AdManager.loadedAds.size());

                sendEmptyMessage(0);
                this.sendEmptyMessage(AD.LOAD_EXIT_LIST_AD);

                break;
            case AD.SHOW_FULLSCREEN:
                ad.showFullScreen();
                break;
            case AD.CLOSE_FULLSCREEN:
                ad.closeFullScreen();
                break;
            // Starts a new thread for each such message, so reading and loading the exit list
            // stays off the handler's thread.
            case AD.LOAD_EXIT_LIST_AD: {
                Thread t = new Thread(new ExitListLoader(this));
                t.start();
                break;
            }

            }
        }

    }

    /**
     * Runs on a background thread. It passes the exit-list config to AdManager, and handleExit
     * later reads AdManager.notInstalledAds. Empty or missing config loads nothing.
     */
    static final class ExitListLoader implements Runnable {
        private AdHandler owner;

        ExitListLoader(AdHandler owner) {
            this.owner = owner;
        }
        @Override
        public void run() {
            String data = MobclickAgent.getConfigParams(owner.ad.activity,
                    AD.UMENG_EXIT_APP_ICON_DATA);
            if (data != null && !data.equals("")) {
                AdManager.getInstance().loadNotInstalledAds(owner.ad.activity, data);
            }
        }
    }

    /**
     * Only dismisses. The AD argument is not kept.
     */
    static final class ExitWallCancelListener implements DialogInterface.OnClickListener {
        ExitWallCancelListener(AD ad) {
        }

        @Override
        public void onClick(DialogInterface dialog, int which) {
            dialog.dismiss();
        }
    }

    /**
     * Dismisses, opens the more-apps page and records the "wall_more_open" event. The app stays
     * open.
     */
    static final class ExitWallMoreListener implements DialogInterface.OnClickListener {
        private AD ad;
        ExitWallMoreListener(AD ad) {
            this.ad = ad;
        }

        @Override
        public void onClick(DialogInterface dialog, int which) {
            dialog.dismiss();
            Tool.showMoreApps(ad.activity);
            Tool.sendUmengEvent(ad.activity,
                    "adcount",
                    "wall_more_open");

        }
    }

    /**
     * Attached only when showExitAd is called with isDialog true. Closing the interstitial then
     * exits through exitApp.
     */
    static final class ExitAdCloseListener extends AdListener {
        private AD ad;
        private final boolean goHome;
        ExitAdCloseListener(AD ad, boolean goHome) {
            this.ad = ad;
            this.goHome = goHome;
        }

        @Override
        public void onAdClosed() {
            super.onAdClosed();
            ad.exitApp(goHome);
        }
    }

    /**
     * Dismisses the start wall, then shows the entry interstitial when
     * AdManager.enterAdAfterDialog is set.
     */
    static final class StartWallCloseListener implements DialogInterface.OnClickListener {
        private AD ad;
        StartWallCloseListener(AD ad) {
            this.ad = ad;
        }

        @Override
        public void onClick(DialogInterface dialog, int which) {
            dialog.dismiss();
            if (AdManager.enterAdAfterDialog) {
                ad.showEnterAd();
            }
        }
    }

    /**
     * Sets adInProgress so that a later back press skips ads. It then shows the exit ad (which
     * exits when closed) if exitAdAfterDialog is set, otherwise it exits directly.
     */
    static final class ExitWallExitListener implements DialogInterface.OnClickListener {
        private AD ad;
        private final boolean goHome;
        ExitWallExitListener(AD ad, boolean goHome) {
            this.ad = ad;
            this.goHome = goHome;
        }

        @Override
        public void onClick(DialogInterface dialog, int which) {
            dialog.dismiss();
            ad.adInProgress = true;
            if (AdManager.exitAdAfterDialog) {
                ad.showExitAd(true,goHome);
            } else {
                ad.exitApp(goHome);
            }
        }
    }
}

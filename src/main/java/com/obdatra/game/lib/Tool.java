/*
 * Static helpers shared by the game's screens: a key-value store in the private preferences file
 * "__", resource-id lookup by name, network-state checks, market links, a remote image loader and
 * a rate-the-app dialog. APP_TITLE and APP_PNAME are only filled in by app_launched, so startRate
 * and the rate dialogs should run after it. The rate dialogs read and write the DONT_SHOW_RATE
 * flag through the same preference helpers, so once startRate or either dialog button has run,
 * both dialog methods return false from then on.
 */
package com.obdatra.game.lib;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.util.Log;
import android.widget.Button;

import com.umeng.analytics.MobclickAgent;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.Random;

public class Tool {
	public static String APP_TITLE   = "YOUR-APP-NAME";
	public static String APP_PNAME   = "YOUR-PACKAGE-NAME";

	/**
	 * Shared by both dialog methods; the button listeners dismiss through this field, so it refers
	 * to whichever rate dialog was created last.
	 */
	static AlertDialog rateDialog = null;

	/**
	 * Returned by getNetworkState; when both networks are up, wifi wins.
	 */
	public static final int NETWORN_NONE = 0; 
	public static final int NETWORN_WIFI = 1; 
	public static final int NETWORN_MOBILE = 2; 

	public static final String DONT_SHOW_RATE     = "dontshowagain";
	public static final String DONT_SHOW_APPWALL = "dontshowagain_appwall";

	static {
		new Random();
	}
	/*
	 * show all my apps in Google Play.
	 */
	public static void showAllMyApp(Context ctx)
	{
		try {
			// Opens the market search for publisher CommonConfig.PUB_NAME. If no app handles the
			// intent, or ctx is null, the exception is caught and the call does nothing.
			ctx.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://search?q=pub:"+CommonConfig.PUB_NAME)));
		} catch (ActivityNotFoundException e) {
		} catch (NullPointerException e) {
		}
	}
	/**
	 * isNewTask adds FLAG_ACTIVITY_NEW_TASK, which Android requires when ctx is not an Activity.
	 */
	public static void showAllMyApp(Context ctx,String pubname,boolean isNewTask)
	{
		try {
			Intent i = new Intent(Intent.ACTION_VIEW, Uri.parse("market://search?q=pub:"+pubname));
			if(isNewTask)
				i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK); 
			ctx.startActivity(i);
		} catch (ActivityNotFoundException e) {
		} catch (NullPointerException e) {
		}
	}
	/*
	 * show one app in Google Play.
	 */
	public static void showApp(Context ctx,String packageName,boolean isNewTask)
	{
		try {
			Intent i = new Intent(Intent.ACTION_VIEW);
			if(isNewTask)
				i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK); 
			i.setData(Uri.parse("market://details?id="+packageName));
			ctx.startActivity(i);
		} catch (ActivityNotFoundException e) {
		} catch (NullPointerException e) {
		}
	}
	/**
	 * If the app has no "app_name" string, the id is 0 and getString throws
	 * Resources.NotFoundException.
	 */
	public static void app_launched(Activity ctx)
	{
		APP_TITLE   = ctx.getResources().getString(Tool.getResStringID(ctx, "app_name"));
		APP_PNAME   = ctx.getPackageName(); 
	}
	private static SharedPreferences.Editor getPrefsEditor(Context ctx)
	{
		// Every getter and setter uses this same file name in MODE_PRIVATE; renaming it in one
		// place would split the stored values.
		SharedPreferences prefs = ctx.getSharedPreferences("__", Context.MODE_PRIVATE);
		return prefs.edit();
	}
	public static void setBoolean(Context ctx,String key,boolean val)
	{
		SharedPreferences.Editor editor = getPrefsEditor(ctx);
		editor.putBoolean(key, val);
		// commit writes synchronously, so the calling thread waits for the disk write.
		editor.commit();
	}
	public static void delete(Context ctx,String key)
	{
		SharedPreferences.Editor editor = getPrefsEditor(ctx);
		editor.remove(key).commit();
	}
	public static void setInt(Context ctx,String key,int val)
	{
		SharedPreferences.Editor editor = getPrefsEditor(ctx);
		editor.putInt(key, val);
		editor.commit();
	}
	public static boolean getBoolean(Context ctx,String key,boolean defVal)
	{
		SharedPreferences prefs = ctx.getSharedPreferences("__", Context.MODE_PRIVATE);
		// Absent keys return defVal. A key stored under another type makes getBoolean throw
		// ClassCastException; the same holds for the other getters.
		if(prefs.contains(key))
		{
			return prefs.getBoolean(key, defVal);
		}
		else
			return defVal;
	}
	public static boolean isExist(Context ctx,String key)
	{
		SharedPreferences prefs = ctx.getSharedPreferences("__", Context.MODE_PRIVATE);
		return prefs.contains(key) ; 
	}

	public static int getInt(Context ctx,String key,int defVal)
	{
		SharedPreferences prefs = ctx.getSharedPreferences("__", Context.MODE_PRIVATE);
		if(prefs.contains(key))
		{
			return prefs.getInt(key, defVal);
		}
		else
			return defVal;
	}
	public static void setString(Context ctx,String key,String val)
	{
		SharedPreferences.Editor editor = getPrefsEditor(ctx);
		editor.putString(key, val);
		editor.commit();
	}
	public static void setLong(Context ctx,String key,long val)
	{
		SharedPreferences.Editor editor = getPrefsEditor(ctx);
		editor.putLong(key, val);
		editor.commit();
	}
	public static long getLong(Context ctx,String key,long defVal)
	{
		SharedPreferences prefs = ctx.getSharedPreferences("__", Context.MODE_PRIVATE);
		if(prefs.contains(key))
		{
			return prefs.getLong(key, defVal);
		}
		else
			return defVal;
	}

	public static String getString(Context ctx,String key,String defVal)
	{
		SharedPreferences prefs = ctx.getSharedPreferences("__", Context.MODE_PRIVATE);
		if(prefs.contains(key))
		{
			return prefs.getString(key, defVal);
		}
		else
			return defVal;
	}
	public static int getResidID(Context ctx,String name)
	{
		// getIdentifier returns 0 when no resource of that name and type exists, and callers
		// receive that 0 unchanged.
		return ctx.getResources().getIdentifier(name,"id",ctx.getPackageName());
	}
	public static int getResDrawableID(Context ctx,String name)
	{
		return ctx.getResources().getIdentifier(name,"drawable",ctx.getPackageName());
	}
	public static int getResStringID(Context ctx,String name)
	{
		return ctx.getResources().getIdentifier(name,"string",ctx.getPackageName());
	}
	public static int getResLayoutID(Context ctx,String name)
	{
		return ctx.getResources().getIdentifier(name,"layout",ctx.getPackageName());
	}
	public static boolean isAppInstalled(Context ctx,String packageName)
	{
		PackageManager pm = ctx.getPackageManager();
		boolean installed = false;
		try {
			// Whether the package is installed depends only on whether this call throws
			// NameNotFoundException.
			pm.getPackageInfo(packageName, PackageManager.GET_ACTIVITIES);
			installed = true;
		} catch (PackageManager.NameNotFoundException e) {
			installed = false;
		}
		return installed;
	}
	public static int getNetworkState(Context ctx)
	{
		ConnectivityManager manager = (ConnectivityManager)ctx.getSystemService(Context.CONNECTIVITY_SERVICE);
		// getNetworkInfo returns null on devices without that network type, hence the null checks
		// below.
		NetworkInfo gprs = manager.getNetworkInfo(ConnectivityManager.TYPE_MOBILE); 
		NetworkInfo wifi = manager.getNetworkInfo(ConnectivityManager.TYPE_WIFI);

		boolean gprsNet = false;
		boolean wifiNet = false;

		if (wifi!=null)
		{
			NetworkInfo.State networkState = wifi.getState() ; 
			// CONNECTING counts as connected. For example, wifi CONNECTING and mobile CONNECTED
			// gives NETWORN_WIFI.
			if (networkState == NetworkInfo.State.CONNECTED || networkState == NetworkInfo.State.CONNECTING)
				wifiNet = true;      
		}

		if (gprs!=null)
		{   
			NetworkInfo.State networkState = gprs.getState() ; 
			if (networkState == NetworkInfo.State.CONNECTED || networkState == NetworkInfo.State.CONNECTING)
				gprsNet = true;
		}

		if(wifiNet)
			return NETWORN_WIFI;
		else if(gprsNet)
			return NETWORN_MOBILE;
		else
			return NETWORN_NONE;
	}
	public static boolean isNetworkConnected(Context ctx)
	{
		int networkToConnect = getNetworkState(ctx);
		return networkToConnect != NETWORN_NONE;
	}
	
	/**
	 * Synchronized on the Tool class, so at most one download runs at a time. It does blocking
	 * network I/O, and Android throws NetworkOnMainThreadException if this runs on the main
	 * thread.
	 */
	public synchronized static Bitmap getBitmap(Context ctx, String url) {  
		Bitmap returnBitmap = null;
		Bitmap orgBitmap = null;

		URL myFileUrl = null;  
		try {  
			myFileUrl = new URL(url);  
		} catch (MalformedURLException e1) {  
			Log.v("decode","decode error url exception");
			// A malformed URL falls back to the bundled drawable "notifi_big_icon".
			return BitmapFactory.decodeResource(ctx.getResources(), Tool.getResDrawableID(ctx,"notifi_big_icon"));
		}  
		HttpURLConnection conn = null;
		InputStream is = null;
		try {  
			conn = (HttpURLConnection) myFileUrl.openConnection();  
			conn.setDoInput(true);  
			conn.connect();  
			is = conn.getInputStream();  
		    // getContentLength returns -1 when the server sends no length; the body is then not
		    // read and null is returned.
		    int length = conn.getContentLength();   
		    if(length >= 0) {  
		    	ByteArrayOutputStream imgData = new ByteArrayOutputStream();  
		        byte[] temp = new byte[512];  
		        int readLen = 0;  
		        int destPos = 0;  
		        // Reads in chunks of at most 512 bytes, never past the declared length, and stops
		        // early when read returns -1. For a length of 1200 it reads 512, 512 and then 176
		        // bytes.
		        while (destPos < length && (readLen = is.read(temp, 0, Math.min(temp.length, length - destPos))) > 0) {  
		        	imgData.write(temp, 0, readLen);  
		            destPos += readLen;  
		        }  
		        byte[] imgBytes = imgData.toByteArray();  
		        // decodeByteArray returns null when the bytes are not a decodable image, and that
		        // null is returned.
		        orgBitmap = BitmapFactory.decodeByteArray(imgBytes,0, imgBytes.length);  
		        Log.v("decode","decode success");
		        returnBitmap = orgBitmap;
			} 
		} catch (IOException e) {
			Log.v("decode","decode error io exception");
			returnBitmap = BitmapFactory.decodeResource(ctx.getResources(), Tool.getResDrawableID(ctx,"notifi_big_icon"));
		} finally {
			// The stream and connection are released whatever the outcome
			try {
				if (is != null)
					is.close();
			} catch (IOException e) {
			}
			// Runs for every outcome that opened a connection, including the IOException fallback.
			if (conn != null)
				conn.disconnect();
		}
		return returnBitmap;  
	}  	
	public static boolean isRated(Context ctx)
	{
		return getBoolean(ctx,DONT_SHOW_RATE,false);
	}

	public static void sendUmengEvent(Context ctx,String event,String label)
	{
		String default_value = "null";
		String thisversion = getString(ctx, "version", default_value);
		// The label gets the stored "version" suffix, or the literal "null" if none was stored.
		// For example, label "start" with version "1.2" sends "start_1.2".
		MobclickAgent.onEvent(ctx, event,label+"_"+thisversion);
	}
	/*
	 * start Google Play
	 */
	public static void startRate(Context ctx)
	{
		try {
			// The flag is set before the launch, so the prompt stays off even if no market app
			// exists and the exception below is swallowed.
			setBoolean(ctx,DONT_SHOW_RATE,true);
			Uri uri = Uri.parse("market://details?id=" + APP_PNAME);
			Intent goToMarket = new Intent(Intent.ACTION_VIEW, uri);
			ctx.startActivity(goToMarket);
		} catch (ActivityNotFoundException e) {

		} catch (NullPointerException e) {
		}
	}	
	public static boolean showRateDialogIfNecessary(final Activity activity )
	{
		// Returns false without showing anything when the app is already rated or offline. The
		// caller uses the return value to decide whether to exit on its own, because both buttons
		// here finish the activity.
		if(isRated(activity) || !isNetworkConnected(activity))
			return false;
		
		AlertDialog.Builder builder = new AlertDialog.Builder(activity);
		builder.setTitle(Tool.getResStringID(activity, "ad_exit_rate_title"));
		builder.setMessage(Tool.getResStringID(activity, "ad_exit_rate_msg"));
		// The positive button, labelled by "ad_exit_rate_cancel", declines. The negative button,
		// labelled by "ad_exit_rate_yes", opens the market. Both set DONT_SHOW_RATE.
		builder.setPositiveButton(Tool.getResStringID(activity, "ad_exit_rate_cancel"),
				new DialogInterface.OnClickListener() {                                    
					public void onClick(DialogInterface dialog, int which) {
						setBoolean(activity, DONT_SHOW_RATE, true);
						rateDialog.dismiss();
						activity.finish();
					}
				});
		builder.setNegativeButton(Tool.getResStringID(activity, "ad_exit_rate_yes"),
				new DialogInterface.OnClickListener() {                                    
					public void onClick(DialogInterface dialog, int which) {
						rateDialog.dismiss();
						setBoolean(activity, DONT_SHOW_RATE, true);
						startRate(activity);
						activity.finish();
					}
				});

		
		rateDialog = builder.create();
		// Only outside touches are blocked; the back key can still cancel the dialog, and then no
		// flag is written and the activity stays open.
		rateDialog.setCanceledOnTouchOutside(false);
		rateDialog.show();
		
		return true;
	}
	public static void showMoreApps(Activity activity)
	{
		// The "moreapp" config parameter decides the target; null or "" falls back to "default".
		String config = MobclickAgent.getConfigParams(activity, "moreapp");
		String pname_or_pubname = "default";
		if(config != null && !config.equals(""))
		{
			pname_or_pubname = config;	
		}
		// A value starting with "com." is treated as a package. If it is installed, the publisher
		// search opens; if not, that app's own store page opens.
		if(pname_or_pubname.startsWith("com."))
		{
			boolean installed = isAppInstalled(activity, pname_or_pubname);
			if(installed)
			{
				Tool.showAllMyApp(activity);
			}
			else
			{
				Tool.showApp(activity,pname_or_pubname,false);
			}
		}
		else
		{
			// "default" searches CommonConfig.PUB_NAME; any other value is used as the publisher
			// name.
			if(pname_or_pubname.equals("default"))
				Tool.showAllMyApp(activity);
			else
				Tool.showAllMyApp(activity, pname_or_pubname, false);
		}
	}
	/**
	 * Same checks and dialog as showRateDialogIfNecessary, but the activity is left open after
	 * either button.
	 */
	public static boolean showRateDialogIfNecessaryNoExit(final Activity activity )
	{
		if(isRated(activity) || !isNetworkConnected(activity) )
			return false;
		AlertDialog.Builder builder = new AlertDialog.Builder(activity);
		builder.setTitle(Tool.getResStringID(activity, "ad_exit_rate_title"));
		builder.setMessage(Tool.getResStringID(activity, "ad_exit_rate_msg"));
		builder.setPositiveButton(Tool.getResStringID(activity, "ad_exit_rate_cancel"),
				new DialogInterface.OnClickListener() {                                    
					public void onClick(DialogInterface dialog, int which) {
						setBoolean(activity, DONT_SHOW_RATE, true);
						rateDialog.dismiss();
					}
				});
		builder.setNegativeButton(Tool.getResStringID(activity, "ad_exit_rate_yes"),
				new DialogInterface.OnClickListener() {                                    
					public void onClick(DialogInterface dialog, int which) {
						rateDialog.dismiss();
						setBoolean(activity, DONT_SHOW_RATE, true);
						startRate(activity);
					}
				});

		
		rateDialog = builder.create();
		rateDialog.setCanceledOnTouchOutside(false);
		rateDialog.show();

        // getButton only returns the button after show(), so this must stay after it. The green
        // MULTIPLY filter tints the "yes" button's background.
        Button button = rateDialog.getButton(DialogInterface.BUTTON_NEGATIVE);
        button.getBackground().setColorFilter(Color.GREEN,PorterDuff.Mode.MULTIPLY);
		return true;
	}
}

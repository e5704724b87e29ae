/*
 * Turns Umeng push messages into a custom notification. onMessage parses the body extra as JSON
 * into a UMessage, records a click, then reads the action extra on a new thread: newapp promotes a
 * package that isn't installed, upgrade points at this app's market page, and open launches the
 * app. showNotification builds the RemoteViews layout, picks the tap target by style name and
 * posts the notification under one fixed id.
 */
package com.obdatra.game.lib;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.util.Log;
import android.widget.RemoteViews;

import com.umeng.message.UTrack;
import com.umeng.message.UmengBaseIntentService;
import com.umeng.message.entity.UMessage;

import java.util.Calendar;

import org.json.JSONObject;

public class MyPushIntentService extends UmengBaseIntentService {


    private static final String logTag = MyPushIntentService.class.getName(); 
    /**
     * Style names for showNotification: NEWAPP opens the market page of link_pkgName, OPENAPP
     * starts the app's own activity, and any other value leaves the notification without a tap
     * action.
     */
    public static final String NOTIF_NEWAPP = "notifi_newapp";
    public static final String NOTIF_OPENAPP = "notifi_openapp";
	/**
	 * 展示Notification
	 */
	public static void showNotification(Context context,Bitmap bitmap_icon,
			String nTitle, String nContent, String link_pkgName,String notificationStyleName) {

		if( CommonConfig.DEBUG ) Log.d(logTag,"show notifi pkg = " + link_pkgName+"; nContent = "+nContent+"; link_pkgName = "+link_pkgName+"; title = "+nTitle);

		Notification notification = new Notification();
		notification.icon = Tool.getResDrawableID(context,"ad_notification_icon_small");
		// Auto-cancel removes it when tapped; only-alert-once keeps updates under the same id from
		// alerting again.
		notification.flags |= Notification.FLAG_AUTO_CANCEL | Notification.FLAG_ONLY_ALERT_ONCE;
		// Day Or Night
		Calendar c = Calendar.getInstance();
		int hour = c.get(Calendar.HOUR_OF_DAY);// 获取小时

		// Sound plays only for hours 10 to 22: at 9:30 the hour is 9 and it stays silent, at 22:45
		// the hour is 22 and it plays, and from 23:00 it is silent again.
		if ((hour > 9) && (hour <= 22)) {// Day
			notification.defaults = Notification.DEFAULT_SOUND;
		}

		RemoteViews contentView = new RemoteViews(context.getPackageName(),
				Tool.getResLayoutID(context,"ad_notifi"));
		contentView.setImageViewBitmap(
				Tool.getResidID(context,"notif_icon"),
				bitmap_icon);
		contentView.setTextViewText(
				Tool.getResidID(context, "notif_title"),
				nTitle);
		contentView.setTextViewText(
				Tool.getResidID(context, "notif_des"),
				nContent);
		notification.contentView = contentView;
		notification.when = System.currentTimeMillis();
		if(notificationStyleName.equals(NOTIF_NEWAPP))
		{
			Intent intent = new Intent(Intent.ACTION_VIEW);
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
	        intent.setData(Uri
					.parse("market://details?id=" + link_pkgName));
	        notification.contentIntent = PendingIntent.getActivity(context, 0,
					intent, 0);
		}else if(notificationStyleName.equals(NOTIF_OPENAPP)){
			Intent intent = new Intent();
			// The activity class is the package name plus .UnityPlayerNativeActivity, e.g.
			// com.example.game.UnityPlayerNativeActivity.
			intent.setClassName(context.getPackageName(), context.getPackageName()+".UnityPlayerNativeActivity");
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
	        notification.contentIntent = PendingIntent.getActivity(context, 0,
					intent, 0);
		}
		 
		
		// The fixed id 8888 makes each new notification replace the previous one from this method.
		NotificationManager notificationManager = (NotificationManager) context
				.getSystemService(Context.NOTIFICATION_SERVICE);
		// Notify ID
		notificationManager.notify(8888, notification);
	}

	@Override
	protected void onMessage(Context context, Intent intent) {
		super.onMessage(context, intent);
		try {
			
			// The outer try covers only parsing and click tracking; exceptions inside the thread
			// are not caught here.
			String message = intent.getStringExtra("body");
            JSONObject json = new JSONObject(message);
            final UMessage msg = new UMessage(json);
            // The click is recorded when the message arrives, before any notification is shown or
            // tapped.
            UTrack.getInstance(context).trackMsgClick(msg);  
            // Building the notification, including Tool.getBitmap for the img value, runs on a new
            // thread instead of the thread onMessage runs on.
            new Thread(new Runnable(){
                public void run(){
                	

                    if (msg.extra != null) {
                    // A missing title, des or img leaves empty text or a null bitmap in the
                    // notification.
                    String link_pkgName = "";
        			String nTitle = "";
        			String nContent = "";
        			Bitmap bitmap_icon = null;
        				
                    if (msg.extra.containsKey("action")) {
                        // Unknown actions, or messages without an action, post nothing.
                        String action = msg.extra.get("action");
                        Log.d(logTag,"action = "+action);
                        if (action.equals("newapp")) {
                        	if (msg.extra.containsKey("pkg")) {
                        		link_pkgName = msg.extra.get("pkg");
                        	}
                        	
                        	// newapp is dropped when the package is already installed, so only
                        	// uninstalled apps are promoted.
                        	if(!Tool.isAppInstalled(context, link_pkgName))
            				{                        		
            					if (msg.extra.containsKey("title")) {
                            		nTitle = msg.extra.get("title");
                            	}
            					if (msg.extra.containsKey("des")) {
                            		nContent = msg.extra.get("des");
                            	}
            					if (msg.extra.containsKey("img")) {
            						bitmap_icon = Tool.getBitmap(context,msg.extra.get("img") );                        		
                            	}
            					showNotification(context.getApplicationContext(),bitmap_icon,nTitle,
                    					nContent, link_pkgName,NOTIF_NEWAPP);
            				}
                        }else if(action.equals("upgrade")){
                        	if (msg.extra.containsKey("title")) {
                        		nTitle = msg.extra.get("title");
                        	}
        					if (msg.extra.containsKey("des")) {
                        		nContent = msg.extra.get("des");
                        	}
        					bitmap_icon = BitmapFactory.decodeResource(context.getResources(), Tool.getResDrawableID(context,"app_icon"));
        					// getPackageName here is this service's own package, so tapping opens
        					// this app's market page.
        					showNotification(context.getApplicationContext(), bitmap_icon,
                					nTitle, nContent, getPackageName(),NOTIF_NEWAPP);
                        }else if(action.equals("open")){
                        	if (msg.extra.containsKey("title")) {
                        		nTitle = msg.extra.get("title");
                        	}
        					if (msg.extra.containsKey("des")) {
                        		nContent = msg.extra.get("des");
                        	}
        					// open uses the app icon and the OPENAPP style, so tapping launches
        					// this app instead of the market.
        					bitmap_icon = BitmapFactory.decodeResource(context.getResources(), Tool.getResDrawableID(context,"app_icon"));
        					showNotification(context.getApplicationContext(), bitmap_icon,
                					nTitle, nContent, getPackageName(),NOTIF_OPENAPP);
                        }
                    }
                    
                }}
            }).start();

		} catch (Exception e) {
			Log.e(logTag, e.getMessage());
		}

	}
}

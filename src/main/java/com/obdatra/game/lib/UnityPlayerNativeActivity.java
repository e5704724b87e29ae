/*
 * Single screen that wires the AD helper, push messaging, analytics and a FeatureView banner into
 * one activity. The static block sets the CommonConfig values when the class loads, before
 * onCreate builds AD or Tool reads PUB_NAME. Lifecycle callbacks forward to AD and the analytics
 * agent, the back key is routed to AD, and onClick maps buttons, resolved by resource name, to AD
 * handler messages or to banner visibility.
 */
package com.obdatra.game.lib;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.umeng.analytics.MobclickAgent;
import com.umeng.message.PushAgent;
import com.umeng.message.UmengRegistrar;

public class UnityPlayerNativeActivity extends Activity
{
	private AD ad;

	static {
		// These run once at class load, so every instance and the AD it creates see them.
		CommonConfig.SAVE_IMG_DIR = ".sysstudio9";
		CommonConfig.ADMOB_ENTER_AD_ID = "2558830610"; 
		CommonConfig.ADMOB_EXIT_AD_ID = "4035563817";
		CommonConfig.PUB_NAME = "CHANGEME"; // for More Apps
		CommonConfig.DEBUG = true;
	}

	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(Tool.getResLayoutID(this,"ad_demo_test"));
		// This must come before AD and any rate dialog, because it fills in Tool.APP_PNAME and
		// Tool.APP_TITLE.
		Tool.app_launched(this);
		ad = new AD(this,true,true);
		
		// The custom intent service is registered before onAppStart is reported.
		PushAgent mPushAgent = PushAgent.getInstance(this);
		mPushAgent.enable();
		/** just for umeng message custom handler **/
		mPushAgent.setPushIntentServiceClass(MyPushIntentService.class);
		PushAgent.getInstance(this).onAppStart();
		
		if(CommonConfig.DEBUG)
		{
			Log.v("MainActivity","umtoken = "+ UmengRegistrar.getRegistrationId(this));

		}
		//banner
		LinearLayout adContainer = new LinearLayout(this);
		adContainer.setOrientation(LinearLayout.VERTICAL);
		adContainer.setGravity(Gravity.TOP|Gravity.CENTER_HORIZONTAL);
		LinearLayout.LayoutParams fp = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.FILL_PARENT,LinearLayout.LayoutParams.WRAP_CONTENT);
		fp.gravity = Gravity.TOP|Gravity.CENTER_HORIZONTAL;
		// addContentView layers the container over the inflated layout, pinned top-centre, and the
		// FeatureView inside it is the banner that the show/hide buttons toggle.
		this.addContentView(adContainer, fp);

		ViewGroup.LayoutParams wp = new ViewGroup.LayoutParams(
				ViewGroup.LayoutParams.WRAP_CONTENT,ViewGroup.LayoutParams.WRAP_CONTENT);
		featureView = new FeatureView(this,null);
		adContainer.addView(featureView,wp);
	}
	private FeatureView featureView;
	@Override
	protected void onDestroy() {
    	// Per-instance teardown runs first, then the shared one, and super comes last.
    	ad.onDestroy();
    	AD.onDestroyAllOnce();
		super.onDestroy();
	}
	@Override
	public void onBackPressed() {
		// Back is not passed to super. AD handles SHOW_AD_EXIT and decides whether to exit.
		ad.getHandler().sendEmptyMessage(AD.SHOW_AD_EXIT);
	}
    @Override
    protected void onPause() {
		// Paired with the onResume calls below, so analytics sessions match what is visible on
		// screen.
		MobclickAgent.onPause(this);
		ad.onPause();
    	super.onPause();
    }
    
    @Override
    protected void onResume() {
    	super.onResume();
		MobclickAgent.onResume(this);
		ad.onResume();
    }
	public void onClick(View v)
	{
		// Ids are resolved by name on every click. A missing name gives 0, and a view that matches
		// no branch does nothing.
		int btn_show_enter_ad_dialog_id = Tool.getResidID(this, "btn_show_enter_ad_dialog");
		int btn_show_enter_ad_appwall_id = Tool.getResidID(this, "btn_show_enter_ad_appwall");
		int btn_show_banner_id = Tool.getResidID(this, "btn_show_banner");
		int btn_hide_banner_id = Tool.getResidID(this, "btn_hide_banner");
		int btn_enternextactivity_id = Tool.getResidID(this, "btn_enternextactivity");
		int btn_show_intersittial_id = Tool.getResidID(this, "btn_show_intersittial");
		int btn_show_ad_done_id = Tool.getResidID(this, "btn_show_ad_done");
		int btn_show_more_apps_id = Tool.getResidID(this, "btn_show_more_apps");
		int btn_show_fullscreen_id = Tool.getResidID(this, "btn_show_fullscreen");
		int btn_hide_fullscreen_id = Tool.getResidID(this, "btn_hide_fullscreen");
		if(v.getId() == btn_show_enter_ad_dialog_id)
		{
			ad.getHandler().sendEmptyMessage(AD.SHOW_AD_BEGIN_DIALOG);
		}
		else if(v.getId() == btn_show_enter_ad_appwall_id)
		{
			ad.getHandler().sendEmptyMessage(AD.SHOW_AD_BEGIN_APPWALL);
		}
		else if(v.getId() == btn_show_banner_id)
		{
			this.featureView.setVisibility(LinearLayout.VISIBLE);
		}
		else if(v.getId() == btn_hide_banner_id)
		{
			this.featureView.setVisibility(LinearLayout.GONE);
		}
		else if(v.getId() == btn_enternextactivity_id)
		{
			Intent it = new Intent();
			it.setClass(this, AD_TestActivity2.class);
            // Opens the second test screen with request code 1.
            this.startActivityForResult( it, 1);
		}
		else if(v.getId() == btn_show_more_apps_id)
		{
			ad.getHandler().sendEmptyMessage(AD.SHOW_MORE_APPS);
		}
		else if(v.getId() == btn_show_fullscreen_id)
		{
			ad.getHandler().sendEmptyMessage(AD.SHOW_FULLSCREEN);
		}
		else if(v.getId() == btn_hide_fullscreen_id)
		{
			ad.getHandler().sendEmptyMessage(AD.CLOSE_FULLSCREEN);
		}
	}
}

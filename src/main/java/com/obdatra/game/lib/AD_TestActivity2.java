/*
 * Demo activity that ties AD to its lifecycle. It creates AD with no begin ads and no exit
 * interstitial, forwards destroy, pause and resume, and hands the back press to AD's exit flow.
 */
package com.obdatra.game.lib;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;

import com.umeng.analytics.MobclickAgent;

public class AD_TestActivity2 extends Activity{
	private AD ad;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(Tool.getResLayoutID(this, "ad_demo_test"));
		ad = new AD(this, false, false);
		Tool.app_launched(this);
        MyAdFactory.showInterstitial(this,
        		MyAdFactory.createAdmobInterstitial(this, "", false, false),false);
    }

    public void onClick(View v) {
    }
    @Override
    protected void onDestroy() {
    	ad.onDestroy();
    	super.onDestroy();
    }
    @Override
    protected void onPause() {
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
    @Override 
    public void onBackPressed() {
    	// super is not called, so the activity leaves only when AD's exit flow calls exitApp.
    	ad.getHandler().sendEmptyMessage(AD.SHOW_AD_EXIT);
    }
}

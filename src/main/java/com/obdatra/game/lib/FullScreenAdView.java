/*
 * Shows one ad image as a full-screen overlay over the activity. The constructor inflates
 * "ad_fullscreen" and takes focus so the back key reaches this view. layoutImage fits and centres
 * the image inside 80% of the screen, sets the close region at its bottom-left corner and starts a
 * fade-in. show then raises the stored show count for the package and attaches the view. It must
 * run after layoutImage, because touches read closeRect. The "hasShowed" count and the
 * "hasclicked" flag written here are the same keys FsGameSource checks when it skips games.
 */
package com.obdatra.game.lib;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Rect;
import android.os.Handler;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.AlphaAnimation;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.Toast;

/**
 * FullScreen picture ad.
 * This view shows the ad image centered on screen with a fade-in.
 */

public final class FullScreenAdView extends FrameLayout {
	
	private FullScreenAdInfo info;
	private Activity activity;
	private DisplayMetrics dm;
	private Handler handler;
	
	private Bitmap image = null;
	private Rect closeRect;
	
	public FullScreenAdView(Activity act, final Handler h, FullScreenAdInfo info, Bitmap image) {
		super(act);
		
		LayoutInflater inflater = (LayoutInflater)act.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		int layoutRes = Tool.getResLayoutID(act, "ad_fullscreen");
		inflater.inflate(layoutRes, this);
		this.handler = h;
		this.activity = act;
		this.info = info;
		this.image = image;
		this.dm = new DisplayMetrics();
    	// These metrics are read again in layoutImage, so a size change between construction and
    	// layout is still picked up.
    	this.activity.getWindowManager().getDefaultDisplay().getMetrics(dm);
    	
    	// The view takes focus so onKeyDown and onKeyUp here receive the back key.
    	setFocusableInTouchMode(true);
		requestFocus();
	}
	
	private static boolean isInsideRect(MotionEvent ev, Rect rect) {
		// The comparisons are strict, so a touch exactly on an edge counts as outside.
		if (ev.getX() > rect.left && ev.getX() < rect.right && ev.getY() > rect.top
				&& ev.getY() < rect.bottom) {
			return true;
		} else {
			return false;
		}
	}
    
	/**
	 * 显示图片
	 */
	public final FullScreenAdView layoutImage() {
		// 配置图片
		Bitmap bit = image;
		ImageView imageView = (ImageView) findViewById(Tool.getResidID(activity, "fs_image"));
		activity.getWindowManager().getDefaultDisplay().getMetrics(dm);
		int screenWidth = dm.widthPixels;
        int screenHeight = dm.heightPixels;
        
        int viewWidth = (int) (screenWidth * 0.8);
        int viewHeight = (int) (screenHeight * 0.8);
        if (bit != null) {
        	imageView.setImageBitmap(bit);
            
            // Keeps the bitmap's aspect ratio inside the 80% box. Portrait 1000x2000 with a
            // 400x300 bitmap: the box is 800x1600, and 300*800/400 = 600 < 1600, so the image is
            // 800x600. Landscape 2000x1000: the box is 1600x800, and 1200 >= 800, so the width
            // becomes 800*400/300 = 1066 after integer division. With a null bitmap the box stays
            // full size.
            if (bit.getHeight()*viewWidth/bit.getWidth() >= viewHeight) {
            	// 按照视窗高度来算，宽度超标，就超标了吧，直接选取图片的最大高度
            	viewWidth = viewHeight * bit.getWidth() / bit.getHeight();
            } else {
            	viewHeight = bit.getHeight()*viewWidth/bit.getWidth();
            }
        }
        
        FrameLayout.LayoutParams imageParams = new FrameLayout.LayoutParams(viewWidth, viewHeight);
        // With TOP gravity, the two margins centre the image by hand.
        imageParams.gravity = Gravity.TOP;
        imageParams.leftMargin = (screenWidth - viewWidth) / 2;
        imageParams.topMargin = (screenHeight - viewHeight) / 2;
        imageView.setLayoutParams(imageParams);
        
        
        // In landscape the close region is a square of 13% of the image width; in portrait it is
        // 12.5% of the image height, anchored at the bottom-left. For a 800x600 image at left 100
        // and top 700, that gives (100, 1225, 175, 1300).
        if (dm.widthPixels > dm.heightPixels) {
        	closeRect = new Rect(imageParams.leftMargin, (int)(imageParams.topMargin + viewHeight - viewWidth*0.13f),
		              (int)(imageParams.leftMargin + viewWidth*0.13f), viewHeight+imageParams.topMargin);
        	
        } else {
        	closeRect = new Rect(imageParams.leftMargin, (int)(imageParams.topMargin + viewHeight - viewHeight*0.125f),
		              (int)(imageParams.leftMargin + (viewHeight*1) * 0.125f), viewHeight+imageParams.topMargin);
        }
        AlphaAnimation enter = new AlphaAnimation(0.0f,1.0f);
        enter.setInterpolator(new AccelerateInterpolator());
        enter.setDuration(250);
        startAnimation(enter);
        
        
        return this;
	}
	
	public final void show() {
		// The count goes up before the view is attached; FsGameSource.parseGame stops choosing the
		// package once this count reaches its configured "count".
		Tool.setInt(activity, "hasShowed" + info.pkg, FullScreenAdInfo.getShowCount(activity, info.pkg)+1);
		setVisibility(View.VISIBLE);
		Log.i("FullScreenLayout","show fs = " + info.pkg + "; showtime = " + FullScreenAdInfo.getShowCount(activity, info.pkg));
		
		activity.addContentView(FullScreenAdView.this, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.FILL_PARENT));
	}
	
	@Override
	public final boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			// The back press is consumed on key down so the activity does not handle it; the close
			// request is sent on key up.
			return true;
		} else {
			return super.onKeyDown(keyCode, event);
		}
	}
	
	@Override
    public final boolean onKeyUp(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
        	// CLOSE_FULLSCREEN asks the owner to close the ad.
        	handler.sendEmptyMessage(AD.CLOSE_FULLSCREEN);
        	return true;
        } else {
            return super.onKeyUp(keyCode, event);
        }
    }
    
    @Override
    public final boolean onTouchEvent(MotionEvent ev) {
        // Only the finger lifting acts, and every touch returns true, so no touch reaches the
        // views below the overlay.
        if (ev.getAction() == MotionEvent.ACTION_UP) {
            // closeRect is set only in layoutImage, so layoutImage must have run before any touch
            // arrives.
            if (isInsideRect(ev, closeRect)) {
            	// 关闭
            	handler.sendEmptyMessage(AD.CLOSE_FULLSCREEN);
            	Tool.sendUmengEvent(activity, "adcount", "fs_close_" + info.pkg);
            } else {
            	// 点开有货
            	Tool.setBoolean(activity, "hasclicked" + info.pkg, true);
            	try {
            		Tool.showApp(activity, info.pkg, false);
                	setVisibility(View.GONE);
                	handler.sendEmptyMessage(AD.CLOSE_FULLSCREEN);
                	Tool.sendUmengEvent(activity, "adcount", "fs_open_" + info.pkg);
                } catch (Exception e) {
                	Toast.makeText(activity, "Open Android Market Failed ... ", Toast.LENGTH_SHORT).show();
                }
            }
        } else if (CommonConfig.DEBUG && ev.getAction() == MotionEvent.ACTION_MOVE) {
            if (isInsideRect(ev, closeRect)) {
            	Log.v("FullScreenLayout", "in close rect");	
            } else {
            	Log.v("FullScreenLayout", "out close rect");	
            }
        }
        return true;
    }
}

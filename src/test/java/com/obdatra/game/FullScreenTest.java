/*
 * Checks which game showMyFullScreen picks from fs_v4, how its image is sized and placed, and each
 * way the ad closes. gameWith expands {img} to the fs.png URL on the test server, adds a featured
 * com.a and starts the game. show waits until Resources.fullScreen is set and returns it, and tap
 * sends a single ACTION_UP at a point and idles the looper. Per-package state is preset through
 * Tool under the hasclicked and hasShowed keys and read back with FullScreenAdInfo.
 */
package com.obdatra.game;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.util.DisplayMetrics;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.obdatra.game.lib.FullScreenAdInfo;
import com.obdatra.game.lib.FullScreenAdView;
import com.obdatra.game.lib.Resources;
import com.obdatra.game.lib.Tool;
import com.obdatra.game.mobile.racing.car.UnityPlayerNativeActivity;

import java.time.Duration;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

/**
 * The full-screen ad: showMyFullScreen picks a game from fs_v4 and shows its image.
 */
public class FullScreenTest extends AppTest {
	private UnityPlayerNativeActivity gameWith(String games) throws Exception {
		// {img} saves repeating the same image URL in every game entry.
		return game("{'fs_v4':{" + games.replace("{img}", "'img':'{server}/fs.png'") + "},"
				+ "'fea_apps_v3':{'adafterdialog':0,'showbeginadifnone':0,'data0':" + app("com.a") + "}}");
	}

	private static FullScreenAdView show(UnityPlayerNativeActivity game) {
		game.showMyFullScreen("");
		waitFor(() -> Resources.fullScreen != null);
		return Resources.fullScreen;
	}

	private static ImageView image() {
		return (ImageView) Resources.fullScreen.findViewById(Tool.getResidID(RuntimeEnvironment.getApplication(),
				"fs_image"));
	}

	private static void tap(float x, float y) {
		// Only an ACTION_UP is delivered, with no ACTION_DOWN before it, so the view has to act on
		// the up event alone.
		Resources.fullScreen.onTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, x, y, 0));
		shadowOf(Looper.getMainLooper()).idle();
	}

	@Test
	public void showsTheFirstEligibleGameAtEightyPercentAndATapOpensItsPage() throws Exception {
		png("fs.png", 400, 600);
		install("com.g0");
		Tool.setBoolean(app, "hasclickedcom.g1", true);
		Tool.setInt(app, "hasShowedcom.g2", 2);
		// Each earlier game is ruled out in a different way: g0 is installed, g1 was already
		// clicked, and g2 has been shown 2 times against a count of 2. g3 is the first one left,
		// and showing it records one show.
		UnityPlayerNativeActivity game = gameWith("'game0':{'pkg':'com.g0',{img},'count':5},'game1':{'pkg':'com.g1',{img},"
				+ "'count':5},'game2':{'pkg':'com.g2',{img},'count':2},'game3':{'pkg':'com.g3',{img},'count':2}");
		FullScreenAdView view = show(game);
		assertNotNull(view.getParent());
		assertEquals(1, FullScreenAdInfo.getShowCount(game, "com.g3"));
		DisplayMetrics dm = game.getResources().getDisplayMetrics();
		FrameLayout.LayoutParams lp = (FrameLayout.LayoutParams) image().getLayoutParams();
		// Worked example: on a screen 800 pixels high the image is 640 high and 640*400/600 = 426
		// wide, with its left margin centring it across the screen width.
		assertEquals((int) (dm.heightPixels * 0.8), lp.height);
		assertEquals(lp.height * 400 / 600, lp.width);
		assertEquals((dm.widthPixels - lp.width) / 2, lp.leftMargin);

		// A tap at the image's centre opens g3's store page, marks g3 as clicked and takes the
		// view off the screen.
		tap(lp.leftMargin + lp.width / 2, lp.topMargin + lp.height / 2);
		assertEquals("market://details?id=com.g3", nextStarted().getDataString());
		assertTrue(FullScreenAdInfo.isClicked(game, "com.g3"));
		assertNull(Resources.fullScreen);
		assertNull(view.getParent());
	}

	@Test
	public void closeSquareBackAndTwentySecondsCloseIt() throws Exception {
		png("fs.png", 400, 600);
		UnityPlayerNativeActivity game = gameWith("'game0':{'pkg':'com.g',{img},'count':5}");
		show(game);
		FrameLayout.LayoutParams lp = (FrameLayout.LayoutParams) image().getLayoutParams();
		// A point two pixels inside the image's bottom-left corner closes the ad without opening
		// any page.
		tap(lp.leftMargin + 2, lp.topMargin + lp.height - 2);
		assertNull(Resources.fullScreen);
		assertNull(nextStarted());

		show(game).dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
		shadowOf(Looper.getMainLooper()).idle();
		assertNull(Resources.fullScreen);
		// On the second show the image is read from the cache.
		assertTrue(logged("FullScreen", "Config - get Fs img from Cache"));

		show(game);
		// After 19 s the ad is still up, and at 20 s it closes itself.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(19));
		assertNotNull(Resources.fullScreen);
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		assertNull(Resources.fullScreen);
		// Three shows are counted, and none of them counts as a click, not even the corner tap.
		assertEquals(3, FullScreenAdInfo.getShowCount(game, "com.g"));
		assertFalse(FullScreenAdInfo.isClicked(game, "com.g"));
	}

	@Test
	public void landscapeShowsTheLImage() throws Exception {
		RuntimeEnvironment.setQualifiers("+land");
		// The config names fs.png, but only fs_l.png is served, so a landscape screen has to load
		// the _l image.
		png("fs_l.png", 600, 400);
		show(gameWith("'game0':{'pkg':'com.g',{img},'count':1}"));
		assertTrue(Resources.fullScreenImage.getWidth() > Resources.fullScreenImage.getHeight());
	}

	@Test
	public void nothingToShowFallsBackToTheAdmobStartAd() throws Exception {
		// no count, then an image that isn't there
		String[] configs = { "'game0':{'pkg':'com.g',{img}}", "'game0':{'pkg':'com.g',{img},'count':1}" };
		// The first config has no count, and the second names fs.png, which this test never
		// serves. Each one falls back to the AdMob start ad, one more show per case, and no
		// full-screen view appears.
		for (int i = 0; i < configs.length; i++) {
			UnityPlayerNativeActivity game = gameWith(configs[i]);
			game.showMyFullScreen("");
			int shown = i + 1;
			waitFor(() -> enterAdsShown() == shown);
			assertNull(Resources.fullScreen);
		}
	}
}

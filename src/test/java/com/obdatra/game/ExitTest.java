/*
 * Exercises the game's back handler for its main menu under different exit flags, exit entries and
 * full-screen states. The private game helper builds an exit_apps_list_v4 with mcore 0 and the
 * given apps, always features com.a, starts the game, and waits until notInstalledAds holds com.a
 * plus every exit app, so a back press sees the whole list. back calls showOnMainBackClick and
 * idles the main looper. click presses a button of the latest AlertDialog, and exitAdsShown counts
 * AdMob log lines that name the exit unit.
 */
package com.obdatra.game;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.os.Looper;

import com.obdatra.game.lib.AdManager;
import com.obdatra.game.lib.CommonConfig;
import com.obdatra.game.lib.Resources;
import com.obdatra.game.mobile.racing.car.UnityPlayerNativeActivity;

import java.time.Duration;
import java.util.Arrays;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

/**
 * Back on the game's main menu (showOnMainBackClick): the exit wall, the exit interstitial or
 * leaving.
 */
public class ExitTest extends AppTest {
	/** The game with com.a featured and the exit list of these flags and apps, loaded. */
	private UnityPlayerNativeActivity game(int afterDialog, int withDialog, String... exitPkgs) throws Exception {
		// mcore is always present and 0, so with all three keys there the exit entries join the
		// list.
		StringBuilder exit = new StringBuilder("{'adafterdialog':" + afterDialog + ",'showwithdialog':" + withDialog
				+ ",'mcore':0");
		for (int i = 0; i < exitPkgs.length; i++) {
			exit.append(",'data" + i + "':" + app(exitPkgs[i]));
		}
		UnityPlayerNativeActivity game = game("{'exit_apps_list_v4':" + exit + "},'fea_apps_v3':"
				+ "{'adafterdialog':0,'showbeginadifnone':0,'data0':" + app("com.a") + "}}");
		// With no exit apps this waits for com.a alone.
		waitFor(() -> AdManager.notInstalledAds.size() == 1 + exitPkgs.length);
		return game;
	}

	private static void back(UnityPlayerNativeActivity game) {
		game.showOnMainBackClick("");
		// Idling lets the dialog or the ad that the handler posts appear before the assertions.
		shadowOf(Looper.getMainLooper()).idle();
	}

	private static void click(int button) {
		((AlertDialog) ShadowDialog.getLatestDialog()).getButton(button).performClick();
		shadowOf(Looper.getMainLooper()).idle();
	}

	private static int exitAdsShown() {
		// Same log format as enterAdsShown, but for the exit unit under the publisher id.
		return count("AdMob", "interstitial shown: " + CommonConfig.ADMOB_PUBLISH_ID + "/"
				+ CommonConfig.ADMOB_EXIT_AD_ID);
	}

	@Test
	public void exitWallListsAppsNotInstalledAndExitLeavesThroughTheExitAd() throws Exception {
		UnityPlayerNativeActivity game = game(1, 0, "com.c");
		back(game);
		// The wall lists featured com.a and then exit app com.c, followed by the buttons Exit,
		// More and Cancel.
		assertEquals(Arrays.asList("Featured games", "com.a name", "com.a des", "com.c name", "com.c des", "Exit",
				"More", "Cancel"), dialogTexts());
		// With adafterdialog 1, Exit (the positive button) shows the exit interstitial once and
		// then finishes the game.
		click(AlertDialog.BUTTON_POSITIVE);
		assertEquals(1, exitAdsShown());
		assertTrue(game.isFinishing());
	}

	@Test
	public void exitWallCancelStaysAndMoreOpensMoreApps() throws Exception {
		UnityPlayerNativeActivity game = game(0, 0, "com.c");
		back(game);
		// Cancel (the negative button) only closes the wall; More (the neutral button) opens the
		// publisher search and the game keeps running.
		click(AlertDialog.BUTTON_NEGATIVE);
		assertTrue(dialogTexts().isEmpty());
		back(game);
		click(AlertDialog.BUTTON_NEUTRAL);
		assertEquals("market://search?q=pub:" + CommonConfig.PUB_NAME, nextStarted().getDataString());
		assertFalse(game.isFinishing());
	}

	@Test
	public void exitAdWithDialogFollowsTheWallAfterTwoAndAHalfSeconds() throws Exception {
		UnityPlayerNativeActivity game = game(0, 1);
		back(game);
		// showwithdialog 1 brings the exit ad 2500 ms after the wall opens: at 2400 ms none has
		// shown, and 100 ms later one has. The game is not finished.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2400));
		assertEquals(0, exitAdsShown());
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
		assertEquals(1, exitAdsShown());
		assertFalse(game.isFinishing());
	}

	@Test
	public void withNoListBackShowsTheExitAdOrLeaves() throws Exception {
		// no exit list: the flags alone decide
		config("{'exit_apps_list_v4':{'adafterdialog':1,'showwithdialog':0,'mcore':0},'fea_apps_v3':';'}");
		UnityPlayerNativeActivity game = start(UnityPlayerNativeActivity.class);
		// fea_apps_v3 is not an object, so there is no list and back has no wall to show; waiting
		// on the flag shows the config has been read.
		waitFor(() -> AdManager.exitAdAfterDialog);
		back(game);
		assertEquals(1, exitAdsShown());
		assertTrue(game.isFinishing());

		config("{'exit_apps_list_v4':{'adafterdialog':0,'showwithdialog':0,'mcore':0},'fea_apps_v3':';'}");
		game = start(UnityPlayerNativeActivity.class);
		// The first run left the flag true, so seeing it false shows the new config has arrived.
		waitFor(() -> !AdManager.exitAdAfterDialog);
		back(game);
		// The count is still one, so with adafterdialog 0 back finishes the game without another
		// exit ad.
		assertEquals(1, exitAdsShown());
		assertTrue(game.isFinishing());
	}

	@Test
	public void withNoConfigBackShowsTheExitAdAndOfflineLeaves() throws Exception {
		UnityPlayerNativeActivity game = start(UnityPlayerNativeActivity.class);
		// No config.json is written, so the fetch logs receive null; back still shows the exit ad
		// and leaves.
		waitFor(() -> logged("AD", "receive null!!"));
		back(game);
		assertEquals(1, exitAdsShown());
		assertTrue(game.isFinishing());

		game = start(UnityPlayerNativeActivity.class);
		offline();
		back(game);
		assertTrue(game.isFinishing());
		// When offline, back finishes the game at once, and the exit-ad count stays at one.
		assertEquals(1, exitAdsShown());
	}

	@Test
	public void backClosesTheFullScreenAdFirst() throws Exception {
		png("fs.png", 400, 600);
		UnityPlayerNativeActivity game = game("{'fs_v4':{'game0':{'pkg':'com.fs','img':'{server}/fs.png','count':1}},"
				+ "'fea_apps_v3':{'adafterdialog':0,'showbeginadifnone':0,'data0':" + app("com.a") + "}}");
		game.showMyFullScreen("");
		waitFor(() -> Resources.fullScreen != null);
		// With the full-screen ad up, back only closes it: no wall appears and the game keeps
		// running.
		back(game);
		assertNull(Resources.fullScreen);
		assertTrue(dialogTexts().isEmpty());
		assertFalse(game.isFinishing());
	}
}

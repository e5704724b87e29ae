/*
 * Tests the game's activity and the public methods its Unity scripts call, each of which takes a
 * string that is passed here as empty. The results are checked in three ways: views found in the
 * window by type with find, intents read from nextStarted, and log lines written under tags such
 * as Unity, AdMob, MobclickAgent and PushAgent, which AppTest's logged and count search.
 */
package com.obdatra.game;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;

import com.google.android.gms.ads.AdView;
import com.obdatra.game.lib.CommonConfig;
import com.obdatra.game.lib.FeatureView;
import com.obdatra.game.mobile.racing.car.UnityPlayerActivity;
import com.obdatra.game.mobile.racing.car.UnityPlayerNativeActivity;
import com.unity3d.player.UnityPlayer;

import java.time.Duration;
import java.util.Arrays;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

/**
 * The game's activity and the calls its Unity scripts make (CommunicatUnity).
 */
public class GameTest extends AppTest {
	/**
	 * Depth-first search in child order that also tests the view itself; it returns the first
	 * match, or null when none is found.
	 */
	private static <T extends View> T find(View view, Class<T> type) {
		if (type.isInstance(view)) {
			return type.cast(view);
		}
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				T found = find(((ViewGroup) view).getChildAt(i), type);
				if (found != null) {
					return found;
				}
			}
		}
		return null;
	}

	@Test
	public void startBuildsUnityViewAdsAndPushAndPassesTheLifecycleOn() throws Exception {
		// setup() takes the activity through create, start and resume.
		ActivityController<UnityPlayerActivity> controller = Robolectric.buildActivity(UnityPlayerActivity.class)
				.setup();
		View content = ((ViewGroup) controller.get().findViewById(android.R.id.content)).getChildAt(0);
		assertTrue(content instanceof UnityPlayer);
		// The feature banner exists but starts hidden, while the AdMob banner is in the window.
		assertEquals(View.GONE, find(controller.get().getWindow().getDecorView(), FeatureView.class).getVisibility());
		assertNotNull(find(controller.get().getWindow().getDecorView(), AdView.class));
		assertTrue(logged("PushAgent", "push enabled, service com.obdatra.game.lib.MyPushIntentService"));
		// logged matches by substring, so either received!! or receive null!! shows that the fetch
		// has ended.
		waitFor(() -> logged("AD", "receive"));

		// The rest of the lifecycle must reach the Unity player, the AdMob banner and
		// MobclickAgent, and each of them leaves a log line.
		controller.pause().stop().destroy();
		for (String[] call : new String[][] { { "Unity", "pause" }, { "Unity", "quit" }, { "AdMob", "banner pause" },
				{ "AdMob", "banner destroy" }, { "MobclickAgent", "pause " + GAME } }) {
			// The failure message names the tag and text that were not found.
			assertTrue(Arrays.toString(call), logged(call[0], call[1]));
		}
	}

	@Test
	public void admobBannerHidesAndShows() throws Exception {
		UnityPlayerNativeActivity game = start(UnityPlayerNativeActivity.class);
		AdView banner = find(game.getWindow().getDecorView(), AdView.class);
		game.hideAdmob("");
		assertEquals(View.GONE, banner.getVisibility());
		game.showAdmob("");
		assertEquals(View.VISIBLE, banner.getVisibility());
	}

	@Test
	public void interstitialsShowTheirAdUnitOrMobileCore() throws Exception {
		UnityPlayerNativeActivity game = start(UnityPlayerNativeActivity.class);
		game.showAdInterstitial("admob");
		game.showAdInterstitial("mobilecore");
		game.showAdInterstitial("other");
		game.showAdDone("");
		game.showAdBackToMain("");
		String unit = "interstitial shown: " + CommonConfig.ADMOB_PUBLISH_ID + "/";
		// Of the five calls, admob, other and showAdDone all use the done unit (three shows),
		// showAdBackToMain uses the return unit (one), and mobilecore goes to MobileCore instead.
		waitFor(() -> count("AdMob", unit + CommonConfig.ADMOB_DONE_AD_ID) == 3
				&& count("AdMob", unit + CommonConfig.ADMOB_RETURN_AD_ID) == 1);
		assertEquals(1, count("MobileCore", "interstitial shown: NOT_SET"));
	}

	@Test
	public void rateOpensThisGamesPageOnceAndNeverAgain() throws Exception {
		UnityPlayerNativeActivity game = start(UnityPlayerNativeActivity.class);
		game.showRate("");
		AlertDialog rate = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("Rate this game", shadowOf(rate).getTitle());
		// On this dialog the negative button is the one that opens this game's store page.
		rate.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("market://details?id=" + GAME, nextStarted().getDataString());
		game.showRate("");
		// After that, showRate opens no new dialog, so the latest one is still the first.
		assertSame(rate, ShadowAlertDialog.getLatestAlertDialog());
	}

	@Test
	public void rateDialogIsNotShownOfflineNorOnceDeclined() throws Exception {
		UnityPlayerNativeActivity game = start(UnityPlayerNativeActivity.class);
		offline();
		game.showRate("");
		// Offline, no dialog appears at all.
		assertNull(ShadowAlertDialog.getLatestAlertDialog());
		online();
		game.showRate("");
		AlertDialog rate = ShadowAlertDialog.getLatestAlertDialog();
		// The positive button declines: it starts nothing, and later calls show no new dialog.
		rate.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertNull(nextStarted());
		game.showRate("");
		assertSame(rate, ShadowAlertDialog.getLatestAlertDialog());
	}

	@Test
	public void shareOffersTheTitleAndStoreLink() throws Exception {
		start(UnityPlayerNativeActivity.class).share("");
		Intent chooser = nextStarted();
		assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
		// The chooser carries the send intent under EXTRA_INTENT.
		Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals("Racing Car", send.getStringExtra(Intent.EXTRA_SUBJECT));
		assertTrue(send.getStringExtra(Intent.EXTRA_TEXT).contains(
				"[Racing Car]") && send.getStringExtra(Intent.EXTRA_TEXT).contains("details?id=" + GAME));
	}

	@Test
	public void rateTimeMatchesTwoMinutesAfterTheLastResume() throws Exception {
		UnityPlayerNativeActivity game = start(UnityPlayerNativeActivity.class);
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(119));
		// Worked timing: at 119 s after the resume in start it is too early, and at 120 s the time
		// matches. recordPlayBegin then starts the two minutes over.
		assertFalse(UnityPlayerNativeActivity.showRateTimeMatch(game));
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		assertTrue(UnityPlayerNativeActivity.showRateTimeMatch(game));
		UnityPlayerNativeActivity.recordPlayBegin(game);
		assertFalse(UnityPlayerNativeActivity.showRateTimeMatch(game));
	}

	@Test
	public void featureBannerShowsTheFeaturedAppsInTurnAndOpensTheirPage() throws Exception {
		UnityPlayerNativeActivity game = game("{'fea_apps_v3':{'adafterdialog':0,'showbeginadifnone':0,'data0':"
				+ app("com.a") + ",'data1':" + app("com.b") + "}}");
		FeatureView banner = find(game.getWindow().getDecorView(), FeatureView.class);
		game.showFeatureView("");
		assertEquals(View.VISIBLE, banner.getVisibility());
		assertEquals(Arrays.asList("com.a name", "com.a des"), texts(banner));
		// light texts over the dark player view
		for (float luminance : bannerTextLuminance(banner)) {
			assertTrue(luminance > 0.4f);
		}
		// After nine seconds the banner shows com.b, and clicking it opens com.b's page.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(9));
		assertEquals(Arrays.asList("com.b name", "com.b des"), texts(banner));
		banner.performClick();
		assertEquals("market://details?id=com.b", nextStarted().getDataString());
		game.hideFeatureView("");
		assertEquals(View.GONE, banner.getVisibility());
	}

	@Test
	public void moreAppsFollowsTheMoreappConfig() throws Exception {
		install("com.installed");
		// PUB stands for CommonConfig.PUB_NAME
		String[][] cases = { { "'moreapp':'com.new'", "market://details?id=com.new" },
				{ "'moreapp':'com.installed'", "market://search?q=pub:PUB" },
				{ "'moreapp':'Other Studio'", "market://search?q=pub:Other Studio" },
				{ "'version':'1'", "market://search?q=pub:PUB" } };
		for (int i = 0; i < cases.length; i++) {
			config("{" + cases[i][0] + "}");
			UnityPlayerNativeActivity game = start(UnityPlayerNativeActivity.class);
			int received = i + 1;
			// Each new activity fetches the config once more, so the received count grows by one
			// per case.
			waitFor(() -> count("AD", "received!!") == received);
			game.showMoreMyApp("");
			shadowOf(Looper.getMainLooper()).idle();
			// The case's config text is the failure message, so a failure names its case.
			assertEquals(cases[i][0], cases[i][1].replace("PUB", CommonConfig.PUB_NAME), nextStarted().getDataString());
		}
	}
}

/*
 * Checks which start ad the game's activity shows for a given online config. Every config comes
 * from featured(). The ad_enter_v4 token picks the ad kind: the featured wall list, a single-app
 * dialog, or an AdMob, MobileCore or full-screen interstitial. Installed packages and the
 * "AlreadyShowedApp_Begin" record of apps already offered are skipped. When none are left and
 * showbeginadifnone is 1, the AdMob enter ad shows instead.
 */
package com.obdatra.game;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.os.Looper;
import android.widget.ListView;

import com.obdatra.game.lib.AdManager;
import com.obdatra.game.lib.Resources;
import com.obdatra.game.lib.Tool;

import java.util.Arrays;
import java.util.Collections;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

/**
 * The game's start ad: the featured list from the online config, then what ad_enter_v4 asks for.
 */
public class StartAdTest extends AppTest {
	/** A config of these members, with the featured apps and the start ad asked for. */
	private String featured(String enterAd, int ifNone, String members, String... pkgs) throws Exception {
		// Extra members go before ad_enter_v4. So featured("admob", 0, "", "com.a") gives
		// {'version':'3','ad_enter_v4':'admob','fea_apps_v3':{'adafterdialog':0,'showbeginadifnone':0,'data0':...}}.
		StringBuilder json = new StringBuilder("{'version':'3'," + members + "'ad_enter_v4':'" + enterAd
				+ "','fea_apps_v3':{'adafterdialog':0,'showbeginadifnone':" + ifNone);
		// Each package becomes dataN with N its index, duplicates kept: com.a, com.installed,
		// com.a, com.b give data0 to data3.
		for (int i = 0; i < pkgs.length; i++) {
			json.append(",'data" + i + "':" + app(pkgs[i]));
		}
		// Closes fea_apps_v3 and then the outer object.
		return json + "}}";
	}

	@Test
	public void startWallListsTheFeaturedAppsNotInstalledThenTheExitListLoads() throws Exception {
		install("com.installed");
		config(featured("myad_wall", 0, "'exit_apps_list_v4':{'adafterdialog':0,'showwithdialog':0,'mcore':0,"
				+ "'data0':" + app("com.c") + "},", "com.a", "com.installed", "com.a", "com.b"));
		start(com.obdatra.game.mobile.racing.car.UnityPlayerNativeActivity.class);
		waitForFeaturedList();
		// Of the four entries, the installed package and the repeated com.a drop out, so only
		// com.a and com.b are listed.
		assertEquals(Arrays.asList("Featured games", "com.a name", "com.a des", "com.b name", "com.b des", "Close"),
				dialogTexts());
		assertTrue(logged("MobclickAgent", "event adcount: enterwall_show_com.b_3"));
		ListView list = (ListView) ShadowDialog.getLatestDialog().findViewById(Tool.getResidID(app, "ad_list"));
		// Child 1 is com.b, so the click must open its market page.
		list.getChildAt(1).performClick();
		assertEquals("market://details?id=com.b", nextStarted().getDataString());
		// Two featured apps plus com.c from the exit list make three, and com.c comes last, at
		// index 2.
		waitFor(() -> AdManager.notInstalledAds.size() == 3);
		assertEquals("com.c", AdManager.notInstalledAds.get(2).packageName);
	}

	@Test
	public void enterAdTokensPickTheAds() throws Exception {
		png("fs.png", 400, 600);
		// A "Get" case expects the featured dialog. The separator-only tokens expect nothing. The
		// other labels name the ad kind and are checked only in the totals after the loop.
		String[][] cases = { { "myad_wall;myad_dialog", "Get" }, { ";", null }, { "\uff1b", null },
				{ "admob", "AdMob" }, { "mcore", "MobileCore" }, { "myad_fs", "FullScreen" } };
		for (String[] c : cases) {
			ShadowDialog.reset();
			// Clearing the shown-apps record keeps com.a from being skipped in later cases, as the
			// next test shows it would be.
			Tool.setString(app, "AlreadyShowedApp_Begin", "");
			game(featured(c[0], 0, "'fs_v4':{'game0':{'pkg':'com.fs','img':'{server}/fs.png','count':1}},", "com.a",
					"com.b"));
			if ("Get".equals(c[1])) {
				assertEquals(c[0], Arrays.asList("com.a name", "com.a des", "Get", "Later"), dialogTexts());
			} else {
				assertEquals(c[0], Collections.emptyList(), dialogTexts());
			}
		}
		// The full-screen ad is set only after fs.png was fetched, so the test waits for it.
		waitFor(() -> Resources.fullScreen != null);
		// Of the six cases, only admob should show the enter ad.
		assertEquals(1, enterAdsShown());
		assertEquals(1, count("MobileCore", "interstitial shown: BUTTON_CLICK"));
	}

	@Test
	public void startDialogSkipsAppsAlreadyShownThenFallsBackToAdmob() throws Exception {
		String config = featured("myad_dialog", 1, "", "com.a", "com.b");
		game(config);
		AlertDialog first = (AlertDialog) ShadowDialog.getLatestDialog();
		// The positive button ("Get") opens com.a. Idling runs the posted work so the started
		// intent exists.
		first.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("market://details?id=com.a", nextStarted().getDataString());
		// com.a is now recorded as shown, so this run offers com.b.
		game(config);
		assertEquals("com.b name", dialogTexts().get(0));
		// Both apps were shown and showbeginadifnone is 1, so the third run falls back to the
		// enter ad.
		game(config);
		assertEquals(1, enterAdsShown());
	}

	@Test
	public void startWallOfOneAppShowsItsDialogAndOfNoneTheAdmobAd() throws Exception {
		// The record is a ";"-led list, here naming com.a.
		Tool.setString(app, "AlreadyShowedApp_Begin", ";com.a");
		game(featured("myad_wall", 1, "", "com.a"));
		// A wall of one app still shows its dialog, even though com.a is in the record.
		assertEquals("com.a name", dialogTexts().get(0));
		install("com.a");
		game(featured("myad_wall", 1, "", "com.a"));
		// With com.a installed, no app remains, so the enter ad shows once.
		assertEquals(1, enterAdsShown());
	}

	@Test
	public void configNeverReceivedShowsTheAdmobStartAdOnce() throws Exception {
		// No config is set, so none is ever received.
		start(com.obdatra.game.mobile.racing.car.UnityPlayerNativeActivity.class);
		waitFor(() -> enterAdsShown() == 1);
		// Running queued work makes a second show visible if one happened, so the count of exactly
		// one is meaningful.
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(1, count("AdMob", "interstitial shown"));
	}
}

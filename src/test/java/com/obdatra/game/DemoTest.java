/*
 * Drives the demo activity from the lib package through its buttons and checks the dialogs,
 * banner, started intents and full-screen ad these lead to, then the second screen
 * AD_TestActivity2. click looks up a button by resource name through Tool.getResidID, and it idles
 * the main looper so posted work runs before the assertions. find reaches the feature banner as
 * the parent of its banner_image view. windowShown replays the window being hidden or shown, which
 * is how the banner gets to react to a change in connectivity.
 */
package com.obdatra.game;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;

import com.obdatra.game.lib.AD_TestActivity2;
import com.obdatra.game.lib.AdManager;
import com.obdatra.game.lib.CommonConfig;
import com.obdatra.game.lib.FeatureView;
import com.obdatra.game.lib.Resources;
import com.obdatra.game.lib.Tool;
import com.obdatra.game.lib.UnityPlayerNativeActivity;

import java.time.Duration;
import java.util.Arrays;

import org.junit.Test;
import org.robolectric.Robolectric;

/**
 * The library's demo screen and the second screen it opens.
 */
public class DemoTest extends AppTest {
	private static void click(Activity activity, String button) {
		activity.findViewById(Tool.getResidID(activity, button)).performClick();
		shadowOf(Looper.getMainLooper()).idle();
	}

	@Test
	public void demoButtonsDriveTheAdsAndBackOpensTheExitWall() throws Exception {
		png("fs.png", 400, 600);
		// fea_apps_v3 features com.a and com.b. fs_v4 offers one game whose 400x600 image is
		// served. The exit flags are all 0, and the exit list has no entries.
		config("{'ad_enter_v4':';','exit_apps_list_v4':{'adafterdialog':0,'showwithdialog':0,'mcore':0},'fs_v4':{'game0':{'pkg':'com.fs','img':'{server}/fs.png','count':2}},"
				+ "'fea_apps_v3':{'adafterdialog':0,'showbeginadifnone':0,'data0':" + app("com.a") + ",'data1':"
				+ app("com.b") + "}}");
		UnityPlayerNativeActivity demo = start(UnityPlayerNativeActivity.class);
		waitForFeaturedList();
		// With both start flags at 0, loading the list must not open a dialog.
		assertTrue(dialogTexts().isEmpty());

		click(demo, "btn_show_enter_ad_dialog");
		// The enter dialog opens on the first featured app's title.
		assertEquals("com.a name", dialogTexts().get(0));
		click(demo, "btn_show_enter_ad_appwall");
		// The wall shows a heading, then each app's name and description in list order, then
		// Close.
		assertEquals(Arrays.asList("Featured games", "com.a name", "com.a des", "com.b name", "com.b des", "Close"),
				dialogTexts());

		View banner = demo.findViewById(android.R.id.content).getRootView();
		click(demo, "btn_hide_banner");
		assertEquals(View.GONE, find(banner).getVisibility());
		click(demo, "btn_show_banner");
		assertEquals(View.VISIBLE, find(banner).getVisibility());
		// dark texts on the demo's light theme
		for (float luminance : bannerTextLuminance(find(banner))) {
			assertTrue(luminance < 0.3f);
		}

		click(demo, "btn_enternextactivity");
		assertEquals(AD_TestActivity2.class.getName(), nextStarted().getComponent().getClassName());
		click(demo, "btn_show_more_apps");
		// With no moreapp value in this config, More apps searches the store for the publisher
		// name.
		assertEquals("market://search?q=pub:" + CommonConfig.PUB_NAME, nextStarted().getDataString());

		click(demo, "btn_show_fullscreen");
		// The full-screen view appears asynchronously, so the test waits for Resources.fullScreen
		// before hiding it.
		waitFor(() -> Resources.fullScreen != null);
		click(demo, "btn_hide_fullscreen");
		assertNull(Resources.fullScreen);

		// The exit list has no entries of its own, so it fills with the two featured apps; back is
		// pressed only once both are there.
		waitFor(() -> AdManager.notInstalledAds.size() == 2);
		demo.onBackPressed();
		shadowOf(Looper.getMainLooper()).idle();
		// An Exit text among the dialog's texts marks the exit wall.
		assertTrue(dialogTexts().contains("Exit"));
	}

	@Test
	public void bannerHiddenOfflineComesBackWithTheNetwork() throws Exception {
		config("{'ad_enter_v4':';','fea_apps_v3':{'adafterdialog':0,'showbeginadifnone':0,'data0':" + app("com.a")
				+ ",'data1':" + app("com.b") + "}}");
		View root = start(UnityPlayerNativeActivity.class).findViewById(android.R.id.content).getRootView();
		waitForFeaturedList();
		// Connectivity changes take effect only when the window is shown again, so each change is
		// followed by a hide and a show.
		offline();
		// the user leaves the demo screen and comes back, offline then online
		windowShown(root, false);
		windowShown(root, true);
		assertEquals(View.GONE, find(root).getVisibility());
		online();
		windowShown(root, false);
		windowShown(root, true);
		assertEquals(View.VISIBLE, find(root).getVisibility());
		// Nine seconds of looper time advance the rotation by one app, from com.a to com.b.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(9));
		assertEquals(Arrays.asList("com.b name", "com.b des"), texts(find(root)));
	}

	/** The window manager showing or hiding the window. */
	private static void windowShown(View root, boolean shown) {
		// Calls the view root's app-visibility dispatch directly, then idles so that whatever the
		// banner posts in response runs.
		root.getViewRootImpl().dispatchAppVisibility(shown);
		shadowOf(Looper.getMainLooper()).idle();
	}

	private static FeatureView find(View root) {
		// The banner is found as the parent of the banner_image view, which is located by resource
		// name.
		return (FeatureView) root.findViewById(Tool.getResidID(root.getContext(), "banner_image")).getParent();
	}

	@Test
	public void secondScreenAsksForAnInterstitialOnlyAndBackLeaves() throws Exception {
		// fea_apps_v3 is not an object here, so there is no featured list; the wait only checks
		// that the config arrived.
		config("{'fea_apps_v3':';'}");
		UnityPlayerNativeActivity demo = start(UnityPlayerNativeActivity.class);
		waitFor(() -> count("AD", "received!!") == 1);
		click(demo, "btn_enternextactivity");
		Intent next = nextStarted();
		// The recorded intent is replayed to build the second screen, which then runs its own
		// load, taking the log count to 2.
		AD_TestActivity2 second = Robolectric.buildActivity(AD_TestActivity2.class, next).setup().get();
		waitFor(() -> count("AD", "OK!!Featured List loaded") == 2);
		// The second screen asks MyAdFactory for an ad that is not loaded, and in this whole run
		// no AdMob interstitial is shown.
		assertTrue(logged("com.obdatra.game.lib.MyAdFactory", "adcp is not loaded"));
		assertFalse(second.isFinishing());
		second.onBackPressed();
		shadowOf(Looper.getMainLooper()).idle();
		// Back finishes the second screen without any ad.
		assertTrue(second.isFinishing());
		assertEquals(0, count("AdMob", "interstitial shown"));
	}
}

/*
 * Feeds AdManager's two loaders JSON built from app entries and checks which packages end up in
 * its static lists and which flags it sets. Each entry's icon is served by the web server that
 * AppTest sets up, and AppTest resets AdManager before every test, so each case starts from empty
 * lists. enter runs loadEnterAds with the test's activity and a main-looper handler, then reads
 * AdManager.loadedAds back as package names. The exit list is loaded on top of an earlier enter
 * load and is read from notInstalledAds.
 */
package com.obdatra.game;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

import com.obdatra.game.lib.AdItem;
import com.obdatra.game.lib.AdManager;
import com.obdatra.game.lib.CommonConfig;
import com.obdatra.game.lib.FeatureView;
import com.obdatra.game.lib.ImageCache;

import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;

/**
 * AdManager's featured and exit lists, as loaded from their online config values.
 */
public class AdManagerTest extends AppTest {
	private Activity activity;

	@Before
	public void activity() {
		// A fully set-up activity is the context passed to both loaders in every test.
		activity = Robolectric.buildActivity(Activity.class).setup().get();
	}

	/**
	 * The list is read right after the call, so the test relies on loadEnterAds having filled
	 * loadedAds before it returns; work posted to the handler runs only when the main looper is
	 * idled.
	 */
	private List<String> enter(String config) {
		AdManager.getInstance().loadEnterAds(activity, json(config), new Handler(Looper.getMainLooper()));
		return packages(AdManager.loadedAds);
	}

	/**
	 * Keeps list order, so the assertions check both which apps stayed and in what order.
	 */
	private static List<String> packages(List<AdItem> ads) {
		List<String> packages = new ArrayList<String>();
		for (AdItem ad : ads) {
			packages.add(ad.packageName);
		}
		return packages;
	}

	@Test
	public void aMissingFlagLeavesTheListEmptyButEndsTheLoad() throws Exception {
		// Each config lacks one of the two start flags, and either gap leaves the list empty even
		// with a valid data0.
		assertEquals(Collections.emptyList(), enter("{'showbeginadifnone':1,'data0':" + app("com.a") + "}"));
		assertEquals(Collections.emptyList(), enter("{'adafterdialog':1,'data0':" + app("com.a") + "}"));
		// The load still counts as finished when the list is left empty.
		assertTrue(AdManager.enterAdLoaded);
	}

	@Test
	public void installedRepeatedImagelessAndPastData9AppsAreDropped() throws Exception {
		install("com.installed");
		String noImage = app("com.noimage").replace("com.noimage.png", "missing.png");
		// Worked case: data0 com.a is kept; data1 repeats com.a and is dropped; data2 is
		// installed; data3's img names a file that is never served; data9 com.y is kept; data10
		// com.z lies past data9. The result is com.a, com.y.
		assertEquals(Arrays.asList("com.a", "com.y"), enter("{'adafterdialog':1,'showbeginadifnone':1,'data0':"
				+ app("com.a") + ",'data1':" + app("com.a").replace("com.a name", "again") + ",'data2':"
				+ app("com.installed") + ",'data3':" + noImage + ",'data9':" + app("com.y") + ",'data10':"
				+ app("com.z") + "}"));
		// The duplicate does not overwrite the title of the first com.a entry.
		assertEquals("com.a name", AdManager.loadedAds.get(0).title);
		assertTrue(AdManager.enterAdAfterDialog && AdManager.enterAdIfNone);
	}

	@Test
	public void exitListFollowsTheEnterAdsAndNeedsAllThreeFlags() throws Exception {
		enter("{'adafterdialog':0,'showbeginadifnone':0,'data0':" + app("com.a") + "}");
		String exit = "{'adafterdialog':1,'showwithdialog':0,'mcore':1,'data0':" + app("com.a") + ",'data1':"
				+ app("com.c") + "}";
		// With adafterdialog, showwithdialog and mcore all present, the exit entries follow the
		// featured com.a. com.a appears in both lists but is listed once, giving com.a then com.c.
		AdManager.getInstance().loadNotInstalledAds(activity, json(exit));
		assertEquals(Arrays.asList("com.a", "com.c"), packages(AdManager.notInstalledAds));
		// mcore 1 sets mobileCoreDisabled, while showwithdialog 0 leaves exitAdWithDialog false.
		assertTrue(AdManager.exitAdAfterDialog && AdManager.mobileCoreDisabled);
		assertFalse(AdManager.exitAdWithDialog);

		// Dropping only the mcore key leaves just the featured com.a, even though the other two
		// flags are still present.
		AdManager.getInstance().loadNotInstalledAds(activity, json(exit.replace("'mcore':1,", "")));
		assertEquals(Arrays.asList("com.a"), packages(AdManager.notInstalledAds));
	}

	@Test
	public void withNoNetworkThePreviousListStays() throws Exception {
		enter("{'adafterdialog':0,'showbeginadifnone':0,'data0':" + app("com.a") + "}");
		// offline() clears both the mobile and the Wi-Fi network info, so the next load keeps
		// com.a rather than switching to com.b.
		offline();
		assertEquals(Arrays.asList("com.a"), enter("{'adafterdialog':0,'showbeginadifnone':0,'data0':" + app("com.b")
				+ "}"));
	}

	@Test
	public void iconsComeFromTheBundledDrawableThenTheCacheThenTheNetwork() throws Exception {
		// HAS_DRAWABLE_ICON_PKGS is static, so it is saved here and restored in finally to keep
		// later tests unaffected.
		String[] bundled = CommonConfig.HAS_DRAWABLE_ICON_PKGS;
		CommonConfig.HAS_DRAWABLE_ICON_PKGS = new String[] { "app.icon" };
		try {
			// Seeds the cache under a cached.png URL that the server never serves, so com.cached
			// can only get its icon from the cache.
			ImageCache.getInstance(activity).saveImage(server.url("/cached.png"),
					Files.readAllBytes(Paths.get("stubs/web/fs/motorider_l.png")));
			// app.icon points at an unserved none.png and com.net at its served icon, so each icon
			// has only one possible source.
			enter("{'adafterdialog':0,'showbeginadifnone':0,'data0':"
					+ app("app.icon").replace("app.icon.png", "none.png") + ",'data1':"
					+ app("com.cached").replace("com.cached.png", "cached.png") + ",'data2':" + app("com.net") + "}");
		} finally {
			CommonConfig.HAS_DRAWABLE_ICON_PKGS = bundled;
		}
		// The widths tell the sources apart: 48 comes from the bundled drawable, 600 from the
		// cached file and 96 from the download. The download is also written to the cache.
		assertEquals(48, AdManager.loadedAds.get(0).image.getWidth());
		assertEquals(600, AdManager.loadedAds.get(1).image.getWidth());
		assertEquals(96, AdManager.loadedAds.get(2).image.getWidth());
		assertTrue(ImageCache.getInstance(activity).hasImage(server.url("/com.net.png")));
	}

	@Test
	public void featureRotationWrapsAround() throws Exception {
		// With two apps, first gives com.a, next gives com.b, and next again wraps back to com.a.
		enter("{'adafterdialog':0,'showbeginadifnone':0,'data0':" + app("com.a") + ",'data1':" + app("com.b") + "}");
		FeatureView view = new FeatureView(activity, null);
		assertEquals("com.a", AdManager.getFirstAd(view).packageName);
		assertEquals("com.b", AdManager.getNextAd(view).packageName);
		assertEquals("com.a", AdManager.getNextAd(view).packageName);
	}
}

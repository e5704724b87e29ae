package com.obdatra.game;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.graphics.Color;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.obdatra.game.lib.AdManager;
import com.obdatra.game.lib.CommonConfig;
import com.obdatra.game.lib.ImageCache;
import com.obdatra.game.lib.Resources;
import com.obdatra.game.lib.Tool;
import com.obdatra.game.mobile.racing.car.UnityPlayerNativeActivity;
import com.obdatra.game.server.WebServer;

import java.io.File;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowNetworkInfo;

/**
 * Serves each test's own online config and images from the web server stand-in, and waits for
 * the code's own threads by what they leave behind.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {
	public static final String GAME = "com.obdatra.game.mobile.racing.car";

	@Rule
	public TemporaryFolder web = new TemporaryFolder();
	protected WebServer server;
	protected Application app;

	@Before
	public void serve() throws Exception {
		app = RuntimeEnvironment.getApplication();
		server = new WebServer(web.getRoot(), 0);
		// Points the online config at this test's own server.
		System.setProperty("umeng.onlineconfig.url", server.url("/config.json"));
		// the library's process-wide state, as a new process has it
		AdManager.reset();
		AdManager.enterAdAfterDialog = AdManager.enterAdIfNone = false;
		AdManager.exitAdAfterDialog = AdManager.exitAdWithDialog = AdManager.mobileCoreDisabled = false;
		Resources.fullScreen = null;
		Resources.fullScreenImage = null;
		// ImageCache keeps its instance in a private static field; clearing it stops one test's
		// cache from carrying into the next.
		Field cache = ImageCache.class.getDeclaredField("instance");
		cache.setAccessible(true);
		cache.set(null, null);
	}

	@After
	public void stop() {
		server.stop();
	}

	/** JSON written with single quotes; {server} stands for the server's address. */
	protected String json(String text) {
		// Only quotes and {server} are replaced, so a value cannot itself hold a single quote.
		return text.replace('\'', '"').replace("{server}", server.url(""));
	}

	/** Serves the online config. */
	protected void config(String text) throws Exception {
		file("config.json", json(text).getBytes("UTF-8"));
	}

	/** Serves a placeholder PNG of the given size under name. */
	protected void png(String name, int width, int height) throws Exception {
		// The shape only picks the file: wider gives the landscape image, higher the portrait one,
		// equal the square icon. Each file keeps its own size.
		String source = width > height ? "stubs/web/fs/motorider_l.png"
				: width < height ? "stubs/web/fs/motorider.png" : "stubs/web/icons/motorider.png";
		file(name, Files.readAllBytes(Paths.get(source)));
	}

	protected void file(String name, byte[] data) throws Exception {
		File file = new File(web.getRoot(), name);
		// Parent folders are made so a name may contain a slash.
		file.getParentFile().mkdirs();
		Files.write(file.toPath(), data);
	}

	/** One featured app entry, its icon served as pkg.png. */
	protected String app(String pkg) throws Exception {
		// The icon is served as pkg.png, so renaming it in the returned text points the entry at
		// an image that may not exist.
		png(pkg + ".png", 96, 96);
		return "{'name':'" + pkg + " name','des':'" + pkg + " des','pkg':'" + pkg
				+ "','img':'{server}/" + pkg + ".png','ok':'Get','cancel':'Later'}";
	}

	protected <T extends Activity> T start(Class<T> type) {
		return Robolectric.buildActivity(type).setup().get();
	}

	/** Runs the main looper until the condition holds; fails after ten seconds. */
	protected static void waitFor(BooleanSupplier condition) {
		// Ten seconds in nanoseconds; nanoTime is used because it never jumps with the wall clock.
		long end = System.nanoTime() + 10_000_000_000L;
		while (true) {
			// Each round runs what the library's threads posted to the main looper; the sleep
			// gives those threads time to get further.
			shadowOf(Looper.getMainLooper()).idle();
			if (condition.getAsBoolean()) {
				return;
			}
			// Checked only after the condition, so a condition that already holds never times out.
			assertTrue("timed out", System.nanoTime() < end);
			try {
				Thread.sleep(10);
			} catch (InterruptedException e) {
				throw new AssertionError(e);
			}
		}
	}

	/** Waits until the featured list came and the start ad it asks for is posted. */
	protected static void waitForFeaturedList() {
		// Any earlier matching line satisfies this, so a second load in one test needs the count
		// kept by game().
		waitFor(() -> logged("AD", "OK!!Featured List loaded"));
	}

	protected static boolean logged(String tag, String text) {
		for (ShadowLog.LogItem item : ShadowLog.getLogsForTag(tag)) {
			if (item.msg.contains(text)) {
				return true;
			}
		}
		return false;
	}

	protected static int count(String tag, String text) {
		int n = 0;
		for (ShadowLog.LogItem item : ShadowLog.getLogsForTag(tag)) {
			if (item.msg.contains(text)) {
				n++;
			}
		}
		return n;
	}

	/** How often the AdMob start interstitial was shown. */
	protected static int enterAdsShown() {
		// Matches the publish id and enter unit, so other interstitials are not counted.
		return count("AdMob", "interstitial shown: " + CommonConfig.ADMOB_PUBLISH_ID + "/"
				+ CommonConfig.ADMOB_ENTER_AD_ID);
	}

	protected Intent nextStarted() {
		return shadowOf(app).getNextStartedActivity();
	}

	protected void install(String pkg) {
		PackageInfo info = new PackageInfo();
		info.packageName = pkg;
		shadowOf(app.getPackageManager()).installPackage(info);
	}

	protected void offline() {
		ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
		// Both network types set to none, so the device reports no connection at all.
		shadowOf(cm).setNetworkInfo(ConnectivityManager.TYPE_MOBILE, null);
		shadowOf(cm).setNetworkInfo(ConnectivityManager.TYPE_WIFI, null);
	}

	protected void online() {
		shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setNetworkInfo(
				ConnectivityManager.TYPE_WIFI, ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
						ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
	}

	/** The texts of the dialog on screen, none when no dialog is showing. */
	protected static List<String> dialogTexts() {
		Dialog dialog = ShadowDialog.getLatestDialog();
		// A dismissed dialog can stay the latest one, so isShowing is what decides whether no
		// dialog is up.
		return dialog != null && dialog.isShowing() ? texts(dialog.getWindow().getDecorView())
				: new ArrayList<String>();
	}

	/** Starts the game with the given online config and waits for its featured list. */
	protected UnityPlayerNativeActivity game(String json) throws Exception {
		config(json);
		// Counted before the start, so a line from an earlier load in the same test does not end
		// the wait.
		int loaded = count("AD", "OK!!Featured List loaded");
		UnityPlayerNativeActivity game = start(UnityPlayerNativeActivity.class);
		waitFor(() -> count("AD", "OK!!Featured List loaded") > loaded);
		return game;
	}

	/** The texts on screen under view, in order. */
	protected static List<String> texts(View view) {
		List<String> texts = new ArrayList<String>();
		collect(view, texts);
		return texts;
	}

	/** The luminance of each of the feature banner's texts, 0 for black to 1 for white. */
	protected static List<Float> bannerTextLuminance(View banner) {
		List<Float> luminance = new ArrayList<Float>();
		for (String id : new String[] { "banner_appname", "banner_description" }) {
			TextView text = (TextView) banner.findViewById(Tool.getResidID(banner.getContext(), id));
			luminance.add(Color.luminance(text.getCurrentTextColor()));
		}
		return luminance;
	}

	private static void collect(View view, List<String> texts) {
		// Views that are not visible are skipped with all their children, so a GONE banner yields
		// no texts.
		if (view.getVisibility() != View.VISIBLE) {
			return;
		}
		if (view instanceof TextView) {
			texts.add(((TextView) view).getText().toString());
		} else if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				collect(((ViewGroup) view).getChildAt(i), texts);
			}
		}
	}
}

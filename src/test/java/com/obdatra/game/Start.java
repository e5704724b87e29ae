package com.obdatra.game;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.os.Looper;
import android.view.View;

import com.obdatra.game.server.WebServer;

import java.io.File;
import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;

/**
 * The start: the host's part around one activity. Serves stubs/web as the publisher's web server,
 * points the online config at it, starts the activity named by start.activity, runs the main
 * looper for start.seconds while the code's own threads work, then prints what is on screen.
 * Run it with: mvn test -Dtest=Start [-Dstart.activity=...] [-Dweb.port=8765]
 */
@RunWith(RobolectricTestRunner.class)
public class Start {
	@Test
	public void start() throws Exception {
		WebServer server = new WebServer(new File("stubs/web"), Integer.getInteger("web.port", 8765));
		// Set before the activity starts, so that its online config request reads this server.
		System.setProperty("umeng.onlineconfig.url", server.url("/config.json"));
		// The app's logs are printed while it runs.
		ShadowLog.stream = System.out;
		String name = System.getProperty("start.activity",
				"com.obdatra.game.mobile.racing.car.UnityPlayerNativeActivity");
		Activity activity = Robolectric.buildActivity(Class.forName(name).asSubclass(Activity.class))
				.setup().get();
		// Each round sleeps 100 ms so the code's own threads get real time, then runs the main
		// looper's tasks due in the same 100 ms; start.seconds 5 gives 50 rounds.
		for (int i = 0; i < Integer.getInteger("start.seconds", 5) * 10; i++) {
			Thread.sleep(100);
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
		}
		System.out.println("== " + name + (activity.isFinishing() ? " (finished)" : "") + " shows:");
		print(activity.getWindow().getDecorView());
		Dialog dialog = ShadowDialog.getLatestDialog();
		if (dialog != null && dialog.isShowing()) {
			System.out.println("== dialog:");
			print(dialog.getWindow().getDecorView());
		}
		server.stop();
	}

	private static void print(View view) {
		for (String text : AppTest.texts(view)) {
			if (!text.isEmpty()) {
				System.out.println("  " + text);
			}
		}
	}
}

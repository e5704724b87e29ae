/*
 * Drives MyPushIntentService the way a push would arrive, with an intent whose "body" extra holds
 * the message. The intent reaches onMessage through UmengBaseIntentService.onHandleIntent. Each
 * test then polls notification id 8888 to read the posted notification. It inflates the
 * notification's layout to read its texts and icon, and reads the saved intent behind its click. A
 * newapp push for an installed package, or a body that is not JSON, must post nothing.
 */
package com.obdatra.game;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;

import com.obdatra.game.lib.MyPushIntentService;
import com.obdatra.game.lib.Tool;

import java.util.Arrays;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowNotificationManager;

/**
 * Push messages handed to MyPushIntentService become notifications.
 */
public class PushTest extends AppTest {
	private void push(String body) {
		// Handling can finish after this returns, so callers wait through posted() or waitFor
		// instead of reading the notification at once.
		Robolectric.buildService(MyPushIntentService.class, new Intent().putExtra("body", json(body))).create()
				.startCommand(0, 1);
	}

	private ShadowNotificationManager notifications() {
		return shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE));
	}

	/** Waits for a notification other than the one before. */
	private Notification posted(Notification before) {
		// All pushes share id 8888, so a later one replaces the earlier. Comparing by identity
		// with before tells a fresh notification from the one already there.
		waitFor(() -> notifications().getNotification(8888) != null && notifications().getNotification(8888) != before);
		return notifications().getNotification(8888);
	}

	@Test
	public void newAppMessagePostsItsNotificationToTheMarketPage() throws Exception {
		png("icon.png", 96, 96);
		push("{'extra':{'action':'newapp','pkg':'com.new','title':'New game','des':'Try it','img':'{server}/icon.png'}}");
		Notification notification = posted(null);
		// The layout is matched by the id Tool looks up for the name ad_notifi, not by a fixed
		// constant.
		assertEquals(Tool.getResLayoutID(app, "ad_notifi"), notification.contentView.getLayoutId());
		// apply inflates the RemoteViews into real views, so the texts and the image set on them
		// can be read back.
		View shown = notification.contentView.apply(app, null);
		assertEquals(Arrays.asList("New game", "Try it"), texts(shown));
		ImageView icon = (ImageView) shown.findViewById(Tool.getResidID(app, "notif_icon"));
		// The icon was fetched from the served 96-by-96 png, so its width shows the image came
		// through.
		assertEquals(96, ((BitmapDrawable) icon.getDrawable()).getBitmap().getWidth());
		assertEquals("market://details?id=com.new",
				shadowOf(notification.contentIntent).getSavedIntent().getDataString());
	}

	@Test
	public void upgradeOpensThisGamesPageAndOpenStartsTheGame() throws Exception {
		push("{'extra':{'action':'upgrade','title':'Update','des':'New tracks'}}");
		Notification upgrade = posted(null);
		// Upgrade carries no pkg and points at the game's own package page.
		assertEquals("market://details?id=" + GAME, shadowOf(upgrade.contentIntent).getSavedIntent().getDataString());
		push("{'extra':{'action':'open','title':'Come back','des':'Race again'}}");
		// Passing upgrade makes the wait skip the notification from the previous push.
		Intent open = shadowOf(posted(upgrade).contentIntent).getSavedIntent();
		assertEquals(GAME + ".UnityPlayerNativeActivity", open.getComponent().getClassName());
	}

	@Test
	public void installedAppOrBadBodyPostsNothing() throws Exception {
		install("com.old");
		push("{'extra':{'action':'newapp','pkg':'com.old','title':'Old'}}");
		push("not json");
		// Both pushes count as handled only once the newapp action was logged and an error was
		// logged for the bad body. Without this, the null check could pass before either push ran.
		waitFor(() -> logged(MyPushIntentService.class.getName(), "action = newapp")
				&& ShadowLog.getLogsForTag(MyPushIntentService.class.getName()).stream()
						.anyMatch(item -> item.type == Log.ERROR));
		// Leaves time for a late post before asserting there is none.
		Thread.sleep(200);
		assertNull(notifications().getNotification(8888));
	}
}

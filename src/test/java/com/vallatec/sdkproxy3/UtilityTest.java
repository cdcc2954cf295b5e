/*
 * The helpers that Unity's scripts call on Utility, acting on the game activity.
 */
package com.vallatec.sdkproxy3;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Environment;
import android.view.WindowManager;

import com.vallatec.tiantian.NotificationReceiver;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.obdario.SocialBox.Utility;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlarmManager.ScheduledAlarm;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowStatFs;

import java.io.File;
import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class UtilityTest {
	@Test
	public void LocalNotificationsShowAndClear() throws Exception {
		BusyActivity busy = Game.Start();
		AlarmManager alarms = (AlarmManager) busy.getSystemService(Context.ALARM_SERVICE);
		NotificationManager notifications = (NotificationManager) busy.getSystemService(Context.NOTIFICATION_SERVICE);
		long now = System.currentTimeMillis();
		// The delay is in seconds: 60 puts the alarm about 60000 ms after now, and the 5000 ms
		// margin covers the time between reading the clock and scheduling.
		Utility.UpdateLocalNotification(0, "Energy", "Your energy is full", 60);
		ScheduledAlarm alarm = shadowOf(alarms).getNextScheduledAlarm();
		assertTrue(Math.abs(alarm.getTriggerAtMs() - now - 60000) < 5000);
		// The alarm's pending intent is a broadcast to NotificationReceiver, which builds the
		// notification when it arrives.
		assertEquals(new ComponentName(busy, NotificationReceiver.class), shadowOf(alarm.operation).getSavedIntent().getComponent());

		// Sending the pending intent queues the broadcast; idling the main looper runs the
		// receiver, so the notification exists before it is read.
		alarm.operation.send();
		shadowOf(busy.getMainLooper()).idle();
		Notification shown = shadowOf(notifications).getNotification(0);
		assertEquals("Energy", shown.extras.getString(Notification.EXTRA_TITLE));
		assertEquals("Your energy is full", shown.extras.getString(Notification.EXTRA_TEXT));
		// The notification uses the efsico drawable, and tapping it opens BaseActivity rather than
		// the game activity.
		assertEquals(R.drawable.efsico, shown.getSmallIcon().getResId());
		assertEquals(BaseActivity.class.getName(), shadowOf(shown.contentIntent).getSavedIntent().getComponent().getClassName());

		// ClearLocalNotifications is expected to cancel pending alarms and shown notifications
		// alike, so both counts drop to zero.
		Utility.UpdateLocalNotification(4, "Chest", "A chest is ready", 3600);
		Utility.ClearLocalNotifications();
		assertEquals(0, shadowOf(alarms).getScheduledAlarms().size());
		assertEquals(0, shadowOf(notifications).size());
	}

	@Test
	public void RestartApplicationOpensTheLauncher() {
		BusyActivity busy = Game.Start();
		// Expected to start BaseActivity from the current activity with FLAG_ACTIVITY_CLEAR_TOP
		// set.
		Utility.RestartApplication();
		Intent launch = shadowOf(busy).getNextStartedActivity();
		assertEquals(BaseActivity.class.getName(), launch.getComponent().getClassName());
		assertTrue((launch.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TOP) != 0);
	}

	@Test
	public void DetectNetworkNeedsAConnectedNetwork() {
		BusyActivity busy = Game.Start();
		ConnectivityManager cm = (ConnectivityManager) busy.getSystemService(Context.CONNECTIVITY_SERVICE);
		// Robolectric's default active network is connected, so this is true; a disconnected
		// network and no network at all both give false.
		assertTrue(Utility.DetectNetwork());
		shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.DISCONNECTED,
			ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.DISCONNECTED));
		assertFalse(Utility.DetectNetwork());
		shadowOf(cm).setActiveNetworkInfo(null);
		assertFalse(Utility.DetectNetwork());
	}

	@Test
	public void AnalyticsReachTheAgent() {
		Game.Start();
		Utility.FlurryStartSession("KEY1");
		Utility.FlurryLogEvent("level_up");
		// Keys and values are paired by index into a map, so the repeated key item keeps only its
		// last value, shield.
		Utility.FlurryLogEvent("purchase", new String[] { "item", "item" }, new String[] { "sword", "shield" });
		// Both session lines carry the key given to FlurryStartSession, and no event is marked as
		// outside a session.
		Utility.FlurryEndSession();
		assertEquals(Arrays.asList("session started, key KEY1", "event level_up", "event purchase {item=shield}", "session ended, key KEY1"),
			Game.Log("FlurryAgent"));
	}

	@Test
	public void DeviceInfoIsTheCpuInfo() {
		// The text is read from the CPU info, whose entries include processor lines.
		assertTrue(Utility.GetDeviceInfo().contains("processor"));
	}

	@Test
	public void ShareChoosesByImage() throws Exception {
		BusyActivity busy = Game.Start();
		File image = File.createTempFile("shot", ".png");
		Utility.Share("My score", image.getPath(), "Score", "Share with");
		Intent chooser = shadowOf(busy).getNextStartedActivity();
		assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
		assertEquals("Share with", chooser.getStringExtra(Intent.EXTRA_TITLE));
		Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(Intent.ACTION_SEND, send.getAction());
		assertEquals("image/*", send.getType());
		assertEquals(Uri.fromFile(image), send.getParcelableExtra(Intent.EXTRA_STREAM));
		assertEquals("My score", send.getStringExtra(Intent.EXTRA_TEXT));
		assertEquals("Score", send.getStringExtra(Intent.EXTRA_SUBJECT));

		// An empty image path falls back to text/plain with no stream attached.
		Utility.Share("My score", "", "Score", "Share with");
		send = shadowOf(busy).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals("text/plain", send.getType());
		assertNull(send.getParcelableExtra(Intent.EXTRA_STREAM));
	}

	@Test
	public void UpgradeFlagsAndMarket() {
		BusyActivity busy = Game.Start();
		// With no app resolving the market link the flags are 2; once a store resolves it they
		// become 3.
		assertEquals(2, Utility.GetUpgradeFlags());
		// ViewOnMarket opens the market details page for the app's own package id.
		Utility.ViewOnMarket();
		Intent market = shadowOf(busy).getNextStartedActivity();
		assertEquals("market://details?id=com.vallatec.sdkproxy3", market.getDataString());
		ResolveInfo store = new ResolveInfo();
		store.activityInfo = new android.content.pm.ActivityInfo();
		store.activityInfo.packageName = "store";
		store.activityInfo.name = "store.Details";
		shadowOf(busy.getPackageManager()).addResolveInfoForIntent(market, store);
		assertEquals(3, Utility.GetUpgradeFlags());
	}

	@Test
	public void InstallPackageNeedsTheFile() throws Exception {
		BusyActivity busy = Game.Start();
		// A missing file returns false and starts nothing; an existing one starts ACTION_VIEW on
		// the file with the package-archive MIME type.
		assertFalse(Utility.InstallPackage("/no/such/update.apk"));
		assertNull(shadowOf(busy).getNextStartedActivity());
		File apk = File.createTempFile("update", ".apk");
		assertTrue(Utility.InstallPackage(apk.getPath()));
		Intent install = shadowOf(busy).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, install.getAction());
		assertEquals(Uri.fromFile(apk), install.getData());
		assertEquals("application/vnd.android.package-archive", install.getType());
	}

	@Test
	public void ScreenCutout() {
		BusyActivity busy = Game.Start();
		// Robolectric's display has no cutout, so all four insets are 0.
		assertArrayEquals(new int[4], Utility.GetSafeInsets());
		// Sets the window's cutout mode so the layout extends into the short-edge cutout area.
		Utility.SetShortEdgesDisplayMode(busy);
		assertEquals(WindowManager.LayoutParams.LAYOUT_IN_DISPLAY_CUTOUT_MODE_SHORT_EDGES,
			busy.getWindow().getAttributes().layoutInDisplayCutoutMode);
	}

	@Test
	public void FreeSpaceIsTheAvailableBytes() {
		// Arguments are total, free and available blocks; with Robolectric's 4096-byte block size,
		// 500000 available blocks give 2048000000 bytes, so the available count is used, not the
		// free one.
		ShadowStatFs.registerStats(Environment.getExternalStorageDirectory(), 1000000, 600000, 500000);
		assertEquals(500000L * 4096, Utility.GetFreeSpace());
	}
}

/*
 * The start: runs the app as its users do. Robolectric launches BaseActivity as the launcher would;
 * the example taps Agree and starts the game activity that BaseActivity asks for, as Android
 * would; then it calls BaseProxy and Utility as Unity's scripts would. It prints each return value,
 * and the log shows each message that Unity receives. Last, a crash on a thread of its own is sent
 * to the crash-log server and then reaches the handler that Android had before.
 * Run: mvn -q test -Dtest=Example
 */
package com.vallatec.sdkproxy3;

import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.os.Looper;
import android.widget.TextView;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.obdario.SocialBox.Utility;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlarmManager.ScheduledAlarm;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;

@RunWith(RobolectricTestRunner.class)
public class Example {
	@BeforeClass
	public static void Android() {
		Thread.setDefaultUncaughtExceptionHandler((thread, e) -> System.out.println("Android's crash handler got " + e));
	}

	private static void Print(String call, Object result) {
		System.out.println(call + " -> " + result);
	}

	@Test
	public void Run() throws Exception {
		ShadowLog.stream = System.out;
		BaseActivity base = Robolectric.buildActivity(BaseActivity.class).setup().get();
		Dialog dialog = ShadowDialog.getLatestDialog();
		Print("consent dialog", ((TextView) dialog.findViewById(R.id.mainText)).getText());
		dialog.findViewById(R.id.btnAgree).performClick();
		BusyActivity game = Robolectric.buildActivity(BusyActivity.class, shadowOf(base).getNextStartedActivity()).setup().get();

		Print("BaseProxy.Create", BaseProxy.Create("com.vallatec.sdkproxy3.Proxy"));
		Print("BaseProxy.Init", BaseProxy.Init(""));
		Print("BaseProxy.Login", BaseProxy.Login(""));
		Print("BaseProxy.Pay", BaseProxy.Pay("{\"orderId\":\"order-1\",\"packageId\":\"gems_60\",\"amount\":600}"));
		Print("BaseProxy.ExtraMethod", BaseProxy.ExtraMethod("{\"type\":\"permissionAndPolicy\"}"));
		Print("BaseProxy.GetMetaData", BaseProxy.GetMetaData(new String[] { "BUSY-ACTIVITY" }));

		Utility.UpdateLocalNotification(1, "Energy", "Your energy is full", 5);
		ScheduledAlarm alarm = shadowOf((AlarmManager) game.getSystemService(Context.ALARM_SERVICE)).getNextScheduledAlarm();
		Print("Utility.UpdateLocalNotification", "alarm at +" + (alarm.getTriggerAtMs() - System.currentTimeMillis()) / 1000 + " s");
		alarm.operation.send();
		shadowOf(Looper.getMainLooper()).idle();
		Notification shown = shadowOf((NotificationManager) game.getSystemService(Context.NOTIFICATION_SERVICE)).getNotification(1);
		Print("notification", shown.extras.getString(Notification.EXTRA_TITLE) + ": " + shown.extras.getString(Notification.EXTRA_TEXT));

		Print("BaseProxy.Exit", BaseProxy.Exit(""));

		Thread crash = new Thread(DefaultExceptionHandler::TestException, "crash");
		crash.start();
		crash.join();
	}
}

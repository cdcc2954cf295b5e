/*
 * Posts a local notification when the alarm set by Utility.UpdateLocalNotification fires, using
 * the id, title and text extras from the broadcast. Tapping it opens the app's launch activity.
 * When the app's own icon can be loaded, it is shown as the large icon.
 */
package com.vallatec.tiantian;

import android.annotation.TargetApi;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Build;
import android.support.v4.app.NotificationCompat;

public class NotificationReceiver extends BroadcastReceiver 
{
	@Override
	@TargetApi(Build.VERSION_CODES.O)
	public void onReceive(Context context, Intent intent)
	{
		String text = intent.getStringExtra("text");
		// icon stays 0 when the package lookup fails, which skips the large icon below.
		int icon = 0;
		
		PackageManager pm = context.getPackageManager();
		String packageName = context.getPackageName();
		try {
			ApplicationInfo info = pm.getApplicationInfo(packageName, 0);
			icon = info.icon;
		} 
		catch (PackageManager.NameNotFoundException e) 
		{
			e.printStackTrace();
		}
		
		Intent targetIntent = pm.getLaunchIntentForPackage(packageName);
		// Without a launch activity there is nothing to open, so no notification is posted.
		if(targetIntent == null) {
			return;
		}
		
		targetIntent.setPackage(null);
		// NEW_TASK is needed because the activity is started from a receiver rather than from an
		// activity.
		targetIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);

		NotificationManager notificationManager = (NotificationManager)context.getSystemService(Context.NOTIFICATION_SERVICE);
		
		final String CHANNEL_ID = "com.vallatec.tiantian.game_notification";
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) 
		{
			// Channels exist only from Android O on; creating one again with the same id does not
			// add a second channel.
			notificationManager.createNotificationChannel(new NotificationChannel(CHANNEL_ID, "Game Notification", NotificationManager.IMPORTANCE_DEFAULT));
		}
		
		PendingIntent contentIntent = PendingIntent.getActivity(context, 0, targetIntent, 0);
		
		NotificationCompat.Builder nb = new NotificationCompat.Builder(context, CHANNEL_ID)
            .setContentTitle(intent.getStringExtra("title"))
        	.setContentText(text)
        	.setTicker(text)
        	.setSmallIcon(com.vallatec.sdkproxy3.R.drawable.efsico)
        	.setAutoCancel(true)
        	.setContentIntent(contentIntent);
		
		if(icon != 0)
		{
			Bitmap largeIcon = BitmapFactory.decodeResource(context.getResources(), icon);
			if(largeIcon != null) 
			{
				nb.setLargeIcon(largeIcon);
			}
		}
	
		// The id extra, default 0, is the notification id, so a later alarm with the same id
		// replaces the notification already shown.
		notificationManager.notify(intent.getIntExtra("id", 0), nb.build());
	}

}

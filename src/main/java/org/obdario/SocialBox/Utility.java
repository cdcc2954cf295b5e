/*
 * Static helpers that take their context from UnityPlayer.currentActivity, covering network
 * checks, FlurryAgent analytics, sharing, store and package installs, cutout insets and free
 * storage. Local notifications are scheduled as AlarmManager broadcasts to NotificationReceiver.
 * Each id is also kept in the localnotifications preferences so that ClearLocalNotifications can
 * cancel those alarms later. CreateMarketIntent is shared by GetUpgradeFlags, which checks that
 * some app can handle it, and ViewOnMarket, which opens it.
 */
package org.obdario.SocialBox;

import android.annotation.TargetApi;
import android.app.Activity;
import android.app.AlarmManager;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.os.StatFs;
import android.view.DisplayCutout;
import android.view.Window;
import android.view.WindowManager;

import com.flurry.android.FlurryAgent;
import com.unity3d.player.UnityPlayer;
import com.vallatec.tiantian.NotificationReceiver;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStreamReader;
import java.util.Calendar;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

public class Utility
{
	public static void RestartApplication(){
		Activity activity = UnityPlayer.currentActivity;
		Intent intent = activity.getBaseContext().getPackageManager().getLaunchIntentForPackage(activity.getBaseContext().getPackageName());
		// CLEAR_TOP brings the launch activity to the top if it is already in the task, and
		// finishes the activities above it.
		intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		activity.startActivity(intent);
	}

	public static boolean DetectNetwork()
	{
		Context context = UnityPlayer.currentActivity.getApplicationContext();
		ConnectivityManager cm = (ConnectivityManager)context.getSystemService(Context.CONNECTIVITY_SERVICE);
		if(cm == null)
		{
			return false;
		}

		NetworkInfo aNet = cm.getActiveNetworkInfo();
		// Returns false when there is no active network, or when one exists but is not yet
		// connected.
		if(aNet == null || !aNet.isConnected())
		{
			return false;
		}

		return true;
	}

	public static void FlurryStartSession(String appKey)
	{
		Activity activity = UnityPlayer.currentActivity;
		// init must run before onStartSession, which opens the session that FlurryEndSession
		// closes.
		FlurryAgent.init(activity, appKey);
		FlurryAgent.onStartSession(activity);
	}

	public static void FlurryEndSession()
	{
		FlurryAgent.onEndSession(UnityPlayer.currentActivity);
	}

	public static void FlurryLogEvent(String eventName)
	{
		FlurryAgent.logEvent(eventName);
	}

	public static void FlurryLogEvent(String eventName, String[] keys, String[] values)
	{
		Map<String, String> map = new HashMap<String, String>();
		// keys[i] pairs with values[i], so values must be at least as long as keys. A repeated key
		// keeps its last value.
		for(int i = 0; i != keys.length; ++i)
			map.put(keys[i], values[i]);
		FlurryAgent.logEvent(eventName, map);
	}
	
	public static String GetDeviceInfo() 
	{
		try 
		{
			StringBuffer s = new StringBuffer();
			// The whole of /proc/cpuinfo is read one char at a time. Any exception is returned as
			// its text instead of being thrown.
			BufferedReader reader = new BufferedReader( new InputStreamReader(new FileInputStream("/proc/cpuinfo")));
			while(true) 
			{
				int ch = reader.read();
				if(ch == -1)
					break;
				s.append((char) ch);
			}
			reader.close();
			return s.toString();
		}
		catch (Exception e) 
		{
			return e.toString();
		}
	}

    public static void Share(String text, String imagePath, String title, String to)
    {
		Activity activity = UnityPlayer.currentActivity;
		Intent newIntent = new Intent();
		boolean hasImage = true;
		
		newIntent.setAction(Intent.ACTION_SEND);
		newIntent.putExtra(Intent.EXTRA_TEXT, text);
		
		// The image is attached only when the path is non-empty and names an existing regular
		// file; otherwise the share falls back to text/plain.
		if(imagePath == null || imagePath.equals(""))
		{
			hasImage = false;
		}
		else
		{
			File imageFile = new File(imagePath);
			if(!imageFile.exists() || !imageFile.isFile())
			{
				hasImage = false;
			}
		}

		if(hasImage)
		{
			File imageFile = new File(imagePath);
			newIntent.setType("image/*");
			newIntent.putExtra(Intent.EXTRA_STREAM, Uri.fromFile(imageFile));
		}
		
		if(!hasImage)
		{
			newIntent.setType("text/plain");
		}
		
		newIntent.putExtra(Intent.EXTRA_SUBJECT, title);
		newIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		// to is the chooser's title, not a recipient.
		activity.startActivity(Intent.createChooser(newIntent, to));
    }

	public static void UpdateLocalNotification(int id, String title, String text, int delay)
	{
		Context ctx = UnityPlayer.currentActivity;
		Intent intent = new Intent(ctx, NotificationReceiver.class);
		intent.putExtra("id", id);
		intent.putExtra("title", title);
		intent.putExtra("text", text);

		// The request code is the id, so a second call with the same id reuses the PendingIntent.
		// FLAG_UPDATE_CURRENT swaps in the new extras, and set replaces the earlier alarm. With
		// delay 60 the alarm fires about 60 seconds from now.
		PendingIntent pendingIntent = PendingIntent.getBroadcast(ctx, id, intent, PendingIntent.FLAG_UPDATE_CURRENT);
		Calendar calendar = Calendar.getInstance();
		calendar.setTimeInMillis(System.currentTimeMillis());
		// schedule the notification to show up after delay seconds
		calendar.add(Calendar.SECOND, delay);
		AlarmManager alarmManager = (AlarmManager)ctx.getSystemService(Context.ALARM_SERVICE);
		alarmManager.set(AlarmManager.RTC_WAKEUP, calendar.getTimeInMillis(), pendingIntent);
		// The id is kept, even past this process, so that ClearLocalNotifications can cancel its
		// alarm.
		SharedPreferences sp = ctx.getSharedPreferences("localnotifications", Context.MODE_PRIVATE);
		// The set returned by getStringSet must not be modified, so a copy is edited and written
		// back. Adding an id already present changes nothing.
		Set<String> ids = new HashSet<String>(sp.getStringSet("ids", new HashSet<String>()));
		ids.add(String.valueOf(id));
		sp.edit().putStringSet("ids", ids).commit();
	}

	public static void ClearLocalNotifications()
	{
		Context ctx = UnityPlayer.currentActivity;
		Intent intent = new Intent(ctx, NotificationReceiver.class);
		AlarmManager alarmManager = (AlarmManager)ctx.getSystemService(Context.ALARM_SERVICE);
		SharedPreferences sp = ctx.getSharedPreferences("localnotifications", Context.MODE_PRIVATE);
		// The request code of each kept id matches that id's alarm. cancelAll then removes every
		// notification of this app that is currently shown.
		for(String id : sp.getStringSet("ids", new HashSet<String>()))
		{
			// intent carries no extras, but PendingIntent matching ignores extras, so the receiver
			// component plus the request code finds each alarm's PendingIntent.
			PendingIntent pendingIntent = PendingIntent.getBroadcast(ctx, Integer.parseInt(id), intent, PendingIntent.FLAG_UPDATE_CURRENT);
			alarmManager.cancel(pendingIntent);
		}
		sp.edit().remove("ids").commit();
		NotificationManager notifyMgr = (NotificationManager)ctx.getSystemService(Context.NOTIFICATION_SERVICE);
		notifyMgr.cancelAll();
	}

	private static Intent CreateMarketIntent(Context ctx)
	{
		Intent result = new Intent(Intent.ACTION_VIEW);
		result.setData(Uri.parse("market://details?id=" + ctx.getPackageName()));
		return result;
	}

	public static int GetUpgradeFlags()
	{
		Context ctx = UnityPlayer.currentActivity;
		int flags = 0;
		// Bit 1 is set when some activity can handle the market link, and bit 2 when
		// targetSdkVersion is below N. For example, an app that handles the link plus a target of
		// 23 gives 3.
		if(ctx.getPackageManager().queryIntentActivities(CreateMarketIntent(ctx), PackageManager.MATCH_DEFAULT_ONLY).size() > 0)
		{
			flags |= 1;
		}

		if(ctx.getApplicationInfo().targetSdkVersion < Build.VERSION_CODES.N)
		{
			flags |= 2;
		}

		return flags;
	}

	public static void ViewOnMarket()
	{
		Context ctx = UnityPlayer.currentActivity;
		ctx.startActivity(CreateMarketIntent(ctx));
	}

	public static boolean InstallPackage(String path)
	{
		File file = new File(path);
		if(!file.exists())
			return false;
		Intent i = new Intent(Intent.ACTION_VIEW);
		i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		i.setDataAndType(Uri.fromFile(file), "application/vnd.android.package-archive");
		Activity ctx = UnityPlayer.currentActivity;
		ctx.startActivity(i);
		return true;
	}

	@TargetApi(Build.VERSION_CODES.P)
	public static int[] GetSafeInsets()
	{
		if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.P)
		{
			try
			{
				// getDisplayCutout returns null when the screen has no cutout. That and any other
				// failure are caught and fall through to the zero insets.
				DisplayCutout dc = UnityPlayer.currentActivity.getWindow().getDecorView().getRootWindowInsets().getDisplayCutout();
				// The order is left, top, right, bottom, in pixels.
				return new int[]
						{
								dc.getSafeInsetLeft(), dc.getSafeInsetTop(),
								dc.getSafeInsetRight(), dc.getSafeInsetBottom()
						};
			}
			catch (Exception e)
			{
			}
		}
		// Below P, or after a failure, the result is {0, 0, 0, 0}.
		return new int[4];
	}

	@TargetApi(Build.VERSION_CODES.P)
	public static void SetShortEdgesDisplayMode(Activity activity)
	{
		// Below P this does nothing. From P on, the window may lay out into the cutout on the
		// short edges.
		if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.P)
		{
			Window window = activity.getWindow();
			WindowManager.LayoutParams lp = window.getAttributes();
			lp.layoutInDisplayCutoutMode = WindowManager.LayoutParams.LAYOUT_IN_DISPLAY_CUTOUT_MODE_SHORT_EDGES;
			window.setAttributes(lp);
		}
	}

	@TargetApi(Build.VERSION_CODES.JELLY_BEAN_MR2)
	public static long GetFreeSpace()
	{
		StatFs statFs = new StatFs(Environment.getExternalStorageDirectory().getAbsolutePath());

		long blockSize, availableBlocks;
		if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2)
		{
			return statFs.getAvailableBytes();
		}
		else
		{
			// The int block counts are widened into the long locals before multiplying. So
			// 1,000,000 blocks of 4096 bytes give 4,096,000,000 rather than overflowing int.
			blockSize = statFs.getBlockSize();
			availableBlocks = statFs.getAvailableBlocks();
			return availableBlocks * blockSize;
		}
	}

}

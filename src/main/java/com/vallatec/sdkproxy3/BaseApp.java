/*
 * Application base that stores itself in a static field for global access. It wraps whatever
 * default uncaught-exception handler existed in DefaultExceptionHandler. It also reports whether
 * the current process name ends with ":main", and supplies a site number (0 here) that subclasses
 * override.
 */
package com.vallatec.sdkproxy3;

import android.annotation.SuppressLint;
import android.app.ActivityManager;
import android.app.Application;
import android.content.Context;

import java.util.List;

public class BaseApp extends Application {
	/**
	 * Set in onCreate; GetApp returns null before that runs.
	 */
	private static Application _app;

	public void onCreate() {
		_app = this;
		
		super.onCreate();
		
		SetExceptionHandler();
	}

	@SuppressLint("NewApi")
	public boolean IsMainProcess() {
		if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.P) {
			// API 28 and above read the process name directly; older versions search the running
			// processes for this pid.
			return getProcessName().endsWith(":main");
		} else {
			return IsMainProcessLegacy();
		}
	}
	
	private boolean IsMainProcessLegacy() {
		int pid = android.os.Process.myPid();
		ActivityManager manager = (ActivityManager)getSystemService(Context.ACTIVITY_SERVICE);
		List<ActivityManager.RunningAppProcessInfo> list = manager.getRunningAppProcesses();
		for (ActivityManager.RunningAppProcessInfo ps : list) {
			if (ps.pid == pid) {
				return ps.processName.endsWith(":main");
			}
		}
		
		// No running process matched this pid, so it is not treated as the main process.
		return false;
	}
	
	public static Application GetApp() {
		return _app;
	}

	protected void SetExceptionHandler() {
		Thread.UncaughtExceptionHandler def = Thread.getDefaultUncaughtExceptionHandler();
		// Keeping the previous handler lets DefaultExceptionHandler send its report first and then
		// pass the crash on.
		Thread.setDefaultUncaughtExceptionHandler(new DefaultExceptionHandler(def));
	}
	
	public int GetSite() {
		return 0;
	}
}

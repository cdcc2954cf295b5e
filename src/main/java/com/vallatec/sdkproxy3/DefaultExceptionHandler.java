/*
 * Uncaught-exception handler that logs the crashing thread, message and stack, then posts a crash
 * report over HTTPS from a separate thread. The crashing thread waits for that upload to finish or
 * fail. It then hands the exception to the previous default handler, or exits when there was none.
 * The report is a form-encoded body of build fields, the device identifier, a network label and
 * the three crash strings.
 */
package com.vallatec.sdkproxy3;

import android.annotation.TargetApi;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.Network;
import android.net.NetworkCapabilities;
import android.net.NetworkInfo;
import android.os.Build;
import android.telephony.TelephonyManager;
import android.util.Log;

import java.io.InputStream;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.io.UnsupportedEncodingException;
import java.lang.Thread.UncaughtExceptionHandler;
import java.net.HttpURLConnection;
import java.net.SocketException;
import java.net.URL;
import java.net.URLEncoder;

public class DefaultExceptionHandler implements UncaughtExceptionHandler {
	/**
	 * The handler that was the default before this one was installed; it may be null.
	 */
	private UncaughtExceptionHandler _def;

	public DefaultExceptionHandler(UncaughtExceptionHandler def) {
		_def = def;
	}

	/**
	 * Carries the three crash strings to a new thread so the upload runs off the crashing thread,
	 * which may be the main thread; any failure is only printed.
	 */
	class Sender implements Runnable {
		private String _name;
		private String _msg;
		private String _stack;

		public Sender(String name, String msg, String stack) {
			_name = name;
			_msg = msg;
			_stack = stack;
		}

		public void run() {
			try {
				DefaultExceptionHandler.save(_name, _msg, _stack);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	public void uncaughtException(Thread t, Throwable e) {
		String name = t.toString();
		String msg = e.getMessage();
		String stack = getStackTraceInfo(e);
		Thread thread;

		Log.e("SDK3", name);
		Log.e("SDK3", msg != null ? msg : "nil");
		Log.e("SDK3", stack);

		// join has no time limit here, so a slow upload delays the handoff to _def for as long as
		// the connection takes.
		thread = new Thread(new Sender(name, msg, stack));
		thread.start();
		try {
			thread.join();
		} catch (InterruptedException e1) {
			e1.printStackTrace();
		}

		// Passing the crash on keeps the platform's normal crash handling; without a previous
		// handler the process exits with status 1.
		if (_def != null) {
			_def.uncaughtException(t, e);
		} else {
			System.exit(1);
		}
	}

	/**
	 * Renders the whole printed trace, including causes, into one string; returns "" if printing
	 * fails.
	 */
	private static String getStackTraceInfo(Throwable e)
	{
		PrintWriter pw = null;
		StringWriter sw = new StringWriter();

		try
		{
			pw = new PrintWriter(sw);
			e.printStackTrace(pw);
		}
		catch (Exception ex)
		{
			return "";
		}
		finally
		{
			if (pw != null)
			{
				pw.close();
			}
		}
		return sw.toString();
	}

	/**
	 * Body fields in order: osver, model, device, brand and manu, then imei and network from
	 * getNetworkInfo, then thread, msg and stack. getInputStream is what sends the request and
	 * waits for the reply, and the loop drains the body. Any exception propagates to Sender.
	 */
	private static void save(String name, String msg, String stack) throws Exception {
		Log.d("SDK3", "begin save");
		URL url = new URL("https://crashlog.studio.example");
		HttpURLConnection conn = (HttpURLConnection)url.openConnection();

		Log.d("SDK3", "url opened");

		conn.setDoOutput(true);
		conn.setRequestMethod("POST");
		conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");

		StringBuilder builder = new StringBuilder();
		builder.append("osver=").append(URLEncode(Build.VERSION.RELEASE));
		builder.append("&model=").append(URLEncode(Build.MODEL));
		builder.append("&device=").append(URLEncode(Build.DEVICE));
		builder.append("&brand=").append(URLEncode(Build.BRAND));
		builder.append("&manu=").append(URLEncode(Build.MANUFACTURER));

		getNetworkInfo(builder);

		builder.append("&thread=").append(URLEncode(name));
		builder.append("&msg=").append(URLEncode(msg));
		builder.append("&stack=").append(URLEncode(stack));

		String payload = builder.toString();
		
		Log.d("SDK3", payload);

		// The default charset is harmless here because URL encoding leaves the payload in plain
		// ASCII.
		PrintWriter out = new PrintWriter(conn.getOutputStream());
		out.write(payload);
		out.close();

		Log.d("SDK3", "after write");

		InputStream is = conn.getInputStream();
		byte[] buf = new byte[1024];

		while (is.read(buf) > 0) {
		}

		Log.d("SDK3", "after response");

		conn.disconnect();
	}

	/**
	 * A null value becomes the literal "nil" rather than being dropped, so every field is always
	 * present in the body.
	 */
	private static String URLEncode(String str) throws UnsupportedEncodingException {
		return str == null ? "nil" : URLEncoder.encode(str, "UTF-8");
	}

	/**
	 * Throws a NullPointerException, which reaches this handler when nothing on the calling thread
	 * catches it.
	 */
	public static void TestException() {
		String s = null;

		s.toCharArray();
	}
	
	@TargetApi(Build.VERSION_CODES.O)
	private static void getNetworkInfo(StringBuilder builder) throws UnsupportedEncodingException, SocketException {
		Context context = BaseApp.GetApp();
		TelephonyManager tm = (TelephonyManager)context.getSystemService(Context.TELEPHONY_SERVICE);
		
		builder.append("&imei=");
		String imei;
		try {
			imei = Build.VERSION.SDK_INT >= Build.VERSION_CODES.O ? tm.getImei() : tm.getDeviceId();
		} catch (SecurityException e) {
			// Android 10 and later, or a missing phone-state permission, refuse the identifier; the
			// report goes out with "nil" in its place.
			imei = null;
		}
		builder.append(URLEncode(imei));
		builder.append("&network=");
		int networkType = getNetworkType(context, tm);
		if (networkType > 0) {
			builder.append(URLEncode(tm.getSimOperatorName()));
		} else if (networkType == 0) {
			builder.append("wifi");
		}
	}
	
	@TargetApi(Build.VERSION_CODES.M)
	private static int getNetworkType(Context context, TelephonyManager tm) {
		ConnectivityManager connMgr = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		if (connMgr == null) {
			return -1;
		}
		
		NetworkInfo info = connMgr.getActiveNetworkInfo();
		if (info == null) {
			return -1;
		}
		
		boolean isMobile;
		
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
			Network network = null;
			
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
				network = connMgr.getActiveNetwork();
			} else {
				// Before API 23 getActiveNetwork does not exist, so the first listed network is
				// used, which need not be the active one.
				Network[] allNets = connMgr.getAllNetworks();
				network = allNets != null && allNets.length > 0 ? allNets[0] : null;
			}
			if (network == null) {
				return -1;
			}
			
			NetworkCapabilities capabilities = connMgr.getNetworkCapabilities(network);
			// Wi-Fi is tested first, so a network with both transports counts as Wi-Fi.
			if (capabilities.hasTransport(NetworkCapabilities.TRANSPORT_WIFI)) {
				return 0;
			}
			
			isMobile = capabilities.hasTransport(NetworkCapabilities.TRANSPORT_CELLULAR);
		} else { /* Legacy */
			switch (info.getType()) {
			case ConnectivityManager.TYPE_MOBILE: isMobile = true; break;
			case ConnectivityManager.TYPE_WIFI: return 0;
			// Ethernet, Bluetooth and other legacy types leave isMobile false and end as -1.
			default: isMobile = false;
			}
		}
		
		if (isMobile) {
			int mobileType;
			try {
				mobileType = tm.getNetworkType();
			} catch (SecurityException e) {
				// The same refusal as for the identifier; the generation is then unknown.
				mobileType = TelephonyManager.NETWORK_TYPE_UNKNOWN;
			}
			switch (mobileType) {
			case TelephonyManager.NETWORK_TYPE_LTE:
				return 4;
			case TelephonyManager.NETWORK_TYPE_HSPA:
			case TelephonyManager.NETWORK_TYPE_HSPAP:
			case TelephonyManager.NETWORK_TYPE_UMTS:
			case TelephonyManager.NETWORK_TYPE_EVDO_0:
			case TelephonyManager.NETWORK_TYPE_EVDO_A:
			case TelephonyManager.NETWORK_TYPE_EVDO_B:
			case TelephonyManager.NETWORK_TYPE_EHRPD:
			case TelephonyManager.NETWORK_TYPE_HSUPA:
			case TelephonyManager.NETWORK_TYPE_HSDPA:
				return 3;
			case TelephonyManager.NETWORK_TYPE_GPRS:
			case TelephonyManager.NETWORK_TYPE_EDGE:
			case TelephonyManager.NETWORK_TYPE_CDMA:
			case TelephonyManager.NETWORK_TYPE_1xRTT:
			case TelephonyManager.NETWORK_TYPE_IDEN:
				return 2;
			default: 
				return 1;
			}
		}
		return -1;
	}
}

/*
 * Stand-in for the Flurry analytics agent: the served agent has no init(Context, String), which
 * Utility calls. It keeps the key and whether a session is open, and logs the session and each
 * event with its parameters under FlurryAgent.
 */
package com.flurry.android;

import android.content.Context;
import android.util.Log;

import java.util.Map;

public final class FlurryAgent {
	private static final String TAG = "FlurryAgent";

	private static String _apiKey;
	private static boolean _session;

	public static void init(Context context, String apiKey) {
		_apiKey = apiKey;
	}

	public static void onStartSession(Context context) {
		_session = true;
		Log.i(TAG, "session started, key " + _apiKey);
	}

	public static void onEndSession(Context context) {
		_session = false;
		Log.i(TAG, "session ended, key " + _apiKey);
	}

	public static void logEvent(String eventName) {
		logEvent(eventName, null);
	}

	public static void logEvent(String eventName, Map<String, String> parameters) {
		Log.i(TAG, "event " + eventName + (parameters != null ? " " + parameters : "") + (_session ? "" : " (no session)"));
	}
}

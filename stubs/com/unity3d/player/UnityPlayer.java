/*
 * Stand-in for the Unity engine's player, which is not rebuilt here. It holds the activity that
 * the engine runs in and logs each message sent to a script under the tag Unity, so that a run
 * shows what the game's scripts receive.
 */
package com.unity3d.player;

import android.app.Activity;
import android.util.Log;

public class UnityPlayer {
	/**
	 * Set by UnityPlayerActivity.onCreate, as the engine does.
	 */
	public static Activity currentActivity;

	public static void UnitySendMessage(String gameObject, String method, String message) {
		Log.i("Unity", gameObject + "." + method + "(" + message + ")");
	}
}

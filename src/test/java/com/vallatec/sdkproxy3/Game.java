/*
 * Does the hosts' part for the tests, as Android and Unity do: launches BaseActivity as the
 * launcher would, starts the game activity that it asks for, and reads what Unity's scripts
 * receive. ResetProxy stands for a new process, since the created proxy lasts for the process.
 */
package com.vallatec.sdkproxy3;

import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

final class Game {
	static BaseActivity Launch() {
		return Robolectric.buildActivity(BaseActivity.class).setup().get();
	}

	static void Agree() {
		RuntimeEnvironment.getApplication().getSharedPreferences("sdkproxy3shared", Context.MODE_PRIVATE)
			.edit().putBoolean("policyagreed", true).commit();
	}

	/**
	 * The game activity as Android starts it for BaseActivity after consent.
	 */
	static BusyActivity Start() {
		Agree();
		Intent intent = shadowOf(Launch()).getNextStartedActivity();
		return Robolectric.buildActivity(BusyActivity.class, intent).setup().get();
	}

	static List<String> Log(String tag) {
		List<String> messages = new ArrayList<String>();
		for (ShadowLog.LogItem item : ShadowLog.getLogsForTag(tag)) {
			messages.add(item.msg);
		}
		return messages;
	}

	static List<String> UnityMessages() {
		return Log("Unity");
	}

	static void ResetProxy() throws Exception {
		Field proxy = BaseProxy.class.getDeclaredField("_proxy");
		proxy.setAccessible(true);
		proxy.set(null, null);
	}
}

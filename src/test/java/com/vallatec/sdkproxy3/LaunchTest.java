/*
 * The consent gate in front of the game, and the game activity that BaseActivity starts, forwards
 * to the proxy and starts again on restart.
 */
package com.vallatec.sdkproxy3;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.os.Bundle;
import android.widget.Button;
import android.widget.TextView;

import com.unity3d.player.UnityPlayer;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class LaunchTest {
	/**
	 * Proxy subclass that records each Busy lifecycle hook it receives, in order; the list is
	 * static because BaseProxy.Create builds the instance from the class name, so the test reads
	 * it through the class.
	 */
	public static class Recorder extends Proxy {
		static List<String> calls = new ArrayList<String>();

		protected void _onBusyCreate(Bundle savedInstanceState) { calls.add("create"); }
		protected void _onBusyStart() { calls.add("start"); }
		protected void _onBusyResume() { calls.add("resume"); }
		protected void _onBusyNewIntent(Intent intent) { calls.add("newIntent"); }
		protected void _onBusyResult(int requestCode, int resultCode, Intent data) { calls.add("result " + requestCode); }
		protected void _onBusyPause() { calls.add("pause"); }
		protected void _onBusyStop() { calls.add("stop"); }
		protected void _onBusyRestart() { calls.add("restart"); }
		protected void _onBusyDestroy() { calls.add("destroy"); }
	}

	@After
	public void TearDown() throws Exception {
		Game.ResetProxy();
	}

	private static String Text(AlertDialog dialog, int id) {
		return ((TextView) dialog.findViewById(id)).getText().toString();
	}

	@Test
	public void FirstLaunchAsksForConsent() {
		BaseActivity base = Game.Launch();
		AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
		assertTrue(dialog.isShowing());
		// The consent dialog cannot be dismissed by back or an outside touch, and the game is not
		// started before a choice.
		assertFalse(shadowOf(dialog).isCancelable());
		assertEquals(base.getString(R.string.privacy_policy_text), Text(dialog, R.id.mainText));
		assertEquals("Agree", Text(dialog, R.id.btnAgree));
		assertEquals("Decline", Text(dialog, R.id.btnDecline));
		assertEquals("View", Text(dialog, R.id.btnView));
		assertNull(shadowOf(base).getNextStartedActivityForResult());

		// View opens the policy page with ACTION_VIEW; its query carries the site number 10, the
		// value MainApp.GetSite returns.
		dialog.findViewById(R.id.btnView).performClick();
		Intent page = shadowOf(base).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, page.getAction());
		assertEquals("http://www.studio.example/policy.php?from=10", page.getDataString());

		// Agree stores policyagreed in the sdkproxy3shared preferences and starts BusyActivity for
		// a result.
		dialog.findViewById(R.id.btnAgree).performClick();
		assertTrue(base.getSharedPreferences("sdkproxy3shared", 0).getBoolean("policyagreed", false));
		assertEquals(BusyActivity.class.getName(), shadowOf(base).getNextStartedActivityForResult().intent.getComponent().getClassName());

		// With the flag stored, a second launch shows no dialog and starts the game straight away.
		ShadowDialog.reset();
		BaseActivity later = Game.Launch();
		assertNull(ShadowDialog.getLatestDialog());
		assertEquals(BusyActivity.class.getName(), shadowOf(later).getNextStartedActivityForResult().intent.getComponent().getClassName());
	}

	@Test
	public void DeclineFinishes() {
		BaseActivity base = Game.Launch();
		// Decline finishes the activity without writing the flag, so the next launch asks again.
		ShadowDialog.getLatestDialog().findViewById(R.id.btnDecline).performClick();
		assertTrue(base.isFinishing());
		assertFalse(base.getSharedPreferences("sdkproxy3shared", 0).contains("policyagreed"));
	}

	@Test
	public void RestartStartsTheGameAgain() {
		// Consent is stored first so that Launch goes straight to starting BusyActivity.
		Game.Agree();
		BaseActivity base = Game.Launch();
		IntentForResult first = shadowOf(base).getNextStartedActivityForResult();
		BusyActivity busy = Robolectric.buildActivity(BusyActivity.class, first.intent).setup().get();
		assertSame(busy, UnityPlayer.currentActivity);

		// RestartApplication makes the game activity finish with RESULT_OK and REBOOT-FLAG true;
		// the test hands that result back to BaseActivity as Android would, and BaseActivity
		// starts the game again.
		BaseProxy.RestartApplication();
		assertTrue(busy.isFinishing());
		shadowOf(base).receiveResult(first.intent, shadowOf(busy).getResultCode(), shadowOf(busy).getResultIntent());
		assertEquals(BusyActivity.class.getName(), shadowOf(base).getNextStartedActivityForResult().intent.getComponent().getClassName());
		assertFalse(base.isFinishing());

		// Any other result, here RESULT_CANCELED with no data, makes BaseActivity finish instead
		// of starting the game.
		shadowOf(base).receiveResult(first.intent, Activity.RESULT_CANCELED, null);
		assertTrue(base.isFinishing());
	}

	@Test
	public void GameActivityForwardsToTheProxy() {
		Recorder.calls.clear();
		// Created before the activity is built, so every lifecycle call that BusyActivity forwards
		// reaches the Recorder.
		assertEquals(0, BaseProxy.Create(Recorder.class.getName()));
		ActivityController<BusyActivity> game = Robolectric.buildActivity(BusyActivity.class).setup();
		game.newIntent(new Intent("again"));
		// Request code 5 is what _onBusyResult records, since receiveResult looks up the code used
		// when the matching intent was started.
		game.get().startActivityForResult(new Intent("pick"), 5);
		shadowOf(game.get()).receiveResult(new Intent("pick"), Activity.RESULT_OK, null);
		game.pause().stop().restart().resume().pause().stop().destroy();
		// After stop, Android calls restart, then start and resume, so start and resume appear
		// twice.
		assertEquals(Arrays.asList("create", "start", "resume", "newIntent", "result 5", "pause", "stop",
			"restart", "start", "resume", "pause", "stop", "destroy"), Recorder.calls);
	}
}

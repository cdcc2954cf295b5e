/*
 * The application class that the manifest names, and the crash handler that it installs.
 */
package com.vallatec.sdkproxy3;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.telephony.TelephonyManager;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowApplication;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class AppTest {
	/**
	 * Read when each test instance is built, after the application has started, so it is the
	 * handler the app installed; TearDown restores it because the crash test replaces the
	 * process-wide default.
	 */
	private final Thread.UncaughtExceptionHandler _previous = Thread.getDefaultUncaughtExceptionHandler();

	@After
	public void TearDown() {
		Thread.setDefaultUncaughtExceptionHandler(_previous);
	}

	@Test
	public void MainAppIsTheApplication() {
		MainApp app = (MainApp) RuntimeEnvironment.getApplication();
		assertSame(app, BaseApp.GetApp());
		assertEquals(10, app.GetSite());
		// The application is expected to have installed its DefaultExceptionHandler as the default
		// during start-up.
		assertTrue(_previous instanceof DefaultExceptionHandler);
		assertFalse(app.IsMainProcess());
		// Robolectric's default process name lacks the ":main" suffix, so IsMainProcess answers
		// false until the name is the package plus ":main".
		ShadowApplication.setProcessName("com.vallatec.sdkproxy3:main");
		assertTrue(app.IsMainProcess());
	}

	@Test
	public void CrashIsReportedThenPassedOn() throws Exception {
		final List<Throwable> passed = new ArrayList<Throwable>();
		// Set before SetExceptionHandler so that the handler it installs passes each crash on to
		// this lambda, which must then see exactly one NullPointerException.
		Thread.setDefaultUncaughtExceptionHandler((thread, e) -> passed.add(e));
		((BaseApp) RuntimeEnvironment.getApplication()).SetExceptionHandler();
		// Without the phone-state permission the report is expected to carry imei=nil.
		shadowOf((TelephonyManager) RuntimeEnvironment.getApplication().getSystemService(Context.TELEPHONY_SERVICE))
			.setReadPhoneStatePermission(false);

		Thread game = new Thread(DefaultExceptionHandler::TestException, "game");
		game.start();
		game.join();

		assertEquals(1, passed.size());
		assertTrue(passed.get(0) instanceof NullPointerException);
		String body = null;
		// The last SDK3 message starting with osver= is the report body; its values are
		// URL-encoded, so the thread field begins Thread%5B for "Thread[".
		for (String message : Game.Log("SDK3")) {
			if (message.startsWith("osver=")) {
				body = message;
			}
		}
		assertTrue(body, body.matches("osver=[^&]+&model=[^&]+&device=[^&]+&brand=[^&]+&manu=[^&]+&imei=nil&network=[^&]*"
			+ "&thread=Thread%5Bgame.*&msg=[^&]+&stack=java.lang.NullPointerException.*TestException.*"));
	}
}

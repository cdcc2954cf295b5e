/*
 * What Unity's scripts call on BaseProxy, with Proxy over the game-center SDK's
 * stand-in and the game activity as Unity's current activity.
 */
package com.vallatec.sdkproxy3;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.mockito.ArgumentMatchers.any;
import static org.mockito.Mockito.doAnswer;
import static org.mockito.Mockito.mock;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.os.Looper;
import android.view.Gravity;
import android.widget.Toast;

import com.xiaomi.gamecenter.sdk.MiCommplatform;
import com.xiaomi.gamecenter.sdk.OnExitListner;
import com.xiaomi.gamecenter.sdk.OnLoginProcessListener;
import com.xiaomi.gamecenter.sdk.OnPayProcessListener;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.mockito.MockedStatic;
import org.mockito.Mockito;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity.PermissionsRequest;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;
import java.util.Collections;

@RunWith(RobolectricTestRunner.class)
public class BridgeTest {
	/**
	 * Class name handed to BaseProxy.Create; it names the Proxy class that works through
	 * MiCommplatform.
	 */
	private static final String PROXY = "com.vallatec.sdkproxy3.Proxy";

	@After
	public void TearDown() throws Exception {
		// BaseProxy keeps the created proxy in a static field for the whole process, so without
		// clearing it the next test's Create would answer 1 instead of 0.
		Game.ResetProxy();
	}

	/**
	 * Game.Start runs first so that UnityPlayer.currentActivity is the game activity before the
	 * proxy is created.
	 */
	private static BusyActivity StartWithProxy() {
		BusyActivity busy = Game.Start();
		assertEquals(0, BaseProxy.Create(PROXY));
		return busy;
	}

	@Test
	public void CreateAnswersByClass() {
		// Create's answers as expected here: -2 for a class that cannot be found, -3 for
		// java.lang.Object, -1 for java.lang.Integer, 0 on first creation and 1 once a proxy
		// exists.
		assertEquals(-2, BaseProxy.Create("com.vallatec.sdkproxy3.Missing"));
		assertEquals(-3, BaseProxy.Create("java.lang.Object"));
		assertEquals(-1, BaseProxy.Create("java.lang.Integer"));
		assertEquals(0, BaseProxy.Create(PROXY));
		assertEquals(1, BaseProxy.Create(PROXY));
	}

	@Test
	public void EntriesWaitForCreate() {
		Game.Start();
		// Before Create every entry answers 2 and reaches no SDK call, as the empty MiCommplatform
		// log shows.
		assertEquals(Arrays.asList(2, 2, 2, 2, 2, 2), Arrays.asList(BaseProxy.Init(""), BaseProxy.Exit(""),
			BaseProxy.Login(""), BaseProxy.Logout(""), BaseProxy.Pay("{}"), BaseProxy.ExtraMethod("{}")));
		assertEquals(Collections.emptyList(), Game.Log("MiCommplatform"));
		assertEquals(0, BaseProxy.Create(PROXY));
		assertEquals(0, BaseProxy.Init(""));
		assertEquals(0, BaseProxy.Logout(""));
	}

	@Test
	public void LoginReportsConsentAndSignsIn() throws Exception {
		StartWithProxy();
		assertEquals(0, BaseProxy.Login(""));
		// Login first reports the user's consent to the SDK with onUserAgreed and only then signs
		// in.
		assertEquals("onUserAgreed", Game.Log("MiCommplatform").get(0));
		String message = Game.UnityMessages().get(0);
		String prefix = "_SDKProxy3.CallbackLogin(";
		assertTrue(message, message.startsWith(prefix));
		// The callback payload is the text between the prefix and the closing parenthesis, parsed
		// as JSON with err, uid and sess.
		JSONObject login = new JSONObject(message.substring(prefix.length(), message.length() - 1));
		assertEquals(0, login.getInt("err"));
		assertFalse(login.getString("uid").isEmpty());
		assertFalse(login.getString("sess").isEmpty());
	}

	@Test
	public void PayAnswersUnpaidAndRefusesBadJson() {
		StartWithProxy();
		assertEquals(0, BaseProxy.Pay("{\"orderId\":\"o-1\",\"packageId\":\"gems\",\"amount\":600}"));
		// The SDK answers -18003, which reaches Unity as err 2 in CallbackPay.
		assertEquals(Arrays.asList("_SDKProxy3.CallbackPay({\"err\":2})"), Game.UnityMessages());
		// The logged line is MiBuyInfo's text built from orderId, packageId and amount.
		assertEquals(Arrays.asList("miUniPay order o-1 (gems) amount 600: unpaid"), Game.Log("MiCommplatform"));

		// Calling _Pay directly with truncated JSON returns 11 and sends nothing, so the message
		// count stays at 1.
		assertEquals(11, new Proxy()._Pay("{\"orderId\""));
		assertEquals(1, Game.UnityMessages().size());
	}

	@Test
	public void ExitCallsBackWhenConfirmed() {
		StartWithProxy();
		assertEquals(0, BaseProxy.Exit(""));
		// The SDK confirms exit with 10001, and the proxy then sends CallbackExit with an empty
		// argument.
		assertEquals(Arrays.asList("_SDKProxy3.CallbackExit()"), Game.UnityMessages());
	}

	@Test
	public void OtherSdkCodes() {
		StartWithProxy();
		final int[] loginCodes = { -102, -12, -18006, 7 };
		// A mock whose listeners are called at once replaces the SDK instance inside the try
		// block; mockStatic must be closed, which try-with-resources does.
		MiCommplatform platform = mock(MiCommplatform.class);
		doAnswer(call -> { for (int code : loginCodes) ((OnLoginProcessListener) call.getArgument(1)).finishLoginProcess(code, null); return null; })
			.when(platform).miLogin(any(), any());
		doAnswer(call -> { ((OnPayProcessListener) call.getArgument(2)).finishPayProcess(0); return null; })
			.when(platform).miUniPay(any(), any(), any());
		doAnswer(call -> { ((OnExitListner) call.getArgument(1)).onExit(0); return null; })
			.when(platform).miAppExit(any(), any());
		try (MockedStatic<MiCommplatform> sdk = Mockito.mockStatic(MiCommplatform.class)) {
			sdk.when(MiCommplatform::getInstance).thenReturn(platform);
			BaseProxy.Login("");
			BaseProxy.Pay("{\"orderId\":\"o-2\",\"amount\":1}");
			BaseProxy.Exit("");
		}
		// Login codes map in order: -102 to err 1, -12 to 2, -18006 to 3, and any other code, here
		// 7, to err 4 with the raw code logged under MIERR; pay code 0 gives err 0; exit code 0
		// sends no callback.
		assertEquals(Arrays.asList("_SDKProxy3.CallbackLogin({\"err\":1})", "_SDKProxy3.CallbackLogin({\"err\":2})",
			"_SDKProxy3.CallbackLogin({\"err\":3})", "_SDKProxy3.CallbackLogin({\"err\":4})",
			"_SDKProxy3.CallbackPay({\"err\":0})"), Game.UnityMessages());
		assertEquals(Arrays.asList("7"), Game.Log("MIERR"));
	}

	@Test
	public void ExtraMethodRunsOnTheUiThread() throws Exception {
		StartWithProxy();
		final int[] answer = new int[1];
		// Called from a thread other than the UI thread: ExtraMethod returns 0 at once and posts
		// its work, so nothing reaches the SDK until the main looper is idled.
		Thread unity = new Thread(() -> answer[0] = BaseProxy.ExtraMethod("{\"type\":\"permissionAndPolicy\"}"));
		unity.start();
		unity.join();
		assertEquals(0, answer[0]);
		assertEquals(Collections.emptyList(), Game.Log("MiCommplatform"));
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(Arrays.asList("onUserAgreed"), Game.Log("MiCommplatform"));
	}

	@Test
	public void GetMetaDataReadsTheManifest() {
		Game.Start();
		// Keys missing from the manifest are left out, and iLevel stays a number in the JSON.
		assertEquals("{\"BUSY-ACTIVITY\":\"com.vallatec.sdkproxy3.BusyActivity\",\"iLevel\":0}",
			BaseProxy.GetMetaData(new String[] { "BUSY-ACTIVITY", "iLevel", "absent" }));
		// Keys after an empty key are not read, so iLevel is absent from this answer.
		assertEquals("{\"BUSY-ACTIVITY\":\"com.vallatec.sdkproxy3.BusyActivity\"}",
			BaseProxy.GetMetaData(new String[] { "BUSY-ACTIVITY", "", "iLevel" }));
	}

	@Test
	public void ShowToastIsLongAndCentred() {
		Game.Start();
		BaseProxy.ShowToast("Saved");
		assertEquals("Saved", ShadowToast.getTextOfLatestToast());
		// ShadowToast records each shown toast, so its duration and gravity can be read back.
		assertEquals(Toast.LENGTH_LONG, ShadowToast.getLatestToast().getDuration());
		assertEquals(Gravity.CENTER, ShadowToast.getLatestToast().getGravity());
	}

	@Test
	public void PermissionResultsReachUnity() {
		BusyActivity busy = Game.Start();
		shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA);
		// CAMERA is already granted, so nothing is requested and Unity gets grantResult 0,
		// PERMISSION_GRANTED, at once.
		BaseProxy.CheckAndRequestPermissions(7, new String[] { Manifest.permission.CAMERA });
		assertEquals(Arrays.asList("_SDKProxy3.OnRequestPermissionsResult({\"requestCode\":7,\"permission\":\"android.permission.CAMERA\",\"grantResult\":0})"),
			Game.UnityMessages());

		// Only the ungranted RECORD_AUDIO is requested, under the caller's code 8; the granted
		// CAMERA sends no second message this time.
		BaseProxy.CheckAndRequestPermissions(8, new String[] { Manifest.permission.CAMERA, Manifest.permission.RECORD_AUDIO });
		PermissionsRequest request = shadowOf(busy).getLastRequestedPermission();
		assertEquals(8, request.requestCode);
		assertEquals(Arrays.asList(Manifest.permission.RECORD_AUDIO), Arrays.asList(request.requestedPermissions));
		assertEquals(1, Game.UnityMessages().size());
		// The result handed to the activity passes through BusyActivity to BaseProxy and reaches
		// Unity with grantResult -1, PERMISSION_DENIED.
		busy.onRequestPermissionsResult(8, request.requestedPermissions, new int[] { -1 });
		assertEquals("_SDKProxy3.OnRequestPermissionsResult({\"requestCode\":8,\"permission\":\"android.permission.RECORD_AUDIO\",\"grantResult\":-1})",
			Game.UnityMessages().get(1));
	}
}

/*
 * Stand-in for the Xiaomi game-center SDK's entry point, a sign-in and billing service that is not
 * rebuilt here. It answers at once: sign-in succeeds with an account it makes, pay always answers
 * unpaid (-18003, pay failed), and exit is always confirmed (10001). Each call is logged under
 * MiCommplatform.
 */
package com.xiaomi.gamecenter.sdk;

import android.app.Activity;
import android.util.Log;

import com.xiaomi.gamecenter.sdk.entry.MiAccountInfo;
import com.xiaomi.gamecenter.sdk.entry.MiBuyInfo;

import java.util.UUID;

public class MiCommplatform {
	private static final String TAG = "MiCommplatform";

	private static MiCommplatform _instance;

	private final String _uid = String.valueOf(Math.abs(UUID.randomUUID().getLeastSignificantBits()));

	public static synchronized MiCommplatform getInstance() {
		if (_instance == null) {
			_instance = new MiCommplatform();
		}
		return _instance;
	}

	public void onUserAgreed(Activity activity) {
		Log.i(TAG, "onUserAgreed");
	}

	public void miLogin(Activity activity, OnLoginProcessListener listener) {
		MiAccountInfo account = new MiAccountInfo(_uid, UUID.randomUUID().toString());
		Log.i(TAG, "miLogin uid=" + account.getUid());
		listener.finishLoginProcess(0, account);
	}

	public void miUniPay(Activity activity, MiBuyInfo info, OnPayProcessListener listener) {
		Log.i(TAG, "miUniPay " + info + ": unpaid");
		listener.finishPayProcess(-18003);
	}

	public void miAppExit(Activity activity, OnExitListner listener) {
		Log.i(TAG, "miAppExit");
		listener.onExit(10001);
	}
}

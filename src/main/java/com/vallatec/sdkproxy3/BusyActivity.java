/*
 * The game activity that BaseActivity starts through the BUSY-ACTIVITY meta-data. As Unity's
 * activity it becomes UnityPlayer.currentActivity, and it forwards its lifecycle, new intents,
 * activity results and permission results to BaseProxy. RestartActivity returns REBOOT-FLAG true
 * to BaseActivity, which then starts the game again.
 */
package com.vallatec.sdkproxy3;

import android.content.Intent;
import android.os.Bundle;

import com.unity3d.player.UnityPlayerActivity;

public class BusyActivity extends UnityPlayerActivity {
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		BaseProxy.BusyCreate(savedInstanceState);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		BaseProxy.BusyDestroy();
	}

	@Override
	protected void onStart() {
		super.onStart();
		BaseProxy.BusyStart();
	}

	@Override
	protected void onResume() {
		super.onResume();
		BaseProxy.BusyResume();
	}

	@Override
	protected void onPause() {
		super.onPause();
		BaseProxy.BusyPause();
	}

	@Override
	protected void onStop() {
		super.onStop();
		BaseProxy.BusyStop();
	}

	@Override
	protected void onRestart() {
		super.onRestart();
		BaseProxy.BusyRestart();
	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		BaseProxy.BusyNewIntent(intent);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		BaseProxy.BusyResult(requestCode, resultCode, data);
	}

	@Override
	public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
		super.onRequestPermissionsResult(requestCode, permissions, grantResults);
		BaseProxy.BusyPermissionsResult(requestCode, permissions, grantResults);
	}

	/**
	 * Called on the UI thread by BaseProxy.RestartApplication.
	 */
	public void RestartActivity() {
		Intent data = new Intent();
		data.putExtra("REBOOT-FLAG", true);
		setResult(RESULT_OK, data);
		finish();
	}
}

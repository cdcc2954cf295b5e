/*
 * Gates game launch behind a stored privacy-policy consent, then hands control to an activity
 * named in the application meta-data. onCreate checks a SharedPreferences flag. If the flag is
 * unset, it shows a dialog that cannot be cancelled: agreeing stores the flag and starts the game,
 * and declining finishes this activity. StartGame reads the BUSY-ACTIVITY class name and starts
 * that activity for a result, so this activity remains underneath it. onActivityResult either
 * launches the game again or finishes this activity.
 */
package com.vallatec.sdkproxy3;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;

public class BaseActivity extends Activity {
	/**
	 * Tags the launch in StartGame so onActivityResult can tell the game activity's return apart
	 * from any other result.
	 */
	final private static int BUSY_REQUEST_CODE = 3255467;

	/**
	 * Set on the first onCreate so the consent check and launch run at most once per instance; a
	 * recreated instance starts with false again.
	 */
	private boolean _created = false;

	/**
	 * The consent dialog while it is shown; agree and decline dismiss it.
	 */
	private AlertDialog _dialog;

	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		if (!_created) {
			Log.d("SDK3", "onBaseCreate");
			_created = true;
			// When consent is missing nothing starts here; the dialog's agree button calls
			// StartGame later instead.
			if (CheckPolicyAgreed()) {
				StartGame(getIntent());
			}
		}
	}

	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		switch (requestCode) {
		case BUSY_REQUEST_CODE:
			// Only an explicit REBOOT-FLAG of true relaunches; a null intent or a missing or false
			// flag closes this activity as well.
			if (data != null && data.getBooleanExtra("REBOOT-FLAG", false)) {
				StartGame(null);
			} else {
				this.finish();
			}
			break;
		}
	}

	private void StartGame(Intent data) {
		try {
			// A missing BUSY-ACTIVITY key, an unknown class or a failed start all land in the
			// catch below.
			String className = getPackageManager().getApplicationInfo(getPackageName(), PackageManager.GET_META_DATA).metaData.getString("BUSY-ACTIVITY");
			Intent intent = new Intent(this, Class.forName(className));
			Log.d("SDK3", "startBusy:" + className);
			startActivityForResult(intent, BUSY_REQUEST_CODE);
		} catch (Exception e) {
			e.printStackTrace();
			// Any launch failure ends the whole process with status 1, so the app never continues
			// without the game activity.
			System.exit(1);
		}
	}

	private boolean CheckPolicyAgreed() {
		// Same preference file and key that the agree button writes; once true, later launches
		// skip the dialog.
		SharedPreferences sp = this.getSharedPreferences("sdkproxy3shared", MODE_PRIVATE);
		boolean agreed = sp.getBoolean("policyagreed", false);
		if (!agreed) {
			ShowPolicyDialog();
			return false;
		}
		return true;
	}

	@SuppressLint("InflateParams")
	private void ShowPolicyDialog() {
		LayoutInflater inflater = LayoutInflater.from(this);
		View content = inflater.inflate(R.layout.privacy_policy, null);
		Button btnAgree = content.findViewById(R.id.btnAgree);
		Button btnDecline = content.findViewById(R.id.btnDecline);
		Button btnView = content.findViewById(R.id.btnView);
		final BaseActivity this_ = this;

		btnAgree.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				SharedPreferences sp = this_.getSharedPreferences("sdkproxy3shared", MODE_PRIVATE);
				SharedPreferences.Editor editor = sp.edit();
				editor.putBoolean("policyagreed", true);
				// commit writes synchronously, so the flag is stored before the game activity
				// starts.
				editor.commit();
				
				this_._dialog.dismiss();
				this_.StartGame(this_.getIntent());
			}

		});

		btnDecline.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				this_._dialog.dismiss();
				this_.finish();
			}
		});

		btnView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				final String POLICYPAGEURL = "http://www.studio.example/policy.php";
				Intent intent = new Intent(Intent.ACTION_VIEW);
				
				// The page address carries a from= value taken from the Application subclass; with
				// MainApp the query is ?from=10.
				intent.setData(Uri.parse(POLICYPAGEURL + "?from=" + ((BaseApp) BaseApp.GetApp()).GetSite()));
				this_.startActivity(intent);
			}
		});

		AlertDialog.Builder builder = new AlertDialog.Builder(this, R.style.PrivacyPolicyDialogTheme);
		// setCancelable(false) stops Back or an outside tap from dismissing it. Only agree or
		// decline ends the choice and dismisses it; the view button leaves the dialog open.
		_dialog = builder.setView(content).setCancelable(false).show();
	}
}

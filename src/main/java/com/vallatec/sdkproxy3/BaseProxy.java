/*
 * Static bridge between Unity scripts and one SDK-specific subclass. Create instantiates a
 * subclass by name once into the shared _proxy. The Init, Exit, Login, Logout, Pay and ExtraMethod
 * entries post the matching method onto the UI thread of Unity's current activity and return at
 * once. Results travel back through the Callback helpers as UnitySendMessage calls. Busy methods
 * forward lifecycle calls to hooks that do nothing unless overridden, and WrappedJSON builds the
 * JSON strings passed both ways. Create must succeed before the other entries act.
 */
package com.vallatec.sdkproxy3;

import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.view.Gravity;
import android.widget.Toast;

import com.unity3d.player.UnityPlayer;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONTokener;

public abstract class BaseProxy {
	/**
	 * The one active proxy; nothing here clears or replaces it once set, so the first successful
	 * Create wins for the process.
	 */
	private static BaseProxy _proxy;

	/**
	 * Returns 1 if already created, 0 on success, -3 if the class is not a BaseProxy, -2 if it is
	 * not found, and -1 for any other failure such as a missing public no-argument constructor.
	 * Calling Create("a.B") twice gives 0 and then 1.
	 */
	public static final int Create(String clsName) {
		if (_proxy != null) {
			return 1;
		}
		try {
			Class<?> cls = Class.forName(clsName);
			Object obj = cls.newInstance();
			// A class of another type is still constructed before being dropped, so its
			// constructor runs anyway.
			if (obj instanceof BaseProxy) {
				_proxy = (BaseProxy)obj;
				return 0;
			} else {
				return -3;
			}
		} catch (ClassNotFoundException e) {
			e.printStackTrace();
			return -2;
		} catch (Throwable t){
			t.printStackTrace();
			return -1;
		}
	}

	/**
	 * Returns 2 when Create has not succeeded. A return of 0 only means the call was queued, since
	 * _Init's own int result is discarded on the UI thread.
	 */
	public static final int Init(final String paras) {
		if (_proxy == null) {
			return 2;
		}
		// GetActivity returns Unity's current activity; if it is null this call throws in the
		// caller's thread.
		GetActivity().runOnUiThread(new Runnable(){
			public void run() {
				_proxy._Init(paras);
			}
		});
		return 0;
	}

	/**
	 * Exit, Login, Logout, Pay and ExtraMethod follow Init's pattern exactly: 2 without a proxy,
	 * otherwise 0 after posting the subclass method.
	 */
	public static final int Exit(final String paras) {
		if (_proxy == null) {
			return 2;
		}
		GetActivity().runOnUiThread(new Runnable(){
			public void run() {
				_proxy._Exit(paras);
			}
		});
		return 0;
	}

	public static final int Login(final String paras) {
		if (_proxy == null) {
			return 2;
		}
		GetActivity().runOnUiThread(new Runnable(){
			public void run() {
				_proxy._Login(paras);
			}
		});
		return 0;
	}

	public static final int Logout(final String paras) {
		if (_proxy == null) {
			return 2;
		}
		GetActivity().runOnUiThread(new Runnable(){
			public void run() {
				_proxy._Logout(paras);
			}
		});
		return 0;
	}

	public static final int Pay(final String paras) {
		if (_proxy == null) {
			return 2;
		}
		GetActivity().runOnUiThread(new Runnable(){
			public void run() {
				_proxy._Pay(paras);
			}
		});
		return 0;
	}

	/**
	 * The default _ExtraMethod does nothing, so a subclass that never overrides it still gets 0
	 * here.
	 */
	public static final int ExtraMethod(final String paras) {
		if (_proxy == null) {
			return 2;
		}
		GetActivity().runOnUiThread(new Runnable(){
			public void run() {
				_proxy._ExtraMethod(paras);
			}
		});
		return 0;
	}

	/**
	 * Every callback targets the Unity object _SDKProxy3; method names the script method that
	 * receives para as its only argument.
	 */
	private static final void _Callback(String method, String para) {
		UnityPlayer.UnitySendMessage("_SDKProxy3", method, para);
	}

	protected static final void CallbackInit(String para) {
		_Callback("CallbackInit", para);
	}

	protected static final void CallbackExit(String para) {
		_Callback("CallbackExit", para);
	}

	protected static final void CallbackLogin(String para) {
		_Callback("CallbackLogin", para);
	}

	protected static final void CallbackLogout(String para) {
		_Callback("CallbackLogout", para);
	}

	protected static final void CallbackPay(String para) {
		_Callback("CallbackPay", para);
	}

	protected static final void CallbackExtra(String para) {
		_Callback("CallbackExtra", para);
	}

	/**
	 * Lifecycle forwards are silently dropped while no proxy exists, unlike the SDK entries that
	 * return 2.
	 */
	public static final void BusyCreate(Bundle savedInstanceState) {
		if (_proxy != null) _proxy._onBusyCreate(savedInstanceState);
	}

	public static final void BusyDestroy() {
		if (_proxy != null) _proxy._onBusyDestroy();
	}

	public static final void BusyStart() {
		if (_proxy != null) _proxy._onBusyStart();
	}

	public static final void BusyResume() {
		if (_proxy != null) _proxy._onBusyResume();
	}

	public static final void BusyPause() {
		if (_proxy != null) _proxy._onBusyPause();
	}

	public static final void BusyStop() {
		if (_proxy != null) _proxy._onBusyStop();
	}

	public static final void BusyRestart() {
		if (_proxy != null) _proxy._onBusyRestart();
	}

	public static final void BusyNewIntent(Intent intent) {
		if (_proxy != null) _proxy._onBusyNewIntent(intent);
	}

	public static final void BusyResult(int requestCode, int resultCode, Intent data) {
		if (_proxy != null) _proxy._onBusyResult(requestCode, resultCode, data);
	}

	/**
	 * Not gated on _proxy: results go straight to Unity, one message per permission. The JSON
	 * object is reused, so each message holds requestCode plus only that entry's permission and
	 * grantResult. For example, two permissions produce two messages. grantResults must be at
	 * least as long as permissions.
	 */
	public static final void BusyPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
		WrappedJSON json = new WrappedJSON();

		json.Put("requestCode", requestCode);
		for (int i = 0; i < permissions.length; i++) {
			json.Put("permission", permissions[i]);
			json.Put("grantResult", grantResults[i]);
			_Callback("OnRequestPermissionsResult", json.toString());
		}
	}

	public static final void UncaughtException(Thread t, Throwable e) {
		if (_proxy != null) _proxy._uncaughtException(t, e);
	}

	/**
	 * Subclasses must implement these five operations; each receives the parameter string passed
	 * from Unity.
	 */
	protected abstract int _Init(String paras);
	protected abstract int _Exit(String paras);
	protected abstract int _Login(String paras);
	protected abstract int _Logout(String paras);
	protected abstract int _Pay(String paras);
	protected int _ExtraMethod(String paras) { return 0; }

	/**
	 * Hooks default to no-ops so a subclass overrides only what its SDK needs.
	 */
	protected void _onBusyCreate(Bundle savedInstanceState) {}
	protected void _onBusyDestroy() {}
	protected void _onBusyStart() {}
	protected void _onBusyResume() {}
	protected void _onBusyPause() {}
	protected void _onBusyStop() {}
	protected void _onBusyRestart() {}
	protected void _onBusyNewIntent(Intent intent) {}
	protected void _onBusyResult(int requestCode, int resultCode, Intent data) {}

	protected void _uncaughtException(Thread t, Throwable e) {}

	protected static final Activity GetActivity() {
		return UnityPlayer.currentActivity;
	}
	
	/**
	 * The posted code casts the current activity to BusyActivity, so any other activity type
	 * throws a ClassCastException on the UI thread.
	 */
	public static final void RestartApplication() {
		GetActivity().runOnUiThread(new Runnable() {
			@Override
			public void run() {
				((BusyActivity)GetActivity()).RestartActivity();
			}
		});
	}

	/**
	 * Builds a JSON object from the application meta-data. A name starting with 'i' is read as an
	 * int, so a missing int key gives 0. Other names are read as strings and skipped when absent
	 * or not strings. For example, {"iVer","name"} could give {"iVer":3,"name":"x"}. An exception,
	 * such as an empty name or missing meta-data, stops the loop and returns what was collected so
	 * far.
	 */
	public static final String GetMetaData(String[] names) {
		WrappedJSON json = new WrappedJSON();
		
		try {
			Activity context = GetActivity();
			ApplicationInfo appInfo = context.getPackageManager().getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
			Bundle meta = appInfo.metaData;
			
			for (int i = 0; i < names.length; i++) {
				String name = names[i];

				if (name.charAt(0) == 'i') { /* 是整型 */
					json.Put(name, meta.getInt(name));
				} else {
					String value = meta.getString(name);

					if (value != null) {
						json.Put(name, value);
					}
				}
			}
		} catch (Throwable e) {
			e.printStackTrace();
		}
		
		return json.toString();
	}
	
	/**
	 * Toast.makeText needs a thread with a Looper, so callers should be on the UI thread.
	 */
	public static final void ShowToast(String s) {
		Toast toast = Toast.makeText(GetActivity().getApplicationContext(), s, Toast.LENGTH_LONG);
		toast.setGravity(Gravity.CENTER, 0, 0);
		toast.show();
	}
	
    @TargetApi(Build.VERSION_CODES.M)
    public static final void CheckAndRequestPermissions(int requestCode, String[] permissions) {
		Activity activity = GetActivity();
		int[] grantResults = new int[permissions.length];
    	List<String> perms = new ArrayList<String>();

    	for (int i = 0; i < permissions.length; i++) {
    		grantResults[i] = activity.checkCallingOrSelfPermission(permissions[i]);
    		if (grantResults[i] != PackageManager.PERMISSION_GRANTED) {
    			perms.add(permissions[i]);
    		}
    	}

    	if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && perms.size() > 0) {
    		activity.requestPermissions(perms.toArray(new String[perms.size()]), requestCode);
    	} else {
            activity.onRequestPermissionsResult(requestCode, permissions, grantResults);
    	}
    }

	/**
	 * Hides JSON errors from callers: getters return 0 or "" for missing or mistyped keys, and Put
	 * returns false after printing the stack.
	 */
	protected static final class WrappedJSON
	{
		JSONObject _json;

		public WrappedJSON(JSONObject json) {
			_json = json;
		}

		public WrappedJSON() {
			_json = new JSONObject();
		}

		/**
		 * Malformed text gives null; valid text that is not an object, such as an array, makes the
		 * cast throw ClassCastException, which is not caught here.
		 */
		public static WrappedJSON Parse(String payload) {
			try {
				return new WrappedJSON((JSONObject)new JSONTokener(payload).nextValue());
			} catch (JSONException e) {
				return null;
			}
		}
		
		/**
		 * For example, QuickCreate(0, "ok") gives {"err":0,"data":"ok"}; a null data leaves the
		 * key out entirely.
		 */
		public static String QuickCreate(int err, String data) {
			WrappedJSON j = new WrappedJSON();
			
			j.Put("err", err);
			if (data != null) {
				j.Put("data", data);
			}
			return j.toString();
		}
		
		public int GetInt(String key) {
			try {
				return _json.getInt(key);
			} catch (Throwable t) {
				return 0;
			}
		}

		public String GetString(String key) {
			try {
				return _json.getString(key);
			} catch (Throwable t) {
				return "";
			}
		}

		public boolean Put(String key, int value) {
			try {
				_json.put(key, value);
			} catch (Throwable t) {
				t.printStackTrace();
				return false;
			}
			return true;
		}

		public boolean Put(String key, String value) {
			try {
				_json.put(key, value);
			} catch (Throwable t) {
				t.printStackTrace();
				return false;
			}
			return true;
		}
		/**
		 * A WrappedJSON built around a null JSONObject prints as an empty string instead of
		 * throwing.
		 */
		public String toString() {
			return _json == null ? "" : _json.toString();
		}
		
		public JSONObject getRawObject() {
			return _json;
		}
	}
}

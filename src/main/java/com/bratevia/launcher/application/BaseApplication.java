/*
 * Application subclass that starts session tracking, records whether the installed package is
 * debuggable into a static flag, and tracks the most recently created, started or resumed activity
 * through lifecycle callbacks. Other classes read the flag through isDebugMode, so what they see
 * depends on onCreate having already run. getActiveActivity returns the tracked activity, which
 * may be null.
 */
package com.bratevia.launcher.application;

import android.app.Activity;
import android.content.pm.ApplicationInfo;
import android.os.Bundle;
import android.util.Log;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.multidex.MultiDexApplication;

import com.igaworks.IgawCommon;
import com.bratevia.launcher.activity.MainPagerActivity;
import com.bratevia.launcher.activity.ProcessNotificationActivity;

public class BaseApplication extends MultiDexApplication {

	/**
	 * Static so isDebugMode needs no instance; it stays false until onCreate assigns it, so any
	 * earlier read sees false.
	 */
	private static boolean DEBUG = false;

	private Activity activeActivity = null;

	@Override
	public void onCreate() {
		super.onCreate();

		IgawCommon.autoSessionTracking(this);

		Log.d("golfapp", "BaseApplication onCreate()");
		DEBUG = isDebuggable();
		registerActivityLifecycleCallbacks(lifecycleCallback);
	}

	@Override
	public void onTerminate() {
		unregisterActivityLifecycleCallbacks(lifecycleCallback);
		super.onTerminate();
	}

	public static boolean isDebugMode() {
		return DEBUG;
	}

	/**
	 * Reads FLAG_DEBUGGABLE from the package's own ApplicationInfo; any exception during the
	 * lookup leaves the result false.
	 */
	private boolean isDebuggable(){
		boolean result = false;

		try {
			ApplicationInfo info = getPackageManager().getApplicationInfo(getPackageName(), 0);
			if ((info.flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0) {
				result = true;
			}
		} catch (Exception e) { }

		Log.d("golfapp", "debug mode : " + result);
		return result;
	}

	/**
	 * Create, start and resume of any activity except ProcessNotificationActivity overwrite
	 * activeActivity, so that screen never replaces the tracked one; pause, stop and state saving
	 * leave it unchanged.
	 */
	private ActivityLifecycleCallbacks lifecycleCallback = new ActivityLifecycleCallbacks() {
		@Override
		public void onActivityCreated(@NonNull Activity activity, @Nullable Bundle bundle) {
			if(!(activity instanceof ProcessNotificationActivity))
				activeActivity = activity;
		}

		@Override
		public void onActivityStarted(@NonNull Activity activity) {
			if(!(activity instanceof ProcessNotificationActivity))
				activeActivity = activity;
		}

		@Override
		public void onActivityResumed(@NonNull Activity activity) {
			if(!(activity instanceof ProcessNotificationActivity))
				activeActivity = activity;
		}

		@Override
		public void onActivityPaused(@NonNull Activity activity) {
		}

		@Override
		public void onActivityStopped(@NonNull Activity activity) {
		}

		@Override
		public void onActivitySaveInstanceState(@NonNull Activity activity, @NonNull Bundle bundle) {

		}

		@Override
		public void onActivityDestroyed(@NonNull Activity activity) {
			// Only the destruction of MainPagerActivity clears the reference; destroying any other
			// activity keeps whatever was last tracked.
			if(activity instanceof MainPagerActivity)
				activeActivity = null;
		}
	};

	public Activity getActiveActivity() { return activeActivity; }
}

/*
 * The front activity is held only weakly, so a destroyed screen can still be collected. exit does
 * nothing when no activity was set or the one that was set has been collected.
 */
package com.zalvonex.main;

import android.app.Activity;

import java.lang.ref.WeakReference;

/**
 * Closes the screen in front, the one whose Back was pressed. The process keeps running, so Back
 * returns to the screen below, and Back on the main screen closes the app.
 */
public class AppExit {
	/**
	 * The activity whose Back was pressed; BaseActivity.onBackPressed sets it.
	 */
	public static WeakReference<Activity> front = new WeakReference<Activity>(null);

	public static void exit() {
		Activity activity = front.get();
		if (activity != null)
			activity.finish();
	}
}

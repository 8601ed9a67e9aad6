// Stand-in for the Facebook Android SDK 3.x com.facebook.UiLifecycleHelper: while its activity is
// resumed, its callback hears the state changes of the active Session. Nothing else to keep.
package com.facebook;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

public class UiLifecycleHelper {

	private final Activity activity;
	private final Session.StatusCallback callback;

	public UiLifecycleHelper(Activity activity, Session.StatusCallback callback) {
		this.activity = activity;
		this.callback = callback;
	}

	/**
	 * Empty; the SDK's restores or creates the active Session.
	 */
	public void onCreate(Bundle savedInstanceState) {
	}

	public void onResume() {
		if (callback != null && !Session.helperCallbacks.contains(callback))
			Session.helperCallbacks.add(callback);
	}

	public void onPause() {
		Session.helperCallbacks.remove(callback);
	}

	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		Session.getActiveSession().onActivityResult(activity, requestCode, resultCode, data);
	}

	/**
	 * Empty; the SDK's saves the Session to outState.
	 */
	public void onSaveInstanceState(Bundle outState) {
	}

	public void onDestroy() {
		Session.helperCallbacks.remove(callback);
	}
}

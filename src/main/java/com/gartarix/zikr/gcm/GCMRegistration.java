/*
 * Gets a GCM registration id for the device and keeps it through PreferenceUtil. setRegistrationId
 * checks Play Services, reads any cached id and, when none is stored, starts RegisterbackGround to
 * register in the background and save the result. Because that task runs asynchronously, the first
 * call usually returns the empty string, and the new id is only seen by a later call.
 * unRegisterGCM unregisters in the background and clears the stored id. The gcm and preferenceUtil
 * fields are shared between the caller and both tasks.
 */
package com.gartarix.zikr.gcm;

import android.content.Context;
import android.os.AsyncTask;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GooglePlayServicesUtil;
import com.google.android.gms.gcm.GoogleCloudMessaging;
import com.gartarix.zikr.util.PreferenceUtil;

import java.io.IOException;

public class GCMRegistration {

	private static final String SENDER_ID = "YOUR_GCM_SENDER_ID";

	GoogleCloudMessaging gcm;

	String regid = "";

	Context context;

	PreferenceUtil preferenceUtil;

	public boolean response_GCMRelatedError;

	public GCMRegistration(Context context) {
		this.context = context;
	}

	/**
	 * When Play Services are unavailable, nothing is read or registered, and the current regid is
	 * returned. On a first call that is its initial empty value.
	 */
	public String setRegistrationId() {

		if (checkPlayServices()) {
			gcm = GoogleCloudMessaging.getInstance(context);
			preferenceUtil = new PreferenceUtil(context);
			regid = preferenceUtil.getRegID();

			if (regid.isEmpty()) {
				registerInBackground();
			}
		}

		return regid;
	}

	/**
	 * Returns true only for ConnectionResult.SUCCESS. Every other result code yields false,
	 * whether or not isUserRecoverableError accepts it.
	 */
	private boolean checkPlayServices() {

		int resultCode = GooglePlayServicesUtil
				.isGooglePlayServicesAvailable(context);
		if (resultCode != ConnectionResult.SUCCESS) {

			if (GooglePlayServicesUtil.isUserRecoverableError(resultCode)) {

			} else {

				return false;
			}
		} else {
			return true;
		}

		return false;
	}

	private void registerInBackground() {
		new RegisterbackGround().execute();
	}

	public class RegisterbackGround extends AsyncTask<Void, String, Void> {
		@Override
		protected Void doInBackground(Void... params) {
			if (gcm == null) {
				gcm = GoogleCloudMessaging.getInstance(context);
			}
			try {
				regid = gcm.register(SENDER_ID);

				// Saving the id lets the next setRegistrationId call return it without registering
				// again. This task relies on preferenceUtil having been set by setRegistrationId,
				// which is the only place it is started.
				preferenceUtil.setRegID(context,regid);

			} catch (IOException e) {
				e.printStackTrace();
			}
			return null;
		}
	}

	public void unRegisterGCM() {
		new unRegisterBackground().execute();
	}

	public class unRegisterBackground extends AsyncTask<Void, Void, Void> {
		@Override
		protected Void doInBackground(Void... params) {
			if (gcm == null) {
				gcm = GoogleCloudMessaging.getInstance(context);
			}
			try {
				 gcm.unregister();
				 // The dead id is cleared, so the next setRegistrationId call registers again.
				 new PreferenceUtil(context).setRegID(context, "");
			} catch (IOException e) {
				e.printStackTrace();
			}
			return null;
		}
	}
}

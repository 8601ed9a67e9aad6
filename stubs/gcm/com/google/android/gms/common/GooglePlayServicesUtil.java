// Stand-in for Google Play services' com.google.android.gms.common.GooglePlayServicesUtil. This
// device has no Google Play services and no store to install them from.
package com.google.android.gms.common;

import android.content.Context;

public class GooglePlayServicesUtil {

	public static int isGooglePlayServicesAvailable(Context context) {
		// Ignores context; the library checks the device's installed services.
		return ConnectionResult.SERVICE_MISSING;
	}

	/** Only a store or settings screen could fix a missing service, and there is none here. */
	public static boolean isUserRecoverableError(int errorCode) {
		return false;
	}
}

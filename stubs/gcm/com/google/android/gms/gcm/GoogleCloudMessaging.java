// Stand-in for Google Play services' com.google.android.gms.gcm.GoogleCloudMessaging. There is no
// push service here: registering fails. Pushes arrive as the host delivers them, a
// com.google.android.c2dm.intent.RECEIVE broadcast whose "message_type" extra (absent for an
// ordinary message) getMessageType reads.
package com.google.android.gms.gcm;

import android.content.Context;
import android.content.Intent;

import java.io.IOException;

public class GoogleCloudMessaging {

	public static final String MESSAGE_TYPE_MESSAGE = "gcm";
	public static final String MESSAGE_TYPE_DELETED = "deleted_messages";
	public static final String MESSAGE_TYPE_SEND_ERROR = "send_error";

	private static final String ACTION_RECEIVE = "com.google.android.c2dm.intent.RECEIVE";
	private static final String EXTRA_MESSAGE_TYPE = "message_type";

	private GoogleCloudMessaging() {
	}

	public static GoogleCloudMessaging getInstance(Context context) {
		// A new object each call; the library hands out one shared instance.
		return new GoogleCloudMessaging();
	}

	public String register(String senderId) throws IOException {
		throw new IOException("SERVICE_NOT_AVAILABLE");
	}

	public void unregister() throws IOException {
		// Always fails; the library unregisters the app.
		throw new IOException("SERVICE_NOT_AVAILABLE");
	}

	/** The type of a received push, or null when the intent is not one. */
	public String getMessageType(Intent intent) {
		if (intent == null || !ACTION_RECEIVE.equals(intent.getAction()))
			return null;
		String type = intent.getStringExtra(EXTRA_MESSAGE_TYPE);
		return type != null ? type : MESSAGE_TYPE_MESSAGE;
	}
}

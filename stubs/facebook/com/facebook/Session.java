// Stand-in for the Facebook Android SDK 3.x com.facebook.Session. Facebook's sign-in service can't
// be reached here, so opening a session fails with CLOSED_LOGIN_FAILED unless a test has handed
// this stand-in a signed-in user with setTestUser; then it opens with the permissions asked for.
// State changes reach the callbacks on the main thread, as a finished login would.
package com.facebook;

import android.app.Activity;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

public class Session {

	private static Map<String, Object> testUser;
	private static List<String> testFriendIds = Collections.emptyList();
	/**
	 * Never null here, whereas the SDK's getActiveSession gives null until a session has been set.
	 */
	private static Session activeSession = new Session(null);

	/** Callbacks of resumed UiLifecycleHelpers: they follow whichever session is active. */
	static final List<StatusCallback> helperCallbacks = new CopyOnWriteArrayList<StatusCallback>();

	private final List<StatusCallback> callbacks = new CopyOnWriteArrayList<StatusCallback>();
	private final List<String> permissions = new CopyOnWriteArrayList<String>();
	private volatile SessionState state = SessionState.CREATED;

	private Session(StatusCallback callback) {
		if (callback != null)
			callbacks.add(callback);
	}

	/**
	 * For tests: the user who is signed in to Facebook (keys such as id, first_name, last_name,
	 * email, gender, birthday) and the ids of that user's friends. A null user signs out. Either
	 * way the active session starts again, not opened.
	 */
	public static synchronized void setTestUser(Map<String, Object> user, List<String> friendIds) {
		testUser = user != null ? new LinkedHashMap<String, Object>(user) : null;
		testFriendIds = user != null && friendIds != null ? new ArrayList<String>(friendIds)
				: Collections.<String> emptyList();
		activeSession = new Session(null);
	}

	static synchronized Map<String, Object> getTestUser() {
		return testUser;
	}

	static synchronized List<String> getTestFriendIds() {
		return testFriendIds;
	}

	public static synchronized Session getActiveSession() {
		return activeSession;
	}

	/**
	 * Makes a new active session and signs in. allowLoginUI is not used: there is no login screen
	 * here, and the test user stands for someone who signed in through it.
	 */
	public static Session openActiveSession(Activity activity, boolean allowLoginUI,
			List<String> permissions, StatusCallback callback) {
		Session session = new Session(callback);
		synchronized (Session.class) {
			activeSession = session;
		}
		if (getTestUser() != null) {
			session.changeState(SessionState.OPENED, permissions, null);
		} else {
			session.changeState(SessionState.CLOSED_LOGIN_FAILED, null,
					new Exception("Facebook login is not available"));
		}
		return session;
	}

	/** No login activity is ever started, so there is no result to finish: nothing to do. */
	public boolean onActivityResult(Activity activity, int requestCode, int resultCode, Intent data) {
		return false;
	}

	public boolean isOpened() {
		return state.isOpened();
	}

	public List<String> getPermissions() {
		return Collections.unmodifiableList(new ArrayList<String>(permissions));
	}

	/** An open session of a signed-in user gets the permissions; otherwise nothing happens. */
	public void requestNewPublishPermissions(NewPermissionsRequest request) {
		// The SDK throws UnsupportedOperationException for a session that isn't open; this stub
		// silently ignores the request.
		if (isOpened() && getTestUser() != null)
			changeState(SessionState.OPENED_TOKEN_UPDATED, request.permissions, null);
	}

	/** The new state and granted permissions take effect on the main thread, then the callbacks run. */
	private void changeState(final SessionState newState, final List<String> granted,
			final Exception exception) {
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				if (granted != null)
					for (String permission : granted)
						if (!permissions.contains(permission))
							permissions.add(permission);
				state = newState;
				for (StatusCallback callback : callbacks)
					callback.call(Session.this, newState, exception);
				if (getActiveSession() == Session.this)
					for (StatusCallback callback : helperCallbacks)
						callback.call(Session.this, newState, exception);
			}
		});
	}

	public interface StatusCallback {
		void call(Session session, SessionState state, Exception exception);
	}

	public static class NewPermissionsRequest {
		final List<String> permissions;

		public NewPermissionsRequest(Activity activity, List<String> permissions) {
			this.permissions = permissions != null ? new ArrayList<String>(permissions)
					: Collections.<String> emptyList();
		}
	}
}

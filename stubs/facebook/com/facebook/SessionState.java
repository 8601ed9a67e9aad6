// Stand-in for the Facebook Android SDK 3.x com.facebook.SessionState (see Session).
package com.facebook;

/**
 * Lacks the SDK's OPENING, CREATED_TOKEN_LOADED and CLOSED states and its isClosed.
 */
public enum SessionState {
	CREATED(false),
	OPENED(true),
	OPENED_TOKEN_UPDATED(true),
	CLOSED_LOGIN_FAILED(false);

	private final boolean opened;

	SessionState(boolean opened) {
		this.opened = opened;
	}

	public boolean isOpened() {
		return opened;
	}
}

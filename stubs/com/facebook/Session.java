// Stand-in for the Facebook Android SDK (old Session API): sign-in without Facebook. Opening the
// active session with the login UI allowed signs in the stand-in user below at once (the status
// callback gets OPENED on the main thread), or reports CLOSED_LOGIN_FAILED when
// standInCancelLogin is set. closeAndClearTokenInformation() logs out. Graph replies: see Request.
package com.facebook;

import android.app.Activity;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;

public class Session {
	/** The stand-in user (settings; tests may change them before signing in). */
	public static String standInUserId = "100001";
	public static String standInFirstName = "Тестовый";
	public static String standInLastName = "Пользователь";
	public static String standInAvatarUrl = "https://example.invalid/avatar/100001.png";
	public static String[] standInFriendIds = {"100002", "100003"};
	/** When true, the next sign-ins are refused as if the user cancelled. */
	public static boolean standInCancelLogin = false;

	private static Session activeSession;

	private SessionState state = SessionState.CREATED;
	private String accessToken;

	public interface StatusCallback {
		void call(Session session, SessionState state, Exception exception);
	}

	public static Session getActiveSession() {
		return activeSession;
	}

	public static Session openActiveSession(Activity activity, boolean allowLoginUI, final StatusCallback callback) {
		if (activeSession != null && activeSession.isOpened()) {
			final Session opened = activeSession;
			post(new Runnable() {
				@Override
				public void run() {
					callback.call(opened, opened.state, null);
				}
			});
			return opened;
		}
		final Session session = new Session();
		activeSession = session;
		if (!allowLoginUI) {
			return null;
		}
		session.state = SessionState.OPENING;
		post(new Runnable() {
			@Override
			public void run() {
				if (standInCancelLogin) {
					session.state = SessionState.CLOSED_LOGIN_FAILED;
					callback.call(session, session.state, new Exception("login cancelled"));
				} else {
					session.state = SessionState.OPENED;
					session.accessToken = "fb-stand-in-token-" + standInUserId;
					callback.call(session, session.state, null);
				}
			}
		});
		return session;
	}

	public String getAccessToken() {
		return accessToken;
	}

	public boolean isOpened() {
		return state == SessionState.OPENED;
	}

	public boolean isClosed() {
		return state == SessionState.CLOSED || state == SessionState.CLOSED_LOGIN_FAILED;
	}

	/** No login activity is started by the stand-in, so there is no result to take. */
	public boolean onActivityResult(Activity activity, int requestCode, int resultCode, Intent data) {
		return false;
	}

	public void closeAndClearTokenInformation() {
		state = SessionState.CLOSED;
		accessToken = null;
	}

	static void post(Runnable r) {
		new Handler(Looper.getMainLooper()).post(r);
	}
}

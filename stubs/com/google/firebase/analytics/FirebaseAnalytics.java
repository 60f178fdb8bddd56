// Stand-in for Firebase Analytics: logEvent sends nothing; it keeps each event (name and
// parameters) in memory, so a test can read them through getLoggedEvents().
package com.google.firebase.analytics;

import android.content.Context;
import android.os.Bundle;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class FirebaseAnalytics {
	public static class Param {
		public static final String ITEM_ID = "item_id";
		public static final String ITEM_NAME = "item_name";
		public static final String CONTENT_TYPE = "content_type";
	}

	public static class Event {
		public static final String SELECT_CONTENT = "select_content";
	}

	/** One recorded event. */
	public static class LoggedEvent {
		public final String name;
		public final Bundle params;

		LoggedEvent(String name, Bundle params) {
			this.name = name;
			this.params = params;
		}
	}

	private static FirebaseAnalytics instance;
	private static final List<LoggedEvent> loggedEvents = Collections.synchronizedList(new ArrayList<LoggedEvent>());

	private FirebaseAnalytics() {
	}

	public static synchronized FirebaseAnalytics getInstance(Context context) {
		if (instance == null) {
			instance = new FirebaseAnalytics();
		}
		return instance;
	}

	public void logEvent(String name, Bundle params) {
		loggedEvents.add(new LoggedEvent(name, params == null ? new Bundle() : new Bundle(params)));
	}

	/** Events logged so far, oldest first (a copy). */
	public static List<LoggedEvent> getLoggedEvents() {
		synchronized (loggedEvents) {
			return new ArrayList<LoggedEvent>(loggedEvents);
		}
	}

	public static void clearLoggedEvents() {
		loggedEvents.clear();
	}
}

// Stand-in for the Facebook Android SDK (old Session API): a Graph request answered locally from
// the stand-in user of Session. "/me" gives {id, first_name, last_name, picture{data{
// is_silhouette, url}}}, "me/friends" gives {data:[{id}]}; without an open session, or for any
// other path, the reply is a Graph-style {error:{...}}. The callback runs on the main thread.
package com.facebook;

import android.os.Bundle;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Request {
	private final Session session;
	private final String graphPath;
	private final Callback callback;

	public interface Callback {
		void onCompleted(Response response);
	}

	public Request(Session session, String graphPath, Bundle parameters, HttpMethod httpMethod, Callback callback) {
		this.session = session;
		this.graphPath = graphPath;
		this.callback = callback;
	}

	public void executeAsync() {
		final String raw = reply();
		Session.post(new Runnable() {
			@Override
			public void run() {
				if (callback != null) {
					callback.onCompleted(new Response(raw));
				}
			}
		});
	}

	private String reply() {
		try {
			String path = graphPath.startsWith("/") ? graphPath.substring(1) : graphPath;
			if (session == null || !session.isOpened()) {
				return error("An active access token must be used.");
			}
			if (path.equals("me")) {
				boolean silhouette = Session.standInAvatarUrl == null;
				JSONObject data = new JSONObject();
				data.put("is_silhouette", silhouette);
				if (!silhouette) {
					data.put("url", Session.standInAvatarUrl);
				}
				JSONObject user = new JSONObject();
				user.put("id", Session.standInUserId);
				user.put("first_name", Session.standInFirstName);
				user.put("last_name", Session.standInLastName);
				user.put("picture", new JSONObject().put("data", data));
				return user.toString();
			}
			if (path.equals("me/friends")) {
				JSONArray friends = new JSONArray();
				for (String id : Session.standInFriendIds) {
					friends.put(new JSONObject().put("id", id));
				}
				return new JSONObject().put("data", friends).toString();
			}
			return error("Unknown path " + graphPath);
		} catch (JSONException e) {
			return null;
		}
	}

	private static String error(String message) throws JSONException {
		return new JSONObject().put("error", new JSONObject().put("message", message)).toString();
	}
}

// Stand-in for the VK Android SDK 1.x: an API request answered locally from the stand-in user of
// VKSdk, on the main thread. users.get gives {response:[{id, first_name, last_name, photo_100}]},
// friends.get gives {response:{count, items:[{id}]}}; without a token the listener gets onError.
package com.vk.sdk.api;

import android.os.Handler;
import android.os.Looper;

import com.vk.sdk.VKSdk;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class VKRequest {
	public enum VKProgressType {
		Download,
		Upload
	}

	public abstract static class VKRequestListener {
		public void onComplete(VKResponse response) {
		}

		public void attemptFailed(VKRequest request, int attemptNumber, int totalAttempts) {
		}

		public void onError(VKError error) {
		}

		public void onProgress(VKProgressType progressType, long bytesLoaded, long bytesTotal) {
		}
	}

	private final String methodName;
	private final VKParameters params;

	VKRequest(String methodName, VKParameters params) {
		this.methodName = methodName;
		this.params = params;
	}

	public void executeWithListener(final VKRequestListener listener) {
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				JSONObject json = VKSdk.getAccessToken() == null ? null : reply();
				if (json == null) {
					listener.onError(new VKError(VKError.VK_API_ERROR));
				} else {
					listener.onComplete(new VKResponse(json));
				}
			}
		});
	}

	private JSONObject reply() {
		try {
			if (methodName.equals("users.get")) {
				JSONObject user = new JSONObject();
				user.put("id", VKSdk.standInUserId);
				user.put("first_name", VKSdk.standInFirstName);
				user.put("last_name", VKSdk.standInLastName);
				user.put("photo_100", VKSdk.standInAvatarUrl);
				return new JSONObject().put("response", new JSONArray().put(user));
			}
			if (methodName.equals("friends.get")) {
				JSONArray items = new JSONArray();
				for (String id : VKSdk.standInFriendIds) {
					items.put(new JSONObject().put("id", id));
				}
				JSONObject response = new JSONObject();
				response.put("count", items.length());
				response.put("items", items);
				return new JSONObject().put("response", response);
			}
		} catch (JSONException e) {
			// falls through to an error
		}
		return null;
	}
}

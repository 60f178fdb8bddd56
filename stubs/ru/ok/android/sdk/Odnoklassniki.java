// Stand-in for the Odnoklassniki (OK) Android SDK: sign-in without OK. requestAuthorization signs
// in the stand-in user below at once (the token listener gets onSuccess on the main thread), or
// onCancel when standInCancelLogin is set. request() answers locally: users.getCurrentUser gives
// {uid, first_name, last_name, pic_1, pic_3}, friends.get gives a JSON array of ids; null when not
// signed in or for another method.
package ru.ok.android.sdk;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.Map;

public class Odnoklassniki {
	/** The stand-in user (settings; tests may change them before signing in). */
	public static String standInUserId = "100001";
	public static String standInFirstName = "Тестовый";
	public static String standInLastName = "Пользователь";
	public static String standInAvatarUrl = "https://example.invalid/avatar/100001.png";
	public static String[] standInFriendIds = {"100002", "100003"};
	/** When true, the next sign-ins are refused as if the user cancelled. */
	public static boolean standInCancelLogin = false;

	private static Odnoklassniki instance;

	private OkTokenRequestListener tokenRequestListener;
	private volatile String accessToken;

	private Odnoklassniki() {
	}

	public static synchronized Odnoklassniki createInstance(Context context, String appId, String appSecret, String appKey) {
		if (instance == null) {
			instance = new Odnoklassniki();
		}
		return instance;
	}

	public static synchronized Odnoklassniki getInstance(Context context) {
		return instance;
	}

	public void setTokenRequestListener(OkTokenRequestListener listener) {
		tokenRequestListener = listener;
	}

	public void requestAuthorization(Context context, boolean oauthOnly, String... scopes) {
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				if (tokenRequestListener == null) {
					return;
				}
				if (standInCancelLogin) {
					tokenRequestListener.onCancel();
				} else {
					accessToken = "ok-stand-in-token-" + standInUserId;
					tokenRequestListener.onSuccess(accessToken);
				}
			}
		});
	}

	public String getCurrentAccessToken() {
		return accessToken;
	}

	public String request(String method, Map<String, String> params, String httpMethod) {
		if (accessToken == null) {
			return null;
		}
		try {
			if (method.equals("users.getCurrentUser")) {
				JSONObject user = new JSONObject();
				user.put("uid", standInUserId);
				user.put("first_name", standInFirstName);
				user.put("last_name", standInLastName);
				user.put("pic_1", standInAvatarUrl);
				user.put("pic_3", standInAvatarUrl);
				return user.toString();
			}
			if (method.equals("friends.get")) {
				JSONArray ids = new JSONArray();
				for (String id : standInFriendIds) {
					ids.put(id);
				}
				return ids.toString();
			}
		} catch (JSONException e) {
			// falls through
		}
		return null;
	}
}

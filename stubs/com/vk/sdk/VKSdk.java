// Stand-in for the VK Android SDK 1.x: sign-in without VK. authorize() signs in the stand-in user
// below at once (the listener gets onReceiveNewToken on the main thread), or onAccessDenied when
// standInCancelLogin is set. initialize() with a saved token accepts it (onAcceptUserToken).
// API replies: see api.VKRequest.
package com.vk.sdk;

import android.os.Handler;
import android.os.Looper;

import com.vk.sdk.api.VKError;

public class VKSdk {
	/** The stand-in user (settings; tests may change them before signing in). */
	public static String standInUserId = "100001";
	public static String standInFirstName = "Тестовый";
	public static String standInLastName = "Пользователь";
	public static String standInAvatarUrl = "https://example.invalid/avatar/100001.png";
	public static String[] standInFriendIds = {"100002", "100003"};
	/** When true, the next sign-ins are refused as if the user denied access. */
	public static boolean standInCancelLogin = false;

	private static VKSdkListener listener;
	private static VKAccessToken accessToken;

	private VKSdk() {
	}

	public static void initialize(VKSdkListener sdkListener, String appId, VKAccessToken token) {
		listener = sdkListener;
		if (token != null) {
			accessToken = token;
			listener.onAcceptUserToken(token);
		}
	}

	public static void authorize(String[] scope, boolean revokeAccess, boolean forceOAuth) {
		post(new Runnable() {
			@Override
			public void run() {
				if (listener == null) {
					return;
				}
				if (standInCancelLogin) {
					listener.onAccessDenied(new VKError(VKError.VK_CANCELED));
				} else {
					VKAccessToken token = new VKAccessToken();
					token.accessToken = "vk-stand-in-token-" + standInUserId;
					token.userId = standInUserId;
					accessToken = token;
					listener.onReceiveNewToken(token);
				}
			}
		});
	}

	public static void authorize(String... scope) {
		authorize(scope, false, false);
	}

	public static VKAccessToken getAccessToken() {
		return accessToken;
	}

	static void post(Runnable r) {
		new Handler(Looper.getMainLooper()).post(r);
	}
}

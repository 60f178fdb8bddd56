// Stand-in for the VK Android SDK 1.x: sign-in callbacks, as the callers implement them.
package com.vk.sdk;

import com.vk.sdk.api.VKError;

public abstract class VKSdkListener {
	public abstract void onCaptchaError(VKError captchaError);

	public abstract void onTokenExpired(VKAccessToken expiredToken);

	public abstract void onAccessDenied(VKError authorizationError);

	public void onReceiveNewToken(VKAccessToken newToken) {
	}

	public void onAcceptUserToken(VKAccessToken token) {
	}
}

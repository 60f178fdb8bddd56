// Stand-in for the VK Android SDK 1.x: an access token. tokenFromSharedPreferences reads a token
// string saved under the given key in the "vk_stand_in" preferences file (null when none).
package com.vk.sdk;

import android.content.Context;

public class VKAccessToken {
	public String accessToken;
	public String userId;

	public static VKAccessToken tokenFromSharedPreferences(Context context, String key) {
		String saved = context.getSharedPreferences("vk_stand_in", Context.MODE_PRIVATE).getString(key, null);
		if (saved == null) {
			return null;
		}
		VKAccessToken token = new VKAccessToken();
		token.accessToken = saved;
		token.userId = VKSdk.standInUserId;
		return token;
	}
}

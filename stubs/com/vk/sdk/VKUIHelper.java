// Stand-in for the VK Android SDK 1.x: activity hooks. The stand-in shows no login screen, so
// both do nothing.
package com.vk.sdk;

import android.app.Activity;
import android.content.Intent;

public class VKUIHelper {
	private VKUIHelper() {
	}

	public static void onCreate(Activity activity) {
	}

	public static void onActivityResult(Activity activity, int requestCode, int resultCode, Intent data) {
	}
}

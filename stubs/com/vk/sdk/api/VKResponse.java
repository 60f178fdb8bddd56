// Stand-in for the VK Android SDK 1.x: the JSON reply of a stand-in request.
package com.vk.sdk.api;

import org.json.JSONObject;

public class VKResponse {
	public JSONObject json;

	VKResponse(JSONObject json) {
		this.json = json;
	}
}

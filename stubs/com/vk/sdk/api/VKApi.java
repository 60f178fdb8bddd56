// Stand-in for the VK Android SDK 1.x: the API method groups the callers use (users, friends).
package com.vk.sdk.api;

public class VKApi {
	private VKApi() {
	}

	public static Users users() {
		return new Users();
	}

	public static Friends friends() {
		return new Friends();
	}

	public static class Users {
		public VKRequest get(VKParameters params) {
			return new VKRequest("users.get", params);
		}
	}

	public static class Friends {
		public VKRequest get(VKParameters params) {
			return new VKRequest("friends.get", params);
		}
	}
}

// Stand-in for the VK Android SDK 1.x: an error of a stand-in request or sign-in.
package com.vk.sdk.api;

public class VKError {
	public static final int VK_API_ERROR = -101;
	public static final int VK_CANCELED = -102;

	public final int errorCode;

	public VKError(int errorCode) {
		this.errorCode = errorCode;
	}
}

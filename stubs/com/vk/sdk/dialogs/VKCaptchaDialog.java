// Stand-in for the VK Android SDK 1.x: the captcha dialog. The stand-in never asks for a
// captcha, so show() does nothing.
package com.vk.sdk.dialogs;

import com.vk.sdk.api.VKError;

public class VKCaptchaDialog {
	public VKCaptchaDialog(VKError captchaError) {
	}

	public void show() {
	}
}

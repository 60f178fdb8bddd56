// Stand-in for the VK Android SDK 1.x: the app's signing-certificate fingerprints (SHA-1, hex),
// one per signature; a single "none" when the package has no signature (as under a test host).
package com.vk.sdk.util;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;

import java.security.MessageDigest;

public class VKUtil {
	private VKUtil() {
	}

	public static String[] getCertificateFingerprint(Context context, String packageName) {
		try {
			PackageInfo info = context.getPackageManager().getPackageInfo(packageName, PackageManager.GET_SIGNATURES);
			if (info.signatures != null && info.signatures.length > 0) {
				String[] result = new String[info.signatures.length];
				for (int i = 0; i < info.signatures.length; i++) {
					Signature signature = info.signatures[i];
					byte[] digest = MessageDigest.getInstance("SHA1").digest(signature.toByteArray());
					StringBuilder hex = new StringBuilder();
					for (byte b : digest) {
						hex.append(String.format("%02X", b));
					}
					result[i] = hex.toString();
				}
				return result;
			}
		} catch (Exception e) {
			// no package info: fall through
		}
		return new String[] {"none"};
	}
}

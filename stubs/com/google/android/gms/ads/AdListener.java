// Stand-in for the Google Mobile Ads SDK: ad event callbacks (a class with empty methods, as the
// callers call super). Written from the callers in this project.
package com.google.android.gms.ads;

public class AdListener {
	public void onAdLoaded() {
	}

	public void onAdFailedToLoad(int errorCode) {
	}

	public void onAdOpened() {
	}

	public void onAdClosed() {
	}

	public void onAdLeftApplication() {
	}

	public void onAdClicked() {
	}
}

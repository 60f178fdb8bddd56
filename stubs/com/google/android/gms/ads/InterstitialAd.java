// Stand-in for the Google Mobile Ads SDK: a full-screen interstitial. loadAd makes it loaded at
// once (onAdLoaded), or reports onAdFailedToLoad when there is no network; show() reports
// onAdOpened then onAdClosed, and the ad is spent.
package com.google.android.gms.ads;

import android.content.Context;

public class InterstitialAd {
	private final Context context;
	private String adUnitId;
	private AdListener adListener;
	private boolean loaded;

	public InterstitialAd(Context context) {
		this.context = context;
	}

	public void setAdUnitId(String adUnitId) {
		this.adUnitId = adUnitId;
	}

	public void setAdListener(AdListener listener) {
		adListener = listener;
	}

	public void loadAd(AdRequest request) {
		final boolean online = StandInAds.isOnline(context);
		StandInAds.post(new Runnable() {
			@Override
			public void run() {
				loaded = online;
				if (adListener == null) {
					return;
				}
				if (online) {
					adListener.onAdLoaded();
				} else {
					adListener.onAdFailedToLoad(AdRequest.ERROR_CODE_NETWORK_ERROR);
				}
			}
		});
	}

	public boolean isLoaded() {
		return loaded;
	}

	public void show() {
		if (!loaded) {
			return;
		}
		loaded = false;
		StandInAds.post(new Runnable() {
			@Override
			public void run() {
				if (adListener != null) {
					adListener.onAdOpened();
					adListener.onAdClosed();
				}
			}
		});
	}
}

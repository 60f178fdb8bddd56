// Stand-in for the Google Mobile Ads SDK: a banner ad view. It is a plain, empty View; loadAd
// reports onAdLoaded (or onAdFailedToLoad with no network) to its listener.
package com.google.android.gms.ads;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

public class AdView extends View {
	private AdListener adListener;

	public AdView(Context context) {
		super(context);
	}

	public AdView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setAdListener(AdListener listener) {
		adListener = listener;
	}

	public void loadAd(AdRequest request) {
		final boolean online = StandInAds.isOnline(getContext());
		StandInAds.post(new Runnable() {
			@Override
			public void run() {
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
}

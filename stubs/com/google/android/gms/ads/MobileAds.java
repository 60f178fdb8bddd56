// Stand-in for the Google Mobile Ads SDK: the entry point. initialize only records the app id;
// getRewardedVideoAdInstance returns a stand-in rewarded video bound to the given context (a new
// one per call, so it never checks the network through a stale context).
package com.google.android.gms.ads;

import android.content.Context;

import com.google.android.gms.ads.reward.RewardItem;
import com.google.android.gms.ads.reward.RewardedVideoAd;
import com.google.android.gms.ads.reward.RewardedVideoAdListener;

public class MobileAds {
	/** Type and amount of the reward the stand-in video gives. */
	public static final String REWARD_TYPE = "hint";
	public static final int REWARD_AMOUNT = 1;

	private static String appId;
	private static boolean appMuted;

	private MobileAds() {
	}

	public static void initialize(Context context, String applicationId) {
		appId = applicationId;
	}

	public static void setAppMuted(boolean muted) {
		appMuted = muted;
	}

	public static RewardedVideoAd getRewardedVideoAdInstance(Context context) {
		return new StandInRewardedVideoAd(context.getApplicationContext());
	}

	/**
	 * Loads at once when online (onRewardedVideoAdLoaded), else fails with a network error;
	 * show() reports opened, started, rewarded, completed and closed, and the video is spent.
	 */
	private static class StandInRewardedVideoAd implements RewardedVideoAd {
		private final Context context;
		private RewardedVideoAdListener listener;
		private boolean loaded;

		StandInRewardedVideoAd(Context context) {
			this.context = context;
		}

		@Override
		public void setRewardedVideoAdListener(RewardedVideoAdListener listener) {
			this.listener = listener;
		}

		@Override
		public void loadAd(String adUnitId, AdRequest request) {
			final boolean online = StandInAds.isOnline(context);
			StandInAds.post(new Runnable() {
				@Override
				public void run() {
					loaded = online;
					if (listener == null) {
						return;
					}
					if (online) {
						listener.onRewardedVideoAdLoaded();
					} else {
						listener.onRewardedVideoAdFailedToLoad(AdRequest.ERROR_CODE_NETWORK_ERROR);
					}
				}
			});
		}

		@Override
		public boolean isLoaded() {
			return loaded;
		}

		@Override
		public void show() {
			if (!loaded) {
				return;
			}
			loaded = false;
			StandInAds.post(new Runnable() {
				@Override
				public void run() {
					if (listener == null) {
						return;
					}
					listener.onRewardedVideoAdOpened();
					listener.onRewardedVideoStarted();
					listener.onRewarded(new RewardItem() {
						@Override
						public String getType() {
							return REWARD_TYPE;
						}

						@Override
						public int getAmount() {
							return REWARD_AMOUNT;
						}
					});
					listener.onRewardedVideoCompleted();
					listener.onRewardedVideoAdClosed();
				}
			});
		}

		@Override
		public void pause(Context context) {
		}

		@Override
		public void destroy(Context context) {
		}
	}
}

// Stand-in for the Google Mobile Ads SDK: the reward a rewarded video gives (type and amount).
package com.google.android.gms.ads.reward;

public interface RewardItem {
	String getType();

	int getAmount();
}

// Stand-in for the Google Mobile Ads SDK: an ad request. It carries nothing; the stand-in ads
// load without a server. Written from the callers in this project.
package com.google.android.gms.ads;

public class AdRequest {
	/** Error code given to the failure callbacks when there is no network. */
	public static final int ERROR_CODE_NETWORK_ERROR = 2;

	private AdRequest() {
	}

	public static class Builder {
		public Builder() {
		}

		public Builder addTestDevice(String deviceId) {
			return this;
		}

		public AdRequest build() {
			return new AdRequest();
		}
	}
}

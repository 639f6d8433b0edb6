// Stand-in for play-services-ads' InterstitialAdLoadCallback (not the real SDK): empty callbacks for subclasses to override.
package com.google.android.gms.ads.interstitial;

import com.google.android.gms.ads.LoadAdError;

public abstract class InterstitialAdLoadCallback {
	public void onAdLoaded(InterstitialAd interstitialAd) {
	}

	public void onAdFailedToLoad(LoadAdError error) {
	}
}

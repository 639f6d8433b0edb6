// Stand-in for play-services-ads' AdListener (not the real SDK): empty callbacks for subclasses to override.
package com.google.android.gms.ads;

public abstract class AdListener {
	public void onAdLoaded() {
	}

	public void onAdFailedToLoad(LoadAdError error) {
	}
}

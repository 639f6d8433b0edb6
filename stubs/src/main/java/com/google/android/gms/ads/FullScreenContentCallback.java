// Stand-in for play-services-ads' FullScreenContentCallback (not the real SDK): empty callbacks for subclasses to override.
package com.google.android.gms.ads;

public class FullScreenContentCallback {
	public void onAdDismissedFullScreenContent() {
	}

	public void onAdFailedToShowFullScreenContent(AdError error) {
	}

	public void onAdShowedFullScreenContent() {
	}
}

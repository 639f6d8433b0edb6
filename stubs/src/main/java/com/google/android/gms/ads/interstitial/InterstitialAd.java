// Stand-in for play-services-ads' InterstitialAd (not the real SDK): load always succeeds; show is closed by the "user" at once.
package com.google.android.gms.ads.interstitial;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.FullScreenContentCallback;

public class InterstitialAd {
	private FullScreenContentCallback callback;

	public static void load(Context context, String adUnitId, AdRequest request, InterstitialAdLoadCallback loadCallback) {
		InterstitialAd ad = new InterstitialAd();
		new Handler(Looper.getMainLooper()).post(() -> loadCallback.onAdLoaded(ad));
	}

	public void setFullScreenContentCallback(FullScreenContentCallback callback) {
		this.callback = callback;
	}

	/**
	 * Nothing is drawn and the activity is unused; the real ad opens full-screen over it.
	 */
	public void show(Activity activity) {
		FullScreenContentCallback shown = callback;
		if (shown == null) {
			return;
		}
		shown.onAdShowedFullScreenContent();
		new Handler(Looper.getMainLooper()).post(shown::onAdDismissedFullScreenContent);
	}
}

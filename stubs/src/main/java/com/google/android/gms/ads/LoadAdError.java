// Stand-in for play-services-ads' LoadAdError (not the real SDK): an AdError reported when an ad fails to load.
package com.google.android.gms.ads;

public class LoadAdError extends AdError {
	public LoadAdError(int code, String message, String domain) {
		super(code, message, domain);
	}
}

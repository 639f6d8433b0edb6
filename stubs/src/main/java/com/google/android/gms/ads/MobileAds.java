// Stand-in for play-services-ads' MobileAds (not the real SDK): holds the request configuration and an initialized flag.
package com.google.android.gms.ads;

import android.content.Context;

public final class MobileAds {
	private static RequestConfiguration requestConfiguration = new RequestConfiguration.Builder().build();
	private static boolean initialized;

	private MobileAds() {
	}

	public static RequestConfiguration getRequestConfiguration() {
		return requestConfiguration;
	}

	public static void setRequestConfiguration(RequestConfiguration configuration) {
		requestConfiguration = configuration;
	}

	public static void initialize(Context context) {
		initialized = true;
	}
}

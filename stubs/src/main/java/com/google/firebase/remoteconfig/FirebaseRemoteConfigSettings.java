// Stand-in for Firebase Remote Config's settings (not the real SDK): the stand-in never fetches, so the interval is not kept.
package com.google.firebase.remoteconfig;

public class FirebaseRemoteConfigSettings {

	public static class Builder {
		public Builder setMinimumFetchIntervalInSeconds(long seconds) {
			return this;
		}

		public FirebaseRemoteConfigSettings build() {
			return new FirebaseRemoteConfigSettings();
		}
	}
}

// Stand-in for the User Messaging Platform's ConsentRequestParameters (not the real SDK): the stand-in needs no form, so the tag is not kept.
package com.google.android.ump;

public class ConsentRequestParameters {

	public static class Builder {
		public Builder setTagForUnderAgeOfConsent(boolean tagForUnderAgeOfConsent) {
			return this;
		}

		public ConsentRequestParameters build() {
			return new ConsentRequestParameters();
		}
	}
}

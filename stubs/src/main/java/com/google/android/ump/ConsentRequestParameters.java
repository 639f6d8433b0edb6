// Stand-in for the User Messaging Platform's ConsentRequestParameters (not the real SDK): only the under-age tag.
package com.google.android.ump;

public class ConsentRequestParameters {
	private final boolean tagForUnderAgeOfConsent;

	private ConsentRequestParameters(boolean tagForUnderAgeOfConsent) {
		this.tagForUnderAgeOfConsent = tagForUnderAgeOfConsent;
	}

	public boolean isTagForUnderAgeOfConsent() {
		return tagForUnderAgeOfConsent;
	}

	public static class Builder {
		private boolean tagForUnderAgeOfConsent;

		public Builder setTagForUnderAgeOfConsent(boolean tagForUnderAgeOfConsent) {
			this.tagForUnderAgeOfConsent = tagForUnderAgeOfConsent;
			return this;
		}

		public ConsentRequestParameters build() {
			return new ConsentRequestParameters(tagForUnderAgeOfConsent);
		}
	}
}

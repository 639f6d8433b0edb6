// Stand-in for play-services-ads' RequestConfiguration (not the real SDK): max content rating and child-directed tag.
package com.google.android.gms.ads;

public class RequestConfiguration {
	public static final int TAG_FOR_CHILD_DIRECTED_TREATMENT_UNSPECIFIED = -1;
	public static final int TAG_FOR_CHILD_DIRECTED_TREATMENT_FALSE = 0;
	public static final int TAG_FOR_CHILD_DIRECTED_TREATMENT_TRUE = 1;
	public static final String MAX_AD_CONTENT_RATING_UNSPECIFIED = "";
	public static final String MAX_AD_CONTENT_RATING_G = "G";
	public static final String MAX_AD_CONTENT_RATING_PG = "PG";
	public static final String MAX_AD_CONTENT_RATING_T = "T";
	public static final String MAX_AD_CONTENT_RATING_MA = "MA";

	private final String maxAdContentRating;
	private final int tagForChildDirectedTreatment;

	private RequestConfiguration(String maxAdContentRating, int tagForChildDirectedTreatment) {
		this.maxAdContentRating = maxAdContentRating;
		this.tagForChildDirectedTreatment = tagForChildDirectedTreatment;
	}

	public String getMaxAdContentRating() {
		return maxAdContentRating;
	}

	public int getTagForChildDirectedTreatment() {
		return tagForChildDirectedTreatment;
	}

	public Builder toBuilder() {
		return new Builder().setMaxAdContentRating(maxAdContentRating).setTagForChildDirectedTreatment(tagForChildDirectedTreatment);
	}

	public static class Builder {
		private String maxAdContentRating = MAX_AD_CONTENT_RATING_UNSPECIFIED;
		private int tagForChildDirectedTreatment = TAG_FOR_CHILD_DIRECTED_TREATMENT_UNSPECIFIED;

		/**
		 * Any string is kept; the real builder ignores a rating other than the four named ones.
		 */
		public Builder setMaxAdContentRating(String maxAdContentRating) {
			this.maxAdContentRating = maxAdContentRating;
			return this;
		}

		/**
		 * Any int is kept; the real builder ignores values other than -1, 0 and 1.
		 */
		public Builder setTagForChildDirectedTreatment(int tagForChildDirectedTreatment) {
			this.tagForChildDirectedTreatment = tagForChildDirectedTreatment;
			return this;
		}

		public RequestConfiguration build() {
			return new RequestConfiguration(maxAdContentRating, tagForChildDirectedTreatment);
		}
	}
}

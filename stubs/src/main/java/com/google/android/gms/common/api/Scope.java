// Stand-in for play-services-base's Scope (not the real SDK): an OAuth scope URI.
package com.google.android.gms.common.api;

public class Scope {
	private final String scopeUri;

	public Scope(String scopeUri) {
		this.scopeUri = scopeUri;
	}

	public String getScopeUri() {
		return scopeUri;
	}
}

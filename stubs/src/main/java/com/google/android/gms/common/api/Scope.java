// Stand-in for play-services-base's Scope (not the real SDK): an OAuth scope, only passed on.
package com.google.android.gms.common.api;

public class Scope {

	public Scope(String scopeUri) {
	}
}

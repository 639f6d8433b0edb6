// Stand-in for play-services-base's Api (not the real SDK): an empty token passed to GoogleApiClient.Builder.addApi.
package com.google.android.gms.common.api;

public final class Api {
}
